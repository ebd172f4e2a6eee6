/**
 * The account the client logs in with. loginHandler sends the login again after a reconnect.
 */
public final class UserSession {

    /**
     * All fields are static, so there is one account per process. The tests' restart sets nick and
     * password to null.
     */
    public static String nick;
    public static String password;
    public static String smsSuffix;
    public static CommandHandler loginHandler;

    private UserSession() {
    }
}
