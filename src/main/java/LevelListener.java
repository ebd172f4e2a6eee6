/**
 * Keeps the player count of the create-table form between 2 and the game's maximum.
 */
final class LevelListener implements CommandHandler {

    private final AppController controller;
    private final byte max;

    LevelListener(AppController controller, byte max) {
        this.controller = controller;
        this.max = max;
    }

    public final void onCommand(Object args) {
        // Reads the dialog's second field on each command; an empty text returns at once, so the
        // player can clear the field while typing.
        InputBar field = AppController.getDialog(this.controller).fields[1];
        String text = field.getText();
        if (text.length() == 0) {
            return;
        }
        int value;
        try {
            value = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            value = this.max;
        }
        // With max 6, "9" is rewritten to "6" and "1" or "-3" to "2"; values from 2 to 6 stay as
        // typed.
        if (value > this.max) {
            field.setText(String.valueOf(this.max));
        } else if (value < 2) {
            field.setText("2");
        }
    }
}
