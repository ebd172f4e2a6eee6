/**
 * Watches the number field of the SMS form: with a number typed the SMS command sends, without
 * one it opens the contact list.
 */
final class ChoiceAction implements CommandHandler {

    private final InputDialog screen;

    ChoiceAction(InputDialog screen) {
        this.screen = screen;
    }

    public final void onCommand(Object args) {
        if (this.screen.getValue(0).length() > 0) {
            AppController.menuMode = 1;
            // smsCommand is changed in place, so every place that holds it shows the new label.
            AppController.smsCommand.label = Messages.get(313);
        } else {
            AppController.menuMode = 0;
            AppController.smsCommand.label = Messages.get(480);
        }
    }
}
