/*
 * Each Dialog is shown through the current screen's showDialog and removeDialog, and
 * BaseScreen.activeDialog points at the box on top. The static helpers build a MessagePanel or
 * InputDialog, reset the shared okButton's label, take down any waiting box and show the new box;
 * several names are plain aliases of the same helper. At most one waiting box is tracked in
 * waitingBox, and close, dropWaiting and clear each forget it. Every helper returns its box even
 * when no screen is current, in which case nothing is shown.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A box shown over the current screen through its dialog stack. It slides from y toward
 * targetY. The static helpers build the common boxes: message, waiting, three buttons, input
 * prompt and form.
 */
public class Dialog extends LayoutGroup {

    /**
     * Firing it does nothing: it has no handler and is not okButton, the only button that handles
     * itself.
     */
    public static final Button NO_BUTTON = new Button(-1, "", null);

    /**
     * Set only by showWaiting and cleared by close, dropWaiting and clear, so at most one waiting
     * box is tracked.
     */
    private static Dialog waitingBox;

    public boolean persistent;
    /**
     * Set by close and cleared again by show and refreshDialog.
     */
    public boolean closing;
    public Component previousFocus;
    public Component[] buttons = new Component[0];
    public int mode;
    public String message;

    public Dialog() {
        this.speed = 12;
        this.showFrame = true;
        this.pad = 2;
    }

    public Dialog(int x, int y, int width, int height) {
        this();
        this.setBounds(x, y, width, height);
    }

    public void show(boolean animate) {
        BaseScreen screen = AppSession.getCurrentScreen();
        if (screen == null) {
            return;
        }
        // Without animation the box starts at its target, so it does not slide.
        if (!animate) {
            this.y = this.targetY;
        }
        this.closing = false;
        // With any dialog already up, this box is first taken off the screen and then added again
        // through showDialog.
        if (BaseScreen.activeDialog != null) {
            screen.removeDialog(this);
        }
        screen.showDialog(this);
    }

    public final void open(boolean animate) {
        this.show(animate);
    }

    public final void display(boolean animate) {
        this.show(animate);
    }

    /**
     * When the waiting box closes itself, the reference is dropped so a later dropWaiting does not
     * remove it a second time.
     */
    public void close() {
        this.closing = true;
        BaseScreen screen = AppSession.getCurrentScreen();
        if (screen != null) {
            screen.removeDialog(this);
        }
        if (waitingBox == this) {
            waitingBox = null;
        }
    }

    /**
     * Makes the dialog active again, for instance after the native editor returned.
     */
    public void refreshDialog() {
        this.closing = false;
        // Only the box on top takes focus back, on its active leaf.
        if (BaseScreen.activeDialog == this) {
            this.getActiveLeaf().requestFocus();
        }
    }

    /**
     * An empty hook that drawContent calls; subclasses draw their text here.
     */
    public void paintLines() {
    }

    public void drawContent() {
        this.paintLines();
    }

    public void drawBackground() {
        Graphics g = AppSession.graphics;
        g.setColor(Layout.panelColor);
        g.fillRect(0, 0, this.width, this.height);
    }

    // ---- message boxes ------------------------------------------------------------------

    private static BaseScreen screen() {
        return AppSession.getCurrentScreen();
    }

    /**
     * A text box closed by Button.okButton. A box with flag set stays over screen changes.
     */
    public static MessagePanel showMessage(String text, boolean keep) {
        Button.okButton.label = Messages.get(50);
        // keep selects mode 3, otherwise mode 0; waiting boxes use mode 2.
        MessagePanel panel = new MessagePanel(text, null, null, Button.okButton, keep ? 3 : 0);
        if (screen() != null) {
            // A message replaces the waiting box, e.g. showWaiting before a request and
            // showMessage with the reply leaves only the reply on screen.
            dropWaiting();
            panel.show(true);
        }
        return panel;
    }

    public static MessagePanel show(String text, boolean keep) {
        return showMessage(text, keep);
    }

    public static MessagePanel show(String text) {
        return showMessage(text, false);
    }

    public static MessagePanel showNotice(String text, boolean keep) {
        return showMessage(text, keep);
    }

    public static MessagePanel showWarning(String text, boolean keep) {
        return showMessage(text, keep);
    }

    public static MessagePanel showPrompt(String text, boolean keep) {
        return showMessage(text, keep);
    }

    public static MessagePanel showError(String text, boolean keep) {
        return showMessage(text, keep);
    }

    public static MessagePanel showError(String text) {
        return showMessage(text, false);
    }

    // ---- waiting boxes ------------------------------------------------------------------

    /**
     * A box with the spinner and the text; it replaces an open waiting box and is taken down by
     * the next box, a screen change or clear().
     */
    public static MessagePanel showWaiting(String text, boolean animate) {
        // No buttons at all, so the user cannot close it; the next box, a screen change or clear
        // takes it down.
        MessagePanel panel = new MessagePanel(text, null, null, null, 2);
        if (screen() != null) {
            dropWaiting();
            panel.show(animate);
            // The box is recorded only when it was shown, so dropWaiting never removes a box that
            // never reached a screen.
            waitingBox = panel;
        }
        return panel;
    }

