/*
 * A one-line text field that edits its own buffer. handleKey handles backspace, the case toggle on
 * '#', multi-tap letters on digit keys and literal characters, and checks maxLength on each
 * insert. A tap opens an InputEditor, which hands the final text back through edited. drawContent
 * draws the optional title, the box, the tail of the possibly masked text and a blinking caret,
 * clipped to the box.
 */
import javax.microedition.lcdui.Graphics;

/**
 * One-line text field. Typed keys arrive as positive key codes: keypad digits are multi-tap
 * letters (numeric mode keeps the digit), any other code is taken as the character itself.
 * The listener hears {CHANGED, field} after every typed change and {EDITED, field} when the
 * full-screen editor returned with OK.
 */
public class InputBar extends Component {

    /**
     * Shared instances sent as the first element of each event array.
     */
    public static final Button CHANGED = new Button(-6, "", null);
    public static final Button EDITED = new Button(-1, "", null);

    /**
     * Indexed by digit; the first tap inserts the first character and further taps cycle, so '2'
     * gives a, b, c, 2 and then wraps to a.
     */
    private static final String[] KEYPAD = {
        " 0", ".,?!1@-_:/", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"
    };

    public String title;
    public String mask;
    /**
     * 0 or less means no limit, since insert and setText only check positive values.
     */
    public int maxLength = 64;
    public int inputMode;
    public BitmapFont font = Resources.font;
    private StringBuffer text = new StringBuffer();
    private boolean locked;
    private boolean upperCase;
    /**
     * lastKey, tapIndex and lastTapTime track the multi-tap sequence; a lastKey of 0 means the
     * next tap starts a new character.
     */
    private int lastKey;
    private int tapIndex;
    private long lastTapTime;

    public InputBar() {
        this.pad = 1;
    }

    public InputBar(int x, int y, int width, int height) {
        this();
        this.setBounds(x, y, width, height);
    }

    public String getText() {
        return this.text.toString();
    }

    public void setText(String value) {
        this.text.setLength(0);
        if (value != null) {
            this.text.append(value);
        }
        // Text that is too long is cut to maxLength characters.
        if (this.maxLength > 0 && this.text.length() > this.maxLength) {
            this.text.setLength(this.maxLength);
        }
        this.lastKey = 0;
    }

    /**
     * Empties the field without telling the listener.
     */
    public void reset() {
        this.text.setLength(0);
        this.lastKey = 0;
        this.upperCase = false;
    }

