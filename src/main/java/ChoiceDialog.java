/*
 * Builds a scrolling box with an optional title block and one row per option, each a Button with
 * id 1000 plus its index and this dialog as handler. Focus starts on the selected row, or on the
 * first row when no index matches. A chosen row closes the box and passes the same arguments on to
 * the current screen.
 */
import javax.microedition.lcdui.Image;

/**
 * Picks one of the server's options: a row per option, the current one ticked. Choosing a row
 * closes the box and hands the current screen the button id 1000 + option.
 */
public class ChoiceDialog extends Dialog implements CommandHandler {

    public String[] options;

    public ChoiceDialog(String title, String[] options, int selected) {
        this.options = options;
        this.message = title;
        this.scrollable = true;
        // Narrow screens of 128 pixels or less get the screen width less 20 instead of the shared
        // dialog width.
        this.width = AppSession.screenWidth > 128 ? AppSession.dialogWidth : AppSession.screenWidth - 20;
        // Pad and margin are removed on both sides, hence the shift by one.
        int inner = this.width - (this.pad + this.margin << 1);
        if (title != null) {
            TextBlock label = new TextBlock();
            label.focusable = false;
            label.width = inner;
            label.setText(title, Resources.font);
            this.addChild(label, false);
        }
        // The tick is the first loaded icon; with none loaded, no row is ticked.
        Image tick = Resources.icons != null && Resources.icons.length > 0 ? Resources.icons[0] : null;
        OptionLabel current = null;
        for (int i = 0; i < options.length; ++i) {
            Button button = new Button(1000 + i, options[i], this);
            if (i == selected && tick != null) {
                button.icon = new Icon(tick, 1);
            }
            OptionLabel row = new OptionLabel(button, Resources.font);
            this.addChild(row, false);
            // The first row is the fallback, so an out-of-range selected index still leaves a row
            // to focus.
            if (i == selected || current == null) {
                current = row;
            }
        }
        // okButton is shared by every box, so its label is set back before it is used here.
        Button.okButton.label = Messages.get(50);
        this.rightButton = Button.okButton;
        this.stack();
        if (current != null) {
            current.requestFocus();
        }
    }

    public void onCommand(Object args) {
        // The box closes before the screen sees the command, e.g. button 1002 for the third
        // option.
        this.close();
        BaseScreen screen = AppSession.getCurrentScreen();
        if (screen != null) {
            screen.onCommand(args);
        }
    }
}
