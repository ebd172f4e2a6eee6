/**
 * Accepts the offer (packet 74) to go back to an unfinished game: like joining a table by number,
 * the game type is chosen first and the join follows its reply (61).
 */
final class ConnectAction implements CommandHandler {

    private final byte action;
    private final byte game;
    private final byte room;
    private final String host;
    private final byte channel;

    ConnectAction(GameActions actions, byte action, byte game, byte room, String host, byte channel) {
        this.action = action;
        this.game = game;
        this.room = room;
        this.host = host;
        this.channel = channel;
    }

    public final void onCommand(Object args) {
        BaseScreen screen = AppSession.topScreen();
        screen.dismissActiveDialog();
        // The current screen is pushed after its dialog is dismissed, so going back later returns
        // to it without that dialog.
        BaseScreen.screenStack.push(screen);
        Dialog.showWaiting(Messages.get(172), false);
        Actions.setGameType(this.game);
        AppController.pendingAction = this.action;
        AppController.transferType = this.room;
        // The join follows the game type's reply, so the target is parked in AppController for the
        // handler of that reply.
        AppController.transferChannel = this.channel;
        AppController.transferNote = this.host;
    }
}
