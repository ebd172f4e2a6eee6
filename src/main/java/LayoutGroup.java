import javax.microedition.lcdui.Graphics;

/**
 * Container of components. Children sit in the content area and are painted clipped to it;
 * a scrollable group keeps the focused child in view. arrange(1) stacks the children in a
 * vertical list, arrange(0) flows them left to right in rows.
 */
public class LayoutGroup extends Component {

    /**
     * The array is replaced on every add and remove, never changed in place.
     */
    public Component[] children = new Component[0];
    public Component activeChild;
    public boolean scrollable;
    public boolean wrap;
    public int layoutMode;
    public int scrollX;
    public int scrollY;
    public int gap = 1;
    /**
     * Set by arrange, so that refresh repeats the same layout mode.
     */
    private boolean arranged;
    // Set when removeAll or remove took the focus away; the next focusable child added gets it back.
    private boolean refocus;

    public LayoutGroup() {
    }

    public LayoutGroup(int x, int y, int width, int height) {
        this.setBounds(x, y, width, height);
        this.speed = 16;
    }

    public int childCount() {
        return this.children.length;
    }

    public Component getChild(int index) {
        return this.children[index];
    }

    public void addChild(Component child, boolean focus) {
        if (child == null) {
            return;
        }
        // A child lives in one group at a time; adding it here takes it out of its old group
        // first.
        if (child.parent != null && child.parent != this) {
            child.parent.removeChild(child);
        }
        // Adding a child already present does not duplicate it, but can still give it the focus.
        if (this.indexOf(child) == -1) {
            Component[] grown = new Component[this.children.length + 1];
            System.arraycopy(this.children, 0, grown, 0, this.children.length);
            grown[this.children.length] = child;
            this.children = grown;
        }
        child.parent = this;
        // After a removal took the focus away, the first focusable child added takes it.
        if (focus || this.refocus && child.isFocusable()) {
            this.refocus = false;
            child.requestFocus();
        }
    }

    public final void add(Component child, boolean focus) {
        this.addChild(child, focus);
    }

    public final void addItem(Component child, boolean focus) {
        this.addChild(child, focus);
    }

    /**
     * A removed child takes its focus with it: the group forgets it and, if it held the focus,
     * the focus goes to a remaining child.
     */
    public void removeChild(Component child) {
        this.drop(child, true);
    }

    /**
     * As removeChild, for a list that is filled anew after the removal (the profile's items): the
     * focus goes to the next child added, as after removeAll, so no other row takes it meanwhile.
     */
    public final void remove(Component child) {
        this.drop(child, false);
    }

    private void drop(Component child, boolean moveFocus) {
        int index;
        if (child == null || (index = this.indexOf(child)) == -1) {
            return;
        }
        Component[] shrunk = new Component[this.children.length - 1];
        System.arraycopy(this.children, 0, shrunk, 0, index);
        System.arraycopy(this.children, index + 1, shrunk, index, shrunk.length - index);
        this.children = shrunk;
        child.parent = null;
        // This is checked after the parent link is cut; the walk still works because it stops at
        // child itself.
        boolean hadFocus = this.holds(this.activeChild, child);
        // Every ancestor that remembers a focus inside the removed child forgets it, so none hands
        // the focus to a detached component.
        for (LayoutGroup group = this; group != null; group = group.parent) {
            if (this.holds(group.activeChild, child)) {
                group.activeChild = null;
            }
        }
        if (hadFocus) {
            Component leaf = this.findLeaf(child);
            if (leaf != null) {
                leaf.setFocused(false);
                leaf.onFocusLost();
            }
            if (!moveFocus) {
                this.refocus = true;
            } else if (this.children.length > 0) {
                // Removing index 2 of 5 leaves 4 children; the search starts after index 1, so the
                // old next row gets the focus. If nothing follows, the search goes backward from
                // the old index.
                Component next = this.nextFocusable(Math.min(index, this.children.length) - 1, 1, false);
                if (next == null) {
                    next = this.nextFocusable(index, -1, false);
                }
                if (next != null) {
                    this.focusChild(next);
                }
            }
        }
    }

