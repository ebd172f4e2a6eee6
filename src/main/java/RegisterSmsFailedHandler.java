/**
 * The registration SMS (packet 35) could not be sent: the text and number are shown so the
 * player can send it by hand.
 */
final class RegisterSmsFailedHandler implements CommandHandler {

    private final GameActions actions;

    RegisterSmsFailedHandler(GameActions actions) {
        this.actions = actions;
    }

    /**
     * The second line is the sender name, an arrow, then the SMS number, both read from the
     * actions given at construction.
     */
    public final void onCommand(Object args) {
        Dialog.showError("Kh\u00f4ng g\u1eedi \u0111\u01b0\u1ee3c tin nh\u1eafn\n"
                + GameActions.getSenderName(this.actions) + " -> " + GameActions.getSmsNumber(this.actions), true);
    }
}
