/**
 * Runs once the connection for a new account is up: asks for the nick and password, then
 * registers them. The account logs in again with LoginCommand after a reconnect.
 */
final class RegisterAction implements CommandHandler {

    private final AppController controller;

    RegisterAction(AppController controller) {
        this.controller = controller;
    }

    public final void onCommand(Object args) {
        // Null args mean the connection just came up; the button made here calls back with args.
        if (args == null) {
            StartScreen.askAccount(Messages.get(350), new Button(Messages.get(350), this));
            return;
        }
        // Nothing is sent unless takeAccount accepts the input.
        if (StartScreen.takeAccount()) {
            // The login handler is set before the request is sent.
            UserSession.loginHandler = new LoginCommand(this.controller);
            Dialog.showWaiting(true);
            Actions.register(UserSession.nick, UserSession.password);
        }
    }
}