    /**
     * Empties the group; a focused item inside loses the focus, which goes to the next
     * focusable child added, as when a list is filled anew.
     */
    public void removeAll() {
        Component focus = this.findFocus(true);
        // findFocus returns the group itself when nothing inside is focused.
        if (focus != this) {
            focus.setFocused(false);
            focus.onFocusLost();
            this.refocus = true;
        }
        for (LayoutGroup group = this; group != null; group = group.parent) {
            // Ancestors whose remembered focus lies inside this group forget it; a remembered
            // focus on the group itself is kept.
            if (group.activeChild != null && group.activeChild != this && this.holds(group.activeChild, this)) {
                group.activeChild = null;
            }
        }
        for (int i = 0; i < this.children.length; ++i) {
            this.children[i].parent = null;
        }
        this.children = new Component[0];
        this.activeChild = null;
        this.scrollX = this.scrollY = 0;
    }

    public boolean containsChild(Component child) {
        return this.indexOf(child) != -1;
    }

    public final int indexOf(Component child) {
        for (int i = 0; i < this.children.length; ++i) {
            if (this.children[i] == child) {
                return i;
            }
        }
        return -1;
    }

    // True when c is the component or lies inside it.
    private boolean holds(Component c, Component ancestor) {
        for (; c != null; c = c.parent) {
            if (c == ancestor) {
                return true;
            }
        }
        return false;
    }

    private Component findLeaf(Component child) {
        if (child.selected) {
            return child;
        }
        if (child instanceof LayoutGroup) {
            Component f = ((LayoutGroup) child).findFocus(true);
            return f == child ? null : f;
        }
        return null;
    }

    /**
     * The focused item below this group; with deep false the direct child holding it. The group
     * itself comes back when nothing inside is focused.
     */
    public Component findFocus(boolean deep) {
        Component focus = this.activeChild;
        // activeChild is used only while it is still selected and still inside this group;
        // otherwise the children are scanned in order and the first focused one wins.
        if (focus == null || !focus.selected || !this.holds(focus, this) || focus == this) {
            focus = null;
            for (int i = 0; i < this.children.length && focus == null; ++i) {
                Component child = this.children[i];
                if (child.selected) {
                    focus = child;
                } else if (child instanceof LayoutGroup) {
                    Component inner = ((LayoutGroup) child).findFocus(true);
                    // A child group returning itself means nothing inside it is focused.
                    if (inner != child) {
                        focus = inner;
                    }
                }
            }
        }
        if (focus == null) {
            return this;
        }
        if (!deep) {
            // With deep false, this walks up from the focused leaf to the direct child that
            // contains it.
            while (focus.parent != this && focus.parent != null) {
                focus = focus.parent;
            }
        }
        return focus;
    }

    public final Component getSelected(boolean deep) {
        return this.findFocus(deep);
    }

    /**
     * The item that had focus last (kept even while a dialog holds the focus), else the first
     * focusable item, else the group itself.
     */
    public Component getActiveLeaf() {
        if (this.activeChild != null && this.holds(this.activeChild, this) && this.activeChild != this) {
            return this.activeChild;
        }
        Component first = this.nextFocusable(-1, 1, false);
        // A first focusable child that is a group is searched further for its own leaf.
        if (first instanceof LayoutGroup) {
            return ((LayoutGroup) first).getActiveLeaf();
        }
        return first == null ? this : first;
    }

    public int getSelectedIndex() {
        Component focus = this.findFocus(false);
        return focus == this ? -1 : this.indexOf(focus);
    }

    public void setFocused(boolean focused) {
        this.selected = focused;
    }

    /**
     * A group passes the focus on to its remembered or first focusable item.
     */
    public void requestFocus() {
        Component leaf = this.getActiveLeaf();
        if (leaf != this) {
            leaf.requestFocus();
            return;
        }
        super.requestFocus();
    }

    public boolean isFocusable() {
        if (!this.focusable || !this.visible) {
            return false;
        }
        for (int i = 0; i < this.children.length; ++i) {
            if (this.children[i].isFocusable()) {
                return true;
            }
        }
        // An empty group counts as focusable so it can hold the focus itself; a group whose
        // children are all unfocusable does not.
        return this.children.length == 0;
    }

