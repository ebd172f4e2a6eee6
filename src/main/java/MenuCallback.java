/**
 * Tab listener of the profile: leaving the item tab (pendingContent, tab 2 in one's own profile,
 * else 1) forgets the selected item, so the delete command cannot act on a row that is no longer
 * shown; on entering it, the row the tab focused stays selected.
 */
final class MenuCallback implements CommandHandler {

    private final ProfileForm form;

    MenuCallback(ProfileForm form) {
        this.form = form;
    }

    public final void onCommand(Object command) {
        MenuView menu = ProfileForm.getMenu(this.form);
        // Any tab but the item page sets the profile selection to -1, so no row stays selected
        // there.
        if (menu.getTab(menu.getSelectedTab()) != this.form.pendingContent) {
            ProfileForm.setSelectedIndex(this.form, -1);
        }
    }
}
