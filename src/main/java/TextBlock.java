/*
 * setText wraps the text once into an array of lines sized to the inner width, and drawContent
 * draws them from firstLine down. handleKey moves firstLine one step, but only while the last line
 * can still fill the view. drawContent also adds a scroll bar when a scrollable block has more
 * lines than fit.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Multi-line text wrapped to the width. A scrollable one moves a line per up or down key.
 */
public class TextBlock extends Component {

    private String[] lines = new String[0];
    private BitmapFont font = Resources.font;
    private boolean scrollable;
    private int firstLine;

    public TextBlock() {
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
        // Turning scrolling off keeps any focusability that was set elsewhere.
        this.focusable = scrollable || this.focusable;
    }

    /**
     * Wraps the text to the current width; without a height yet, the height fits all lines.
     */
    public void setText(String text, BitmapFont font) {
        if (font != null) {
            this.font = font;
        }
        // The inner width is width minus twice (pad + margin), because the shift binds looser than
        // the plus; pad 2 and margin 3 give width - 10. With no width yet, the text wraps to the
        // screen width.
        int inner = this.width - (this.pad + this.margin << 1);
        this.lines = this.font.wrap(text, inner > 0 ? inner : AppSession.screenWidth);
        this.firstLine = 0;
        this.contentHeight = this.lines.length * this.font.getHeight();
        if (this.height <= 0) {
            this.height = this.contentHeight + (this.pad + this.margin << 1);
        }
    }

    private int visibleLines() {
        // The count is at least 1, so a block shorter than one line still counts as showing one.
        return Math.max(1, (this.height - (this.pad + this.margin << 1)) / this.font.getHeight());
    }

    public boolean handleKey(int phase, int key) {
        if (!this.scrollable || phase != 1 || key != AppSession.KEY_UP && key != AppSession.KEY_DOWN) {
            return false;
        }
        int next = this.firstLine + (key == AppSession.KEY_UP ? -1 : 1);
        // With 10 lines and 4 visible, firstLine may range from 0 to 6. A step outside that range
        // returns false, so the key passes on.
        if (next < 0 || next > this.lines.length - this.visibleLines()) {
            return false;
        }
        this.firstLine = next;
        return true;
    }

    protected void drawFocus() {
    }

    public void drawBackground() {
    }

    public void drawContent() {
        Graphics g = AppSession.graphics;
        int lh = this.font.getHeight();
        int ly = 0;
        for (int i = this.firstLine; i < this.lines.length; ++i) {
            this.font.drawString(g, this.lines[i], 0, ly, Graphics.LEFT | Graphics.TOP);
            ly += lh;
        }
        if (this.scrollable && this.lines.length > this.visibleLines()) {
            int h = this.height - (this.pad + this.margin << 1);
            int w = this.width - (this.pad + this.margin << 1);
            // The bar's length follows the visible share and is at least 4 px: h 40 with 4 of 10
            // lines gives 16. Its top runs from 0 to h - bar as firstLine goes from 0 to its last
            // reachable value.
            int bar = Math.max(4, h * this.visibleLines() / this.lines.length);
            int top = (h - bar) * this.firstLine / Math.max(1, this.lines.length - this.visibleLines());
            g.setColor(Layout.borderColor);
            g.fillRect(w - 2, top, 2, bar);
        }
    }
}