    /**
     * Places the children: mode 1 stacks them top to bottom at full content width, mode 0 fills
     * rows left to right. contentHeight becomes the height they need.
     */
    public void arrange(int mode) {
        this.layoutMode = mode;
        this.arranged = true;
        int inner = this.width - (this.pad + this.margin << 1);
        int cx = 0;
        int cy = 0;
        int rowHeight = 0;
        for (int i = 0; i < this.children.length; ++i) {
            Component child = this.children[i];
            // Invisible children are still measured but take no space.
            child.measure();
            if (!child.visible) {
                continue;
            }
            if (mode == 1) {
                if (inner > 0 && child.width != inner) {
                    child.setSize(inner, child.height);
                }
                child.moveTo(0, cy);
                cy += child.height + this.gap;
            } else {
                // The row wraps when the child does not fit, unless it is first in its row; an
                // oversized child then sits alone on its row.
                if (cx > 0 && cx + child.width > inner) {
                    cx = 0;
                    cy += rowHeight + this.gap;
                    rowHeight = 0;
                }
                child.moveTo(cx, cy);
                cx += child.width + this.gap;
                rowHeight = Math.max(rowHeight, child.height);
            }
        }
        // In a list the gap after the last child is dropped: two 20-pixel children with gap 1 need
        // 41. In rows the last row's height is added.
        this.contentHeight = mode == 1 ? Math.max(0, cy - this.gap) : cy + rowHeight;
        this.contentWidth = inner;
        // A height of 0 or less means the group sizes itself to its content.
        if (this.height <= 0) {
            this.height = this.contentHeight + (this.pad + this.margin << 1);
        }
        // The scroll is clamped again, since the content may have shrunk.
        this.scrollY = Math.max(0, Math.min(this.scrollY, this.maxScroll()));
    }

    public final void setLayoutMode(int mode) {
        this.arrange(mode);
    }

    public void measure() {
        // Only an unset width or height is filled in, sized to the farthest child edge plus the
        // insets.
        if (this.width <= 0 || this.height <= 0) {
            int right = 0;
            int bottom = 0;
            for (int i = 0; i < this.children.length; ++i) {
                Component child = this.children[i];
                child.measure();
                right = Math.max(right, child.x + child.width);
                bottom = Math.max(bottom, child.y + child.height);
            }
            if (this.width <= 0) {
                this.width = right + (this.pad + this.margin << 1);
            }
            if (this.height <= 0) {
                this.height = bottom + (this.pad + this.margin << 1);
            }
        }
    }

    private int viewHeight() {
        return this.height - (this.pad + this.margin << 1);
    }

    private int maxScroll() {
        int bottom = 0;
        for (int i = 0; i < this.children.length; ++i) {
            if (this.children[i].visible) {
                bottom = Math.max(bottom, this.children[i].y + this.children[i].height);
            }
        }
        // Children reaching down to 120 in an 80-pixel view give a maximum scroll of 40.
        return Math.max(0, bottom - this.viewHeight());
    }

    /**
     * Scrolls so that the child rectangle (content coordinates) is inside the visible area.
     */
    public void scrollIntoView(int cx, int cy, int cw, int ch) {
        if (!this.scrollable) {
            return;
        }
        int view = this.viewHeight();
        // Above the view, the child's top is aligned to it; below, its bottom is aligned to the
        // view's bottom.
        if (cy < this.scrollY) {
            this.scrollY = cy;
        } else if (cy + ch > this.scrollY + view) {
            this.scrollY = cy + ch - view;
        }
        if (this.scrollY < 0) {
            this.scrollY = 0;
        }
    }

    // Next focusable child after index from, stepping by dir; with wrapAround it goes round once.
    private Component nextFocusable(int from, int dir, boolean wrapAround) {
        int n = this.children.length;
        int i = from;
        for (int count = 0; count < n; ++count) {
            i += dir;
            // Without wrapAround the search stops at either end instead of going round.
            if (i < 0 || i >= n) {
                if (!wrapAround) {
                    return null;
                }
                i = i < 0 ? n - 1 : 0;
            }
            if (this.children[i].isFocusable()) {
                return this.children[i];
            }
        }
        return null;
    }

    private void focusChild(Component child) {
        // A group child passes the focus on to its leaf; an empty group takes it itself.
        if (child instanceof LayoutGroup && ((LayoutGroup) child).children.length > 0) {
            ((LayoutGroup) child).getActiveLeaf().requestFocus();
        } else {
            child.requestFocus();
        }
    }

