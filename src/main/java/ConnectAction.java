/**
 * Accepts the offer (packet 74) to go back to an unfinished game: like joining a table by number,
 * the game type is chosen first and the join follows its reply (61).
 */
final class ConnectAction implements CommandHandler {

    private final byte type;
    private final byte game;
    private final byte room;
    private final String host;
    private final byte flag;

    ConnectAction(GameActions actions, byte type, byte game, byte room, String host, byte flag) {
        this.type = type;
        this.game = game;
        this.room = room;
        this.host = host;
        this.flag = flag;
    }

    public final void onCommand(Object args) {
        BaseScreen screen = AppSession.topScreen();
        screen.dismissActiveDialog();
        BaseScreen.screenStack.push(screen);
        Dialog.showWaiting(Messages.get(172), false);
        Actions.setGameType(this.game);
        AppController.pendingAction = this.type;
        AppController.transferType = this.room;
        AppController.transferChannel = this.flag;
        AppController.transferNote = this.host;
    }
}
