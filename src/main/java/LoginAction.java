/**
 * Runs once the connection for the login is up: asks for the nick and password, then logs in
 * with UserSession.loginHandler (set with this listener by the login command).
 */
final class LoginAction implements CommandHandler {

    LoginAction(AppController controller) {
    }

    public final void onCommand(Object args) {
        // Null args mean the first call, which shows the account prompt. The prompt's button runs
        // this listener again.
        if (args == null) {
            StartScreen.askAccount(Messages.get(30), new Button(Messages.get(30), this));
            return;
        }
        // The login goes ahead only when takeAccount accepts the entry.
        if (StartScreen.takeAccount()) {
            UserSession.loginHandler.onCommand(null);
        }
    }
}
