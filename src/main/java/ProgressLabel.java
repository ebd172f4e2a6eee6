/*
 * Draws a framed bar whose left part is filled in proportion to value, with the text centred over
 * it.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A progress bar (value 0-100) with a text in the middle, such as "40%".
 */
public class ProgressLabel extends Component {

    public int value;
    public int baseY;
    public String text;
    public BitmapFont font;

    public ProgressLabel(int x, int y, int width, String text, BitmapFont font) {
        this.font = font == null ? Resources.font : font;
        this.showFrame = true;
        this.setBounds(x, y, width, this.font.getHeight() + 4);
        this.baseY = y;
        this.setText(text);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public void drawBackground() {
        Graphics g = AppSession.graphics;
        g.setColor(Layout.panelColor);
        g.fillRect(0, 0, this.width, this.height);
        // value is clamped to 0..100, so a width of 120 with value 40 fills 48 pixels and a
        // negative value fills nothing.
        int filled = this.width * Math.max(0, Math.min(100, this.value)) / 100;
        g.setColor(Layout.focusColor);
        g.fillRect(0, 0, filled, this.height);
    }

    public void drawContent() {
        // Addition binds before the shift, so inset is twice pad plus margin and the text centre
        // is (width - inset) / 2.
        int inset = this.pad + this.margin << 1;
        this.font.drawString(AppSession.graphics, this.text, this.width - inset >> 1, this.height - inset >> 1,
                Graphics.HCENTER | Graphics.VCENTER);
    }
}
