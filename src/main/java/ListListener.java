/**
 * Tab listener of the conversation screen: a conversation tab gets the input bar, the item
 * list (tab 0) does not.
 */
final class ListListener implements CommandHandler {

    private final ConversationScreen screen;

    ListListener(ConversationScreen screen) {
        this.screen = screen;
    }

    public final void onCommand(Object command) {
        // The second element of the command array is the tab view.
        MenuView view = (MenuView) ((Object[]) command)[1];
        // Tab 0 is the item list. Every higher tab is a conversation that takes typed input.
        if (view.getSelectedTab() > 0) {
            this.screen.ensureInput();
        } else {
            this.screen.removeInput();
        }
    }
}