    public static MessagePanel showWaiting(boolean animate) {
        return showWaiting("", animate);
    }

    public static MessagePanel showBusy(String text, boolean animate) {
        return showWaiting(text, animate);
    }

    public static MessagePanel showStatus(String text, boolean animate) {
        return showWaiting(text, animate);
    }

    public static MessagePanel showInfo(String text, boolean animate) {
        return showWaiting(text, animate);
    }

    public static MessagePanel setLoading(boolean animate) {
        return showWaiting(animate);
    }

    /**
     * Closes the active dialog of the current screen, e.g. the form whose button was pressed.
     */
    public static void dismiss(boolean animate) {
        // Only the top box closes; boxes below it stay.
        BaseScreen screen = screen();
        if (screen != null && BaseScreen.activeDialog != null) {
            BaseScreen.activeDialog.close();
        }
    }

    public static void closeDialog(boolean animate) {
        dismiss(animate);
    }

    /**
     * Closes the active dialog and shows the waiting box with the text instead.
     */
    public static MessagePanel dismiss(String text, boolean animate) {
        // Closing first means the waiting box takes the place of the form that started the
        // request.
        dismiss(animate);
        return showWaiting(text, animate);
    }

    /**
     * The reference is cleared even without a current screen, so a stale box is never tracked.
     */
    private static void dropWaiting() {
        if (waitingBox != null) {
            Dialog old = waitingBox;
            waitingBox = null;
            if (screen() != null) {
                screen().removeDialog(old);
            }
        }
    }

    /**
     * Closes every dialog of the current screen.
     */
    public static void clear() {
        // The reference is dropped even when no screen is current.
        waitingBox = null;
        if (screen() != null) {
            screen().clearDialogs();
        }
    }

    // ---- three-button boxes -------------------------------------------------------------

    public static MessagePanel show(String text, Button left, Button middle, Button right) {
        Button.okButton.label = Messages.get(50);
        // Any of the three buttons may be null; ChatScreen passes null as the left action for
        // invitations.
        MessagePanel panel = new MessagePanel(text, left, middle, right, 0);
        if (screen() != null) {
            dropWaiting();
            panel.show(true);
        }
        return panel;
    }

    public static MessagePanel showConfirm(String text, Button left, Button middle, Button right) {
        return show(text, left, middle, right);
    }

    public static MessagePanel showOptions(String text, Button left, Button middle, Button right) {
        return show(text, left, middle, right);
    }

    public static MessagePanel showDialog(String text, Button left, Button middle, Button right) {
        return show(text, left, middle, right);
    }

    public static MessagePanel showChoice(String text, Button left, Button middle, Button right, boolean animate) {
        return show(text, left, middle, right);
    }

    public static MessagePanel showConfirmation(String text, Button left, Button middle, Button right, boolean animate) {
        return show(text, left, middle, right);
    }

    // ---- input dialogs ------------------------------------------------------------------

    /**
     * A prompt with one field of the given input mode (0 text, 1 numeric, 2 password, 3 free).
     */
    public static InputDialog show(String text, Button ok, Button cancel, int inputMode) {
        Button.okButton.label = Messages.get(50);
        InputDialog dialog = new InputDialog(text, ok, cancel, inputMode);
        if (screen() != null) {
            dropWaiting();
            // a re-prompt takes the place of the prompt it answers
            if (BaseScreen.activeDialog instanceof InputDialog && BaseScreen.activeDialog.leftButton == ok) {
                screen().removeDialog(BaseScreen.activeDialog);
            }
            dialog.show(true);
        }
        return dialog;
    }

    public static InputDialog showInput(String text, Button ok, Button cancel, int inputMode) {
        return show(text, ok, cancel, inputMode);
    }

    public static InputDialog showDialog(String text, Button ok, Button cancel, int inputMode) {
        return show(text, ok, cancel, inputMode);
    }

    public static InputDialog showForm(String title, String[] labels, int[] modes, Button ok, Button cancel) {
        Button.okButton.label = Messages.get(50);
        // Unlike the single prompt, a form does not replace an open InputDialog; it is shown over
        // it.
        InputDialog dialog = new InputDialog(title, labels, modes, ok, cancel);
        if (screen() != null) {
            dropWaiting();
            dialog.show(true);
        }
        return dialog;
    }

    public static InputDialog choice(String title, String[] labels, int[] modes, Button ok, Button cancel) {
        return showForm(title, labels, modes, ok, cancel);
    }

    /** Stacks the children, keeps the box clear of the soft keys and centres it. */
    protected final void stack() {
        // Height is reset so arrange(1) measures the stacked children from zero.
        this.height = 0;
        this.arrange(1);
        // Example: a 320-pixel screen with 20-pixel bars caps the box at 280.
        int most = AppSession.screenHeight - 2 * Layout.barHeight;
        if (this.height > most) {
            this.height = most;
        }
        // Example: screen 240 by 320, bar 20 and a 200 by 100 box give x = (240 - 200) >> 1 = 20
        // and y = (320 - 20 - 100) >> 1 = 100.
        this.setBounds(AppSession.screenWidth - this.width >> 1,
                Math.max(0, AppSession.screenHeight - Layout.barHeight - this.height >> 1), this.width, this.height);
    }
}
