/**
 * Listener of the prompt's field on the conversation screen: when the full-screen editor
 * returns (ids -1 and -2), the prompt becomes active again.
 */
final class InputListener implements CommandHandler {

    private final ConversationScreen screen;

    InputListener(ConversationScreen screen) {
        this.screen = screen;
    }

    public final void onCommand(Object command) {
        Button event = (Button) ((Object[]) command)[0];
        // Typing events (CHANGED, id -6) are ignored. With no dialog open, nothing is refreshed.
        if ((event.id == -1 || event.id == -2) && BaseScreen.activeDialog != null) {
            BaseScreen.activeDialog.refreshDialog();
        }
    }
}
