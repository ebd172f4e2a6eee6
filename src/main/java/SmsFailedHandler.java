/**
 * The charge SMS (packet 73) could not be sent.
 */
final class SmsFailedHandler implements CommandHandler {

    SmsFailedHandler(GameActions actions) {
    }

    public final void onCommand(Object args) {
        // The waiting box is cleared first so that the error replaces it.
        Dialog.clear();
        Dialog.showError("Kh\u00f4ng g\u1eedi \u0111\u01b0\u1ee3c tin nh\u1eafn", true);
    }
}
