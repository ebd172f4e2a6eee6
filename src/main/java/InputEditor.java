/*
 * Opens the platform's full-screen TextBox to edit an InputBar's text and hands the result back to
 * the bar. show takes the box's constraints, size and title from the bar, sets the session's
 * paused flag and makes the box current. commandAction, called for the OK or cancel command,
 * writes the text into the bar only on OK, then clears the pause and goes back, all under the
 * session lock. show must run before any command arrives, since commandAction reads the box and
 * the two commands it creates.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Edits an InputBar in the phone's own full-screen text box. OK writes the text back into the
 * bar; both commands return to the game canvas.
 */
public final class InputEditor implements CommandListener {

    private final InputBar bar;
    private TextBox box;
    private Command okCommand;
    private Command cancelCommand;

    public InputEditor(InputBar bar) {
        this.bar = bar;
    }

    public void show(boolean animate) {
        // Without a bar to edit or an app whose display can be switched, nothing opens.
        if (this.bar == null || AppSession.app == null) {
            return;
        }
        // Mode 1 allows digits only, mode 2 masks any text, and every other mode takes any text.
        int constraints = this.bar.inputMode == 1 ? TextField.NUMERIC
                : this.bar.inputMode == 2 ? TextField.ANY | TextField.PASSWORD : TextField.ANY;
        // A limit of 0 or less falls back to 256 characters.
        int size = this.bar.maxLength > 0 ? this.bar.maxLength : 256;
        String title = this.bar.title == null ? "" : this.bar.title;
        // TextBox throws IllegalArgumentException when the text is longer than size or breaks the
        // constraints, such as letters in a numeric box; the box then opens empty.
        try {
            this.box = new TextBox(title, this.bar.getText(), size, constraints);
        } catch (IllegalArgumentException e) {
            this.box = new TextBox(title, "", size, constraints);
        }
        // New commands are made on each show, and commandAction compares by identity, so only
        // those of the box shown last count as OK.
        this.okCommand = new Command(Messages.get(241), Command.OK, 1);
        this.cancelCommand = new Command(Messages.get(50), Command.CANCEL, 2);
        this.box.addCommand(this.okCommand);
        this.box.addCommand(this.cancelCommand);
        this.box.setCommandListener(this);
        AppSession.paused = true;
        Display.getDisplay(AppSession.app.midlet).setCurrent(this.box);
    }

    public void send(boolean animate) {
        this.show(animate);
    }

    public void commandAction(Command command, Displayable displayable) {
        // Holding AppSession.lock makes the write into the bar and the return one step against
        // other code that synchronizes on that lock.
        synchronized (AppSession.lock) {
            // Cancel leaves the bar's text as it was.
            if (command == this.okCommand) {
                this.bar.edited(this.box.getString());
            }
            AppSession.paused = false;
            AppSession.app.back();
        }
    }
}
