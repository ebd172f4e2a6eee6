/**
 * Runs once the connection for a new account is up: asks for the nick and password, then
 * registers them. The account logs in again with LogoutCommand after a reconnect.
 */
final class AccountAction implements CommandHandler {

    private final AppController controller;

    AccountAction(AppController controller) {
        this.controller = controller;
    }

    public final void onCommand(Object args) {
        if (args == null) {
            StartScreen.askAccount(Messages.get(350), new Button(Messages.get(350), this));
            return;
        }
        if (StartScreen.takeAccount()) {
            UserSession.loginHandler = new LogoutCommand(this.controller);
            Dialog.showWaiting(true);
            Actions.register(UserSession.nick, UserSession.password);
        }
    }
}
