/**
 * A dialog with text fields: a one-field prompt or a form with a label over each field. The ok
 * button sits on the left and middle soft keys, cancel on the right one.
 */
public class InputDialog extends Dialog {

    /**
     * One bar per entry of labels, in the same order; input is the first of them, or null when
     * labels is empty.
     */
    public InputBar[] fields;
    public InputBar input;

    public InputDialog(String title, String[] labels, int[] modes, int[] maxLength, Button ok, Button cancel) {
        this.build(title, labels, modes, maxLength, ok, cancel);
    }

    public InputDialog(String title, String[] labels, int[] modes, Button ok, Button cancel) {
        this.build(title, labels, modes, null, ok, cancel);
    }

    public InputDialog(String message, Button ok, Button cancel, int inputMode) {
        // A single null label gives one field with no label above it, so the message is the only
        // text shown.
        this.build(message, new String[]{null}, new int[]{inputMode}, null, ok, cancel);
    }

    private void build(String title, String[] labels, int[] modes, int[] maxLength, Button ok, Button cancel) {
        // Screens wider than 128 use the shared dialog width; narrower ones keep 10 px each side,
        // e.g. 120 wide gives 100.
        this.width = AppSession.screenWidth > 128 ? AppSession.dialogWidth : AppSession.screenWidth - 20;
        // + binds tighter than <<, so this is width minus (pad + margin) on both sides, e.g. pad 2
        // and margin 3 take 10 off.
        int inner = this.width - (this.pad + this.margin << 1);
        this.message = title;
        this.scrollable = true;
        this.leftButton = ok;
        this.middleButton = ok;
        this.rightButton = cancel;
        if (title != null) {
            this.addChild(label(title, inner), false);
        }
        this.fields = new InputBar[labels.length];
        for (int i = 0; i < labels.length; ++i) {
            if (labels[i] != null) {
                this.addChild(label(labels[i], inner), false);
            }
            InputBar field = new InputBar(0, 0, inner, Resources.font.getHeight() + 6);
            // Mode 0 is used when modes is null or shorter than labels; without a maxLength entry
            // the bar keeps its own limit.
            field.setInputMode(modes != null && i < modes.length ? modes[i] : 0);
            if (maxLength != null && i < maxLength.length) {
                field.maxLength = maxLength[i];
            }
            this.fields[i] = field;
            this.addChild(field, false);
        }
        this.input = this.fields.length > 0 ? this.fields[0] : null;
        this.stack();
        if (this.input != null) {
            this.input.requestFocus();
        }
    }

    /**
     * Labels are not focusable, so moving the focus steps from field to field and skips the text
     * between them.
     */
    private static TextBlock label(String text, int width) {
        TextBlock label = new TextBlock();
        label.focusable = false;
        label.width = width;
        label.setText(text, Resources.font);
        return label;
    }

    /**
     * index follows the order of labels; an index outside fields throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getValue(int index) {
        return this.fields[index].getText();
    }
}
