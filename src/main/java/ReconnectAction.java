/**
 * Declines the offer (packet 74) to go back to an unfinished game: the offer box is closed.
 */
final class ReconnectAction implements CommandHandler {

    /**
     * The arguments are not kept.
     */
    ReconnectAction(GameActions actions, int delay) {
    }

    public final void onCommand(Object args) {
        // Closes the offer box on the top screen.
        AppSession.topScreen().dismissActiveDialog();
    }
}
