/*
 * Shows a list of ChatMessages counted in lines: one sender line plus the message's text lines.
 * scrollBack counts how many lines the view sits above the newest one. handleKey moves it within
 * range, and drawContent starts from the line it selects.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Chat transcript: each ChatMessage as a sender line followed by its text lines. The newest
 * lines are at the bottom; up and down scroll back and forth.
 */
public class MessageBox extends Component {

    /**
     * When set, text lines start at x 0 instead of being indented by 4.
     */
    public boolean fullWidth;
    private Vector messages = new Vector();
    private int scrollBack;

    public MessageBox(CommandHandler owner) {
        this.listener = owner;
        this.pad = 2;
        // Until a tab gives it its bounds, text is wrapped to the screen width.
        this.width = AppSession.screenWidth;
    }

    public void setMessages(Vector messages) {
        // The caller's Vector is kept rather than copied, and the view returns to the newest
        // lines.
        this.messages = messages == null ? new Vector() : messages;
        this.scrollBack = 0;
    }

    private int lineCount() {
        int count = 0;
        for (int i = 0; i < this.messages.size(); ++i) {
            count += 1 + ((ChatMessage) this.messages.elementAt(i)).lines.length;
        }
        return count;
    }

    private int visibleLines() {
        // At least one line: a 60-high box with pad 2, margin 0 and a 12-pixel font fits 4.
        return Math.max(1, (this.height - (this.pad + this.margin << 1)) / Resources.font.getHeight());
    }

    public boolean handleKey(int phase, int key) {
        if (phase != 1 || key != AppSession.KEY_UP && key != AppSession.KEY_DOWN) {
            return false;
        }
        // With 6 lines and 4 visible, scrollBack ranges from 0 to 2; a press past either end
        // returns false, so the key stays unhandled.
        int most = Math.max(0, this.lineCount() - this.visibleLines());
        int next = this.scrollBack + (key == AppSession.KEY_UP ? 1 : -1);
        if (next < 0 || next > most) {
            return false;
        }
        this.scrollBack = next;
        return true;
    }

    protected void drawFocus() {
    }

    public void drawBackground() {
        Graphics g = AppSession.graphics;
        g.setColor(Layout.panelColor);
        g.fillRect(0, 0, this.width, this.height);
        // The border marks selection, since drawFocus draws nothing.
        if (this.selected) {
            g.setColor(Layout.borderColor);
            g.drawRect(0, 0, this.width - 1, this.height - 1);
        }
    }

    public void drawContent() {
        Graphics g = AppSession.graphics;
        BitmapFont font = Resources.font;
        BitmapFont bold = Resources.boldFont == null ? font : Resources.boldFont;
        int lh = font.getHeight();
        // Index of the top drawn line: 6 lines, 4 visible and scrollBack 1 give 1.
        int first = Math.max(0, this.lineCount() - this.visibleLines() - this.scrollBack);
        int x = this.fullWidth ? 0 : 4;
        int line = 0;
        int ly = 0;
        for (int i = 0; i < this.messages.size(); ++i) {
            ChatMessage message = (ChatMessage) this.messages.elementAt(i);
            if (line >= first) {
                bold.drawString(g, message.sender + ":", 0, ly, Graphics.LEFT | Graphics.TOP, Resources.focusColor);
                ly += lh;
            }
            ++line;
            for (int j = 0; j < message.lines.length; ++j, ++line) {
                if (line >= first) {
                    font.drawString(g, message.lines[j], x, ly, Graphics.LEFT | Graphics.TOP);
                    ly += lh;
                }
            }
        }
    }
}
