/**
 * The charge SMS (packet 73) was sent: the waiting box gives way to the sent message.
 */
final class SmsSentHandler implements CommandHandler {

    SmsSentHandler(GameActions actions) {
    }

    public final void onCommand(Object args) {
        // The waiting box is cleared before the sent message is shown.
        Dialog.clear();
        Dialog.show(Messages.get(315), false);
    }
}
