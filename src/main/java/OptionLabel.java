/*
 * Sizes itself from its text and its button's icon. It draws the text on the left and the icon on
 * the right, both centered vertically. With empty text the icon alone is drawn in the middle.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A one-line label that fires its button when selected; the button's icon (a check mark) is
 * drawn at the right end.
 */
public class OptionLabel extends Component {

    public String text;
    public BitmapFont font;

    public OptionLabel(Button command, BitmapFont font) {
        this.middleButton = command;
        this.font = font == null ? Resources.font : font;
        this.pad = 2;
        this.setText(command == null ? "" : command.label);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        this.contentWidth = this.font.stringWidth(this.text);
        this.contentHeight = this.font.getHeight();
        Icon icon = this.middleButton == null ? null : this.middleButton.icon;
        if (icon != null) {
            // The icon adds its width plus a 4-pixel space, and the taller of text and icon sets
            // the height.
            this.contentWidth += icon.width + 4;
            this.contentHeight = Math.max(this.contentHeight, icon.height);
        }
    }

    public void measure() {
        int inset = this.pad + this.margin << 1;
        // Sizes already set by the layout are kept, and only a zero or negative one is filled in:
        // text 50 wide with pad 2 and margin 0 gives width 54.
        if (this.width <= 0) {
            this.width = this.contentWidth + inset;
        }
        if (this.height <= 0) {
            this.height = this.contentHeight + inset;
        }
    }

    public void drawContent() {
        Graphics g = AppSession.graphics;
        int inset = this.pad + this.margin << 1;
        int h = this.height - inset;
        int w = this.width - inset;
        Icon icon = this.middleButton == null ? null : this.middleButton.icon;
        if (icon != null) {
            if (this.text.length() == 0) {
                icon.draw(g, 0, w >> 1, h >> 1, 0, Graphics.HCENTER | Graphics.VCENTER);
                return;
            }
            icon.draw(g, 0, w, h >> 1, 0, Graphics.RIGHT | Graphics.VCENTER);
        }
        // A selected label draws its text in the focus color.
        this.font.drawString(g, this.text, 0, h >> 1, Graphics.LEFT | Graphics.VCENTER,
                this.selected ? Resources.focusColor : this.font.color);
    }
}
