/**
 * Focus action of an item row: remembers the row's item as the profile's selected item.
 */
final class ItemAction implements CommandHandler {

    private final ProfileForm form;
    private final ChoiceItem item;

    ItemAction(ProfileForm form, ChoiceItem item) {
        this.form = form;
        this.item = item;
    }

    public final void onCommand(Object args) {
        // This stores the item's id, not the row's position, as the selected index.
        ProfileForm.setSelectedIndex(this.form, this.item.id);
    }
}
