/**
 * A command: an id, a label and an optional check-mark icon. fire hands its arguments, normally
 * {button, source component}, to the handler. The shared okButton closes the active dialog.
 */
public class Button implements CommandHandler {

    /**
     * All seven constants point to this one object. Changing its label, as ChoiceDialog does,
     * changes every alias.
     */
    public static final Button okButton = new Button(-1, Messages.get(50), null);
    public static final Button cancel = okButton;
    public static final Button empty = okButton;
    public static final Button STYLE_NORMAL = okButton;
    public static final Button STYLE_DEFAULT = okButton;
    public static final Button style = okButton;
    public static final Button backButton = okButton;

    public int id;
    public String label;
    public Icon icon;
    public CommandHandler handler;

    public Button(int id, String label, CommandHandler handler) {
        this.id = id;
        this.label = label;
        this.handler = handler;
    }

    public Button(String label, CommandHandler handler) {
        // This gets id -1, the same id as okButton, so an id check cannot tell them apart.
        this(-1, label, handler);
    }

    public void fire(Object[] args) {
        // okButton has no handler, so it falls through to its own onCommand. Any other button
        // without a handler does nothing.
        if (this.handler != null) {
            this.handler.onCommand(args);
        } else if (this == okButton) {
            this.onCommand(args);
        }
    }

    /**
     * The close action of okButton: the active dialog of the current screen goes away.
     */
    public void onCommand(Object args) {
        BaseScreen screen = AppSession.getCurrentScreen();
        if (screen != null) {
            screen.dismissActiveDialog();
        }
    }

    public String toString() {
        return this.label;
    }
}
