/*
 * setValue keeps value within 0 to max and is the only place that notifies the listener, and it
 * does so only on a real change. Keys step the value by one, while a press or drag maps the x
 * position onto the track. drawContent draws the track, its filled part and the knob from the same
 * value.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Horizontal slider for a value from 0 to max (0 off, 1 on). Left and right change it; every
 * change is reported to the listener as {null, slider}.
 */
public class VibrateSlider extends Component {

    public int value;
    public int max = 1;

    public VibrateSlider(int x, int y, int width) {
        this.setBounds(x, y, width, Layout.barHeight);
    }

    private void setValue(int next) {
        // Clamping comes first, so a key past either end or a drag beyond the track changes
        // nothing and fires no event.
        next = Math.max(0, Math.min(this.max, next));
        if (next != this.value) {
            this.value = next;
            if (this.listener != null) {
                this.listener.onCommand(new Object[]{null, this});
            }
        }
    }

    public boolean handleKey(int phase, int key) {
        if (phase != 1 || key != AppSession.KEY_LEFT && key != AppSession.KEY_RIGHT) {
            return false;
        }
        this.setValue(this.value + (key == AppSession.KEY_LEFT ? -1 : 1));
        return true;
    }

    public boolean pointerPressed(int px, int py) {
        if (!super.pointerPressed(px, py)) {
            return false;
        }
        this.armed = false;
        // A tap jumps straight to the nearest value, just as a drag would.
        this.pointerMoved(px, py);
        return true;
    }

    public boolean pointerMoved(int px, int py) {
        this.updateOrigin();
        int track = this.width - 8;
        if (track > 0) {
            // The track is the width less 4 px at each side, and adding half the track rounds to
            // the nearest step. With width 108 and max 1, offset 54 gives (50 + 50) / 100 = 1,
            // while offset 53 gives 99 / 100 = 0.
            this.setValue(((px - this.originX - 4) * this.max + (track >> 1)) / track);
        }
        return true;
    }

    protected void drawFocus() {
    }

    public void drawBackground() {
    }

    public void drawContent() {
        Graphics g = AppSession.graphics;
        int w = this.width - (this.pad + this.margin << 1);
        int h = this.height - (this.pad + this.margin << 1);
        int mid = h >> 1;
        int track = w - 8;
        g.setColor(Layout.lineColor);
        g.fillRect(4, mid - 1, track, 3);
        // The knob's x runs from 4 at value 0 to 4 + track at max.
        int knob = 4 + track * Math.max(0, Math.min(this.max, this.value)) / this.max;
        g.setColor(Layout.focusColor);
        g.fillRect(4, mid - 1, knob - 4, 3);
        g.setColor(this.selected ? Resources.focusColor : Layout.borderColor);
        g.fillRect(knob - 3, mid - (h >> 2) - 1, 7, (h >> 1) + 2);
    }
}