    /**
     * 0 text, 1 numeric, 2 password (shown masked), 3 free text.
     */
    public void setInputMode(int mode) {
        this.inputMode = mode;
        this.mask = mode == 2 ? "*" : null;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public final void setReadOnly(boolean readOnly) {
        this.setLocked(readOnly);
    }

    public boolean isLocked() {
        return this.locked;
    }

    public boolean handleKey(int phase, int key) {
        // Typed keys come through routeKeyToInput in either phase; a key taken there never
        // arrives a second time.
        if (this.locked) {
            return false;
        }
        // Both codes delete; on empty text the key is refused so it can be handled elsewhere.
        if (key == -8 || key == 8) {
            if (this.text.length() == 0) {
                return false;
            }
            this.text.setLength(this.text.length() - 1);
            this.lastKey = 0;
            this.changed();
            return true;
        }
        // Zero and negative codes are not typing; they end any multi-tap run and are passed on.
        if (key <= 0) {
            this.lastKey = 0;
            return false;
        }
        long now = System.currentTimeMillis();
        if (this.inputMode == 1) {
            // Numeric mode refuses non-digit keys without touching the multi-tap state.
            if (key < '0' || key > '9') {
                return false;
            }
            this.insert((char) key);
        } else if (key == '#') {
            // '#' changes the case of later letters and inserts nothing.
            this.upperCase = !this.upperCase;
            this.lastKey = 0;
            return true;
        } else if (key >= '0' && key <= '9' || key == '*') {
            String letters = key == '*' ? "*+" : KEYPAD[key - '0'];
            // The same key within 900 ms of its previous tap replaces the last character: '2'
            // tapped twice gives "b". The window restarts on each tap.
            if (key == this.lastKey && now - this.lastTapTime < 900L && this.text.length() > 0) {
                this.tapIndex = (this.tapIndex + 1) % letters.length();
                this.text.setCharAt(this.text.length() - 1, this.letter(letters.charAt(this.tapIndex)));
            } else {
                this.tapIndex = 0;
                // When the field is full the tap is consumed, with no change and no event.
                if (!this.insert(this.letter(letters.charAt(0)))) {
                    return true;
                }
            }
            this.lastKey = key;
            this.lastTapTime = now;
        } else {
            this.lastKey = 0;
            this.insert((char) key);
        }
        this.changed();
        return true;
    }

    private char letter(char c) {
        return this.upperCase ? Character.toUpperCase(c) : c;
    }

    private boolean insert(char c) {
        if (this.maxLength > 0 && this.text.length() >= this.maxLength) {
            return false;
        }
        this.text.append(c);
        return true;
    }

    private void changed() {
        if (this.listener != null) {
            this.listener.onCommand(new Object[]{CHANGED, this});
        }
    }

    /**
     * Called by InputEditor when the native editor returns with OK.
     */
    public void edited(String value) {
        this.setText(value);
        if (this.listener != null) {
            this.listener.onCommand(new Object[]{EDITED, this});
        }
    }

    /**
     * A tap on the field opens the full-screen editor.
     */
    public boolean pointerReleased(int px, int py) {
        // A tap counts only when armed and inside the bounds; armed is cleared either way.
        boolean hit = this.armed && this.contains(px, py);
        this.armed = false;
        if (hit && !this.locked) {
            new InputEditor(this).show(false);
        }
        return hit;
    }

    protected void drawFocus() {
    }

    public void drawBackground() {
    }

    public void drawContent() {
        Graphics g = AppSession.graphics;
        // Inner size leaves out pad plus margin on both sides.
        int w = this.width - (this.pad + this.margin << 1);
        int h = this.height - (this.pad + this.margin << 1);
        int boxX = 0;
        if (this.title != null) {
            this.font.drawString(g, this.title, 0, h >> 1, Graphics.LEFT | Graphics.VCENTER);
            boxX = this.font.stringWidth(this.title) + 4;
        }
        int boxW = w - boxX;
        g.setColor(this.locked ? 0xC8C8C8 : 0xFFFFFF);
        g.fillRect(boxX, 0, boxW, h);
        g.setColor(this.selected ? Resources.focusColor : Layout.borderColor);
        g.drawRect(boxX, 0, boxW - 1, h - 1);
        if (this.selected) {
            g.drawRect(boxX + 1, 1, boxW - 3, h - 3);
        }
        String shown = this.getText();
        // One mask string per character, so "abc" shows as "***".
        if (this.mask != null && shown.length() > 0) {
            StringBuffer masked = new StringBuffer();
            for (int i = shown.length(); --i >= 0; ) {
                masked.append(this.mask);
            }
            shown = masked.toString();
        }
        int room = boxW - 6;
        // Long text shows its end, where typing happens.
        while (shown.length() > 0 && this.font.stringWidth(shown) > room) {
            shown = shown.substring(1);
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // The clip is saved first and restored at the end so the text cannot spill past the box.
        g.clipRect(boxX + 2, 0, boxW - 4, h);
        this.font.drawString(g, shown, boxX + 3, h >> 1, Graphics.LEFT | Graphics.VCENTER, 0);
        // The caret blinks, visible for 5 of every 10 frames, just after the shown text.
        if (this.selected && !this.locked && AppSession.frameCounter % 10 < 5) {
            int caret = boxX + 3 + this.font.stringWidth(shown) + 1;
            g.setColor(0);
            g.drawLine(caret, 2, caret, h - 3);
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    public void measure() {
        if (this.height <= 0) {
            // Applied only when no height was set: font height plus 6 plus both paddings.
            this.height = this.font.getHeight() + 6 + (this.pad + this.margin << 1);
        }
    }
}
