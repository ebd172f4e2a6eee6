import javax.microedition.lcdui.Graphics;

/**
 * Base widget: a rectangle inside its parent's content area. x and y move toward targetX and
 * targetY in update(); the content area is inset by pad + margin on every side.
 */
public class Component {

    public int x;
    public int y;
    public int width;
    public int height;
    public int targetX;
    public int targetY;
    public int speed;
    public int originX;
    public int originY;
    public int contentWidth;
    public int contentHeight;
    public int pad;
    public int margin;
    public boolean visible = true;
    public boolean focusable = true;
    public boolean selected;
    public boolean armed;
    public boolean wrapText;
    public boolean showFrame;
    public LayoutGroup parent;
    public Button leftButton;
    public Button middleButton;
    public Button rightButton;
    public CommandHandler listener;

    public Component() {
    }

    public void setBounds(int x, int y, int width, int height) {
        // Setting the targets as well stops any slide that is under way.
        this.x = this.targetX = x;
        this.y = this.targetY = y;
        this.setSize(width, height);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        // Parsed as (pad + margin) << 1. Example: width 100, pad 2 and margin 3 give 90.
        this.contentWidth = width - (this.pad + this.margin << 1);
        this.contentHeight = height - (this.pad + this.margin << 1);
    }

    /**
     * Moves the component at once, without the slide toward a target.
     */
    public final void moveTo(int x, int y) {
        this.x = this.targetX = x;
        this.y = this.targetY = y;
    }

    public boolean isFocusable() {
        // A hidden component never takes the focus, whatever focusable says.
        return this.focusable && this.visible;
    }

    public Button getLeftCommand() {
        if (this.leftButton != null) {
            return this.leftButton;
        }
        // The nearest ancestor with a command of this kind supplies it.
        return this.parent == null ? null : this.parent.getLeftCommand();
    }

    public Button getMiddleCommand() {
        if (this.middleButton != null) {
            return this.middleButton;
        }
        return this.parent == null ? null : this.parent.getMiddleCommand();
    }

    public Button getRightCommand() {
        if (this.rightButton != null) {
            return this.rightButton;
        }
        return this.parent == null ? null : this.parent.getRightCommand();
    }

    public void setFocused(boolean focused) {
        this.selected = focused;
    }

    /**
     * Focus moves inside the topmost enclosing group, so this works before the screen is shown.
     * The old item loses focus first; every enclosing group records this item and scrolls it into
     * view.
     */
    public void requestFocus() {
        Component root = this;
        while (root.parent != null) {
            root = root.parent;
        }
        Component previous = null;
        if (root instanceof LayoutGroup) {
            previous = ((LayoutGroup) root).findFocus(true);
            // An item that already has the focus gets no repeated focus events.
            if (previous == this && this.selected) {
                return;
            }
            // A root reported as focused but not selected is treated as no previous focus.
            if (previous == root && !root.selected) {
                previous = null;
            }
        }
        if (previous != null && previous != this) {
            previous.setFocused(false);
        }
        this.setFocused(true);
        Component child = this;
        for (LayoutGroup group = this.parent; group != null; group = group.parent) {
            // Every group records this leaf itself, while child climbs so each scroll uses that
            // group's own child rectangle.
            group.activeChild = this;
            group.scrollIntoView(child.x, child.y, child.width, child.height);
            child = group;
        }
        // Order of events: the old item is unselected, the new one selected and scrolled, the old
        // one gets onFocusLost, then the new one gets onFocusGained.
        if (previous != null && previous != this) {
            previous.onFocusLost();
        }
        this.onFocusGained();
    }

    public final void activate() {
        this.requestFocus();
    }

    public void onFocusGained() {
        this.onShow();
    }

