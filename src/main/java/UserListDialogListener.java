/**
 * Listener of the prompt's field on the user list: when the full-screen editor returns (ids -1
 * and -2), the prompt becomes active again and the list is redrawn.
 */
final class UserListDialogListener implements CommandHandler {

    private final UserListScreen screen;

    UserListDialogListener(UserListScreen screen) {
        this.screen = screen;
    }

    public final void onCommand(Object command) {
        // The command is the array {button, screen}. Only element 0 is read, and it must be a
        // Button or the cast throws.
        Button event = (Button) ((Object[]) command)[0];
        // Other ids are ignored, and nothing happens when no dialog is active.
        if ((event.id == -1 || event.id == -2) && BaseScreen.activeDialog != null) {
            BaseScreen.activeDialog.refreshDialog();
            UserListScreen.getMenu(this.screen).refresh();
        }
    }
}