    /**
     * The focused child sees the key first. Up and down (in a list), or left and right (in a
     * row), then move the focus to the neighbouring focusable child.
     */
    public boolean handleKey(int phase, int key) {
        Component focus = this.findFocus(false);
        // The focused child sees every key, in either phase, before the group moves the focus.
        if (focus != this && focus.handleKey(phase, key)) {
            return true;
        }
        // Only phase 1 and codes -1 to -4 move the focus.
        if (phase != 1 || key > -1 || key < -4) {
            return false;
        }
        int dir = key == AppSession.KEY_UP || key == AppSession.KEY_LEFT ? -1 : 1;
        // A list leaves left and right untaken so that an enclosing group can use them.
        if (this.layoutMode == 1 && (key == AppSession.KEY_LEFT || key == AppSession.KEY_RIGHT)) {
            return false;
        }
        // With nothing focused, the search starts before the first child going forward or after
        // the last going back.
        int index = focus == this ? (dir > 0 ? -1 : this.children.length) : this.indexOf(focus);
        Component next = this.pickNeighbour(focus, index, key);
        if (next == null) {
            if (this.scrollable && (key == AppSession.KEY_UP || key == AppSession.KEY_DOWN)) {
                int before = this.scrollY;
                // With no neighbour, a scrollable group scrolls a quarter of its view, at least 8
                // pixels (a 100-pixel view moves 25). At either end the key is not taken.
                this.scrollY = Math.max(0, Math.min(this.maxScroll(), this.scrollY + dir * Math.max(8, this.viewHeight() >> 2)));
                return before != this.scrollY;
            }
            return false;
        }
        this.focusChild(next);
        return true;
    }

    // In a flowing layout up and down look for the nearest child on another row.
    private Component pickNeighbour(Component focus, int index, int key) {
        boolean vertical = key == AppSession.KEY_UP || key == AppSession.KEY_DOWN;
        int dir = key == AppSession.KEY_UP || key == AppSession.KEY_LEFT ? -1 : 1;
        if (this.layoutMode == 1 || focus == this || !vertical) {
            return this.nextFocusable(index, dir, this.wrap);
        }
        Component best = null;
        int bestScore = Integer.MAX_VALUE;
        for (int i = 0; i < this.children.length; ++i) {
            Component c = this.children[i];
            if (c == focus || !c.isFocusable()) {
                continue;
            }
            int dy = c.y - focus.y;
            // Children on the same row, or on the side away from the key, are skipped.
            if (dir < 0 ? dy >= 0 : dy <= 0) {
                continue;
            }
            // Row distance weighs four times the column distance: dy 20 with dx 0 scores 80, and
            // dy 20 with dx 30 scores 110.
            int score = Math.abs(dy) * 4 + Math.abs(c.x - focus.x);
            if (score < bestScore) {
                bestScore = score;
                best = c;
            }
        }
        return best;
    }

    public boolean pointerPressed(int px, int py) {
        if (!this.visible || !this.contains(px, py)) {
            return false;
        }
        // The last child is tried first, since it is painted on top.
        for (int i = this.children.length; --i >= 0; ) {
            Component child = this.children[i];
            if (child.visible && child.contains(px, py) && child.pointerPressed(px, py)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A pointer event that is not a press or release: it goes to the focused item.
     */
    public void onPointerEventReceived(int px, int py) {
        Component focus = this.findFocus(true);
        if (focus != this) {
            focus.pointerMoved(px, py);
        }
    }

    protected void paintItem() {
        this.drawBackground();
        Graphics g = AppSession.graphics;
        int inset = this.pad + this.margin;
        // The content draws inside the insets. Children are also shifted by the scroll and clipped
        // to the inner area.
        g.translate(inset, inset);
        this.drawContent();
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.clipRect(0, 0, this.width - (inset << 1), this.height - (inset << 1));
        g.translate(-this.scrollX, -this.scrollY);
        for (int i = 0; i < this.children.length; ++i) {
            // A child's paint may remove children and shrink the array, so the index is checked
            // again.
            if (i < this.children.length) {
                this.children[i].paint();
            }
        }
        g.translate(this.scrollX, this.scrollY);
        // The clip and the translation are restored so that siblings paint where they expect.
        g.setClip(clipX, clipY, clipW, clipH);
        g.translate(-inset, -inset);
        if (this.showFrame) {
            g.setColor(Layout.borderColor);
            g.drawRect(0, 0, this.width - 1, this.height - 1);
        }
    }

    /**
     * Groups have no highlight of their own.
     */
    public void drawBackground() {
    }

    public void update() {
        super.update();
        // Going backward with the check below keeps the loop valid when an update removes
        // children.
        for (int i = this.children.length; --i >= 0; ) {
            if (i < this.children.length) {
                this.children[i].update();
            }
        }
    }

    public void refresh() {
        for (int i = 0; i < this.children.length; ++i) {
            this.children[i].refresh();
        }
        // Only a group that was arranged before is laid out again, in the same mode.
        if (this.arranged) {
            this.arrange(this.layoutMode);
        }
    }
}