    public void onFocusLost() {
        this.onHide();
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public boolean handleKey(int phase, int key) {
        return false;
    }

    public boolean pointerPressed(int px, int py) {
        if (!this.contains(px, py)) {
            return false;
        }
        if (this.isFocusable()) {
            this.requestFocus();
        }
        // armed is set only by a press inside, and pointerReleased checks it.
        this.armed = true;
        return true;
    }

    public boolean pointerMoved(int px, int py) {
        return false;
    }

    /**
     * A release inside the armed item acts like the select key on the current screen.
     */
    public boolean pointerReleased(int px, int py) {
        boolean hit = this.armed && this.contains(px, py);
        // Any release disarms, so dragging out and back in needs a new press.
        this.armed = false;
        if (hit && AppSession.getCurrentScreen() != null) {
            ((BaseScreen) AppSession.getCurrentScreen()).dispatchKey(1, -5);
        }
        return hit;
    }

    /**
     * Absolute screen position: the parents' positions plus their content insets and scroll.
     */
    public final void updateOrigin() {
        int ox = this.x;
        int oy = this.y;
        for (LayoutGroup group = this.parent; group != null; group = group.parent) {
            // Scrolling subtracts, so content scrolled down by 10 sits 10 pixels higher on screen.
            ox += group.x + group.pad + group.margin - group.scrollX;
            oy += group.y + group.pad + group.margin - group.scrollY;
        }
        this.originX = ox;
        this.originY = oy;
    }

    public boolean contains(int px, int py) {
        // The origin is computed again on every call, so hit tests work before any paint.
        this.updateOrigin();
        return px >= this.originX && px < this.originX + this.width
                && py >= this.originY && py < this.originY + this.height;
    }

    /**
     * Paints at x, y of the current translation, clipped to the component.
     */
    public void paint() {
        if (!this.visible || this.width <= 0 || this.height <= 0) {
            return;
        }
        Graphics g = AppSession.graphics;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.translate(this.x, this.y);
        this.originX = g.getTranslateX();
        this.originY = g.getTranslateY();
        g.clipRect(0, 0, this.width, this.height);
        // Nothing is painted when the clip is empty, but the translation and clip are still
        // restored.
        if (g.getClipWidth() > 0 && g.getClipHeight() > 0) {
            this.paintItem();
        }
        g.translate(-this.x, -this.y);
        // The old clip is set back in full because clipRect can only narrow it.
        g.setClip(clipX, clipY, clipW, clipH);
    }

    protected void paintItem() {
        if (this.selected && this.focusable) {
            this.drawFocus();
        }
        this.drawBackground();
        int inset = this.pad + this.margin;
        AppSession.graphics.translate(inset, inset);
        this.drawContent();
        AppSession.graphics.translate(-inset, -inset);
        if (this.showFrame) {
            AppSession.graphics.setColor(Layout.borderColor);
            AppSession.graphics.drawRect(0, 0, this.width - 1, this.height - 1);
        }
    }

    /**
     * The focused item gets a highlight bar behind everything else; widgets that show the
     * focus their own way override this.
     */
    protected void drawFocus() {
        AppSession.graphics.setColor(Layout.focusColor);
        AppSession.graphics.fillRect(0, 0, this.width, this.height);
    }

    public void drawBackground() {
    }

    public void drawContent() {
    }

    /**
     * Sets the preferred size; a layout calls this before placing the item.
     */
    public void measure() {
        // Only zero or negative sizes are derived from the content size. Sizes already set are
        // kept.
        if (this.width <= 0) {
            this.width = this.contentWidth + (this.pad + this.margin << 1);
        }
        if (this.height <= 0) {
            this.height = this.contentHeight + (this.pad + this.margin << 1);
        }
    }

    /**
     * Only a component with a speed slides; without one, x and y stay where they were put.
     */
    public void update() {
        // With speed 0 the targets are ignored, so positions change only through setBounds or
        // moveTo.
        if (this.speed <= 0) {
            return;
        }
        if (this.x != this.targetX) {
            this.x = this.step(this.x, this.targetX);
        }
        if (this.y != this.targetY) {
            this.y = this.step(this.y, this.targetY);
        }
    }

    private int step(int from, int to) {
        int distance = to - from;
        // Each step moves at least speed pixels, or a quarter of the distance left. Example: 0 to
        // 100 at speed 2 goes 25, 43, 57 and so on.
        int move = Math.max(this.speed, Math.abs(distance) >> 2);
        // The last step lands on the target, so it never overshoots.
        if (Math.abs(distance) <= move) {
            return to;
        }
        return distance > 0 ? from + move : from - move;
    }

    public void refresh() {
        this.measure();
    }
}
