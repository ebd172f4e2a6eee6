/*
 * Shows timed text bubbles at fixed screen anchors and queues a bubble whose anchor is taken.
 * setText wraps the text and sizes the box, show adds the bubble to active, and the screens call
 * update to age it and paint to draw it. Painting an expired bubble removes it from active and
 * shows the first queued bubble with the same anchor.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A speech bubble at a seat. The table screens paint and update everything in active; a bubble
 * shown with showAt waits in queued while another one holds the same anchor.
 *
 * Anchors: 0 bottom centre, 1 right, 3 left, 4 centre, 9 and 10 top right, 11 top left.
 */
public final class Popup {

    public static final Vector active = new Vector();
    /**
     * popups and entries are other names for the same Vector as active, not copies.
     */
    public static final Vector popups = active;
    public static final Vector entries = active;
    public static final Vector queued = new Vector();

    public Object owner;
    public boolean modal;
    public boolean dismissible;

    private String[] lines = new String[0];
    private int anchor;
    private int ticks;
    private int age;
    private boolean autoHide = true;
    private boolean expired;
    private int x;
    private int y;
    private int width;
    private int height;

    public Popup() {
    }

    public static void showMessage(String text) {
        Popup popup = new Popup();
        popup.modal = true;
        popup.dismissible = true;
        // Clearing active drops every bubble on screen at once, without the queue promotion that
        // paint does for expired ones.
        active.removeAllElements();
        popup.setText(text);
        popup.show(60, 4);
    }

    public void setText(String text) {
        BitmapFont f = Resources.getDefaultFont();
        // Lines are wrapped to two thirds of the screen width; the box adds 4 padding in all
        // around the widest line and the total line height.
        this.lines = f.wrap(text, (AppSession.screenWidth << 1) / 3);
        int w = 0;
        for (int i = 0; i < this.lines.length; i++) {
            w = Math.max(w, f.stringWidth(this.lines[i]));
        }
        this.width = w + (Layout.padding << 2);
        this.height = this.lines.length * f.getHeight() + (Layout.padding << 2);
        // Placed with the current anchor; show places it again once the anchor is set.
        place();
    }

    public void show(String text) {
        setText(text);
        show(60, 4, true);
    }

    public void show(int ticks, int anchor) {
        show(ticks, anchor, true);
    }

    /**
     * Shows the bubble for ticks updates (for good when autoHide is off) at the anchor.
     */
    public void show(int ticks, int anchor, boolean autoHide) {
        this.ticks = ticks;
        this.anchor = anchor;
        this.autoHide = autoHide;
        this.age = 0;
        this.expired = false;
        // Taking the bubble out of the queue here keeps a promoted bubble from being shown twice.
        queued.removeElement(this);
        place();
        // Prevents a second entry when a bubble still in active is shown again.
        if (!active.contains(this)) {
            active.addElement(this);
        }
    }

    public void showAt(int ticks, int anchor) {
        // Only a different, unexpired bubble at the same anchor blocks; ticks and anchor are
        // stored so paint can later show it, and show then resets age.
        for (int i = active.size(); --i >= 0; ) {
            Popup other = (Popup) active.elementAt(i);
            if (other != this && other.anchor == anchor && !other.expired) {
                this.ticks = ticks;
                this.anchor = anchor;
                this.autoHide = true;
                if (!queued.contains(this)) {
                    queued.addElement(this);
                }
                return;
            }
        }
        show(ticks, anchor, true);
    }

    private void place() {
        int w = AppSession.screenWidth;
        int h = AppSession.screenHeight;
        int m = Layout.margin;
        // Example for anchor 1 on a 320-high screen with a 40-high box: y = 160 - 40 = 120, so the
        // bubble ends at the middle.
        switch (this.anchor) {
            case 0:
                this.x = (w - this.width) >> 1;
                this.y = h - Layout.barHeight - 60 - this.height;
                break;
            case 1:
                this.x = w - this.width - m;
                this.y = (h >> 1) - this.height;
                break;
            case 3:
                this.x = m;
                this.y = (h >> 1) - this.height;
                break;
            case 9:
            case 10:
                this.x = w - this.width - m;
                this.y = 45;
                break;
            case 11:
                this.x = m;
                this.y = 45;
                break;
            default:
                this.x = (w - this.width) >> 1;
                this.y = (h - this.height) >> 1;
                break;
        }
        // Keeps the top edge at least a margin below the screen top, which matters for tall boxes
        // at anchors 1 and 3.
        if (this.y < m) {
            this.y = m;
        }
    }

    /**
     * Counts the time shown. An expired bubble is taken out when it would next be painted, since
     * the screens walk the list while updating.
     */
    public void update() {
        // With ticks 60 the bubble expires on the 60th update; with autoHide false it never
        // expires.
        if (this.autoHide && !this.expired && ++this.age >= this.ticks) {
            this.expired = true;
        }
    }

    public void paint() {
        if (this.expired) {
            // Only the first queued bubble with this anchor is shown; show takes it out of queued,
            // and the expired bubble is not drawn.
            active.removeElement(this);
            for (int i = 0; i < queued.size(); i++) {
                Popup next = (Popup) queued.elementAt(i);
                if (next.anchor == this.anchor) {
                    next.show(next.ticks, next.anchor, true);
                    break;
                }
            }
            return;
        }
        Graphics g = AppSession.graphics;
        g.setColor(0xFFFFFF);
        g.fillRoundRect(this.x, this.y, this.width, this.height, 8, 8);
        g.setColor(0x333333);
        // The outline is one pixel smaller so its right and bottom edges fall inside the filled
        // box.
        g.drawRoundRect(this.x, this.y, this.width - 1, this.height - 1, 8, 8);
        BitmapFont f = Resources.getDefaultFont();
        // Text starts 2 padding below the top, and each line is centred on the box.
        int lineY = this.y + (Layout.padding << 1);
        for (int i = 0; i < this.lines.length; i++) {
            f.drawString(g, this.lines[i], this.x + (this.width >> 1), lineY, Graphics.TOP | Graphics.HCENTER, 0x000000);
            lineY += f.getHeight();
        }
    }
}
