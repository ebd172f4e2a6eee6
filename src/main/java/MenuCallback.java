/**
 * Tab listener of the profile: leaving the item tab (tab 1) forgets the selected item, so the
 * delete command cannot act on a row that is no longer shown.
 */
final class MenuCallback implements CommandHandler {

    private final ProfileForm form;

    MenuCallback(ProfileForm form) {
        this.form = form;
    }

    public final void onCommand(Object command) {
        if (ProfileForm.getMenu(this.form).getSelectedTab() != 1) {
            ProfileForm.setSelectedIndex(this.form, -1);
        }
    }
}
