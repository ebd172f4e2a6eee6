/*
 * Selection and scrolling share two indices: selectedIndex, the chosen item, and firstRow, the top
 * grid row on screen. setItems, setColumns and setSize all end in refresh, which recomputes the
 * column count, clamps the selection into the list and scrolls it into view. Arrow keys and
 * pointer presses pick a new index and pass it to select, which scrolls and notifies the listener
 * only when the index changes. drawContent then paints the rows from firstRow onward, highlighting
 * the selected cell while the menu has focus.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A grid of items (cells of cellSize pixels, as many columns as fit, or a set number); one
 * column gives a list of text rows. Items are drawn by their toString; a ListItem also shows its
 * avatar and, when ready, an online dot.
 */
public class Menu extends Component {

    public Vector items = new Vector();
    public BitmapFont normalFont = Resources.font;
    public BitmapFont focusFont = Resources.font;
    public int textColor = 0xFFFFFF;
    public boolean wrapAround;
    public boolean scrollable;
    public Image background;
    /**
     * Width of a cell in pixels, and the row height whenever there is more than one column.
     */
    private int cellSize;
    private int columns;
    /**
     * Zero means the column count follows the width in refresh.
     */
    private int fixedColumns;
    private int selectedIndex;
    private int firstRow;

    public Menu(CommandHandler listener, int cellSize, int x, int y, int width, int height, Image background) {
        this.listener = listener;
        this.cellSize = cellSize;
        this.background = background;
        this.setBounds(x, y, width, height);
    }

    public void setSize(int width, int height) {
        super.setSize(width, height);
        this.refresh();
    }

    public Menu(int cellSize, int x, int y, int width, int height, Image background) {
        this(null, cellSize, x, y, width, height, background);
    }

    public void setColumns(int columns) {
        this.fixedColumns = columns;
        this.refresh();
    }

    public void setItems(Vector items) {
        this.setItems(items, false);
    }

    /**
     * With reset the selection goes back to the first item; otherwise it stays where it was, as
     * far as the new list reaches.
     */
    public void setItems(Vector items, boolean reset) {
        // A null list becomes an empty one, so later size and elementAt calls need no null check.
        this.items = items == null ? new Vector() : items;
        if (reset) {
            this.selectedIndex = 0;
            this.firstRow = 0;
        }
        this.refresh();
    }

    public Object getSelected() {
        if (this.items == null || this.items.isEmpty() || this.selectedIndex >= this.items.size()) {
            return null;
        }
        return this.items.elementAt(this.selectedIndex);
    }

    public int getSelectedIndex() {
        return this.selectedIndex;
    }

    public void refresh() {
        int inner = this.width - (this.pad + this.margin << 1);
        // Example: width 176 with pad plus margin 4 leaves 168, and cellSize 40 gives 4 columns;
        // both Math.max calls keep at least one column and avoid dividing by zero.
        this.columns = this.fixedColumns > 0 ? this.fixedColumns : Math.max(1, inner / Math.max(1, this.cellSize));
        // A shorter list moves the selection to its last item; an empty list gives 0, which
        // getSelected treats as no selection.
        if (this.selectedIndex >= this.items.size()) {
            this.selectedIndex = Math.max(0, this.items.size() - 1);
        }
        this.showSelection();
    }

    private int rowHeight() {
        // A single column sizes rows to the taller of the two fonts plus 8 pixels, ignoring
        // cellSize.
        return this.columns == 1 ? Math.max(this.normalFont.getHeight(), this.focusFont.getHeight()) + 8 : this.cellSize;
    }

    private int visibleRows() {
        return Math.max(1, (this.height - (this.pad + this.margin << 1)) / this.rowHeight());
    }

    private void showSelection() {
        int row = this.selectedIndex / this.columns;
        if (row < this.firstRow) {
            this.firstRow = row;
        } else if (row >= this.firstRow + this.visibleRows()) {
            // Example: with 3 visible rows and firstRow 0, selecting row 4 sets firstRow to 2, so
            // the selected row becomes the bottom one.
            this.firstRow = row - this.visibleRows() + 1;
        }
    }

    private void select(int index) {
        if (index != this.selectedIndex) {
            this.selectedIndex = index;
            this.showSelection();
            if (this.listener != null) {
                // The listener gets an array whose first element is null and whose second is this
                // menu.
                this.listener.onCommand(new Object[]{null, this});
            }
        }
    }

    public boolean handleKey(int phase, int key) {
        int count = this.items.size();
        // Only phase 1 and keys -4 to -1 are handled; returning false leaves the key to other
        // handlers, as do the edge cases below.
        if (phase != 1 || count == 0 || key > -1 || key < -4) {
            return false;
        }
        int index = this.selectedIndex;
        int col = index % this.columns;
        int lastRow = (count - 1) / this.columns;
        switch (key) {
            case AppSession.KEY_UP:
                if (index < this.columns) {
                    if (!this.wrapAround) {
                        return false;
                    }
                    // Up from the first row wraps to the last item, not to the same column.
                    index = count - 1;
                } else {
                    index -= this.columns;
                }
                break;
            case AppSession.KEY_DOWN:
                if (index / this.columns == lastRow) {
                    if (!this.wrapAround) {
                        return false;
                    }
                    // Down from the last row wraps to the same column in the first row.
                    index = col;
                } else {
                    // Math.min lands on the last item when the row below is short: with 4 columns
                    // and 10 items, index 6 goes to 9, not 10.
                    index = Math.min(count - 1, index + this.columns);
                }
                break;
            case AppSession.KEY_LEFT:
                if (col == 0) {
                    return false;
                }
                --index;
                break;
            default:
                // Right stops at the last column and at the last item.
                if (col == this.columns - 1 || index == count - 1) {
                    return false;
                }
                ++index;
        }
        this.select(index);
        return true;
    }

    /**
     * A press selects the item under the pointer; a press on the item already selected arms it, so
     * the release acts like the select key.
     */
    public boolean pointerPressed(int px, int py) {
        if (!this.contains(px, py)) {
            return false;
        }
        if (!this.selected) {
            this.requestFocus();
        }
        int inset = this.pad + this.margin;
        int cellW = (this.width - (inset << 1)) / this.columns;
        // The column is clamped because integer division can leave a strip to the right of the
        // last column; the row adds firstRow to count the rows scrolled away.
        int col = Math.min(this.columns - 1, (px - this.originX - inset) / Math.max(1, cellW));
        int row = this.firstRow + (py - this.originY - inset) / this.rowHeight();
        int index = row * this.columns + col;
        if (index >= 0 && index < this.items.size()) {
            // Compared before select changes selectedIndex; a press on an empty cell changes
            // nothing but is still consumed.
            this.armed = index == this.selectedIndex;
            this.select(index);
        }
        return true;
    }

    /**
     * Left empty because drawCell fills the focused cell itself.
     */
    protected void drawFocus() {
    }

    public void drawBackground() {
        if (this.background != null) {
            AppSession.graphics.drawImage(this.background, this.width >> 1, this.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    public void drawContent() {
        Graphics g = AppSession.graphics;
        int inset = this.pad + this.margin;
        int innerW = this.width - (inset << 1);
        int cellW = innerW / this.columns;
        int rowH = this.rowHeight();
        // One row more than fits, so a partly visible bottom row is still drawn.
        int rows = this.visibleRows() + 1;
        for (int r = 0; r < rows; ++r) {
            for (int c = 0; c < this.columns; ++c) {
                int index = (this.firstRow + r) * this.columns + c;
                if (index >= this.items.size()) {
                    // The first missing item ends both loops, since every later index is larger.
                    return;
                }
                this.drawCell(g, this.items.elementAt(index), c * cellW, r * rowH, cellW, rowH,
                        index == this.selectedIndex && this.selected);
            }
        }
    }

    private void drawCell(Graphics g, Object item, int cx, int cy, int cw, int ch, boolean focused) {
        BitmapFont font = focused ? this.focusFont : this.normalFont;
        if (focused) {
            g.setColor(Layout.focusColor);
            g.fillRect(cx, cy, cw, ch);
        }
        String text = item == null ? "" : item.toString();
        // The focused cell uses textColor; other cells use the font's own colour.
        int color = focused ? this.textColor : font.color;
        boolean online = item instanceof ListItem && ((ListItem) item).ready;
        if (this.columns == 1) {
            // List rows show a green dot for a ListItem that is ready and a grey dot otherwise,
            // with the text starting 12 pixels in.
            g.setColor(online ? 0x30D030 : 0x707070);
            g.fillArc(cx + 2, cy + (ch >> 1) - 3, 6, 6, 0, 360);
            font.drawString(g, text, cx + 12, cy + (ch >> 1), Graphics.LEFT | Graphics.VCENTER, color);
            return;
        }
        if (item instanceof ListItem) {
            Image avatar = Resources.getAvatar(((ListItem) item).id, ((ListItem) item).rank);
            if (avatar != null) {
                g.drawImage(avatar, cx + (cw >> 1), cy + 2, Graphics.HCENTER | Graphics.TOP);
            }
            if (online) {
                g.setColor(0x30D030);
                g.fillArc(cx + cw - 9, cy + 2, 6, 6, 0, 360);
            }
        }
        // Drops one character at a time until the text fits the cell less 2 pixels, always keeping
        // at least one character.
        while (text.length() > 1 && font.stringWidth(text) > cw - 2) {
            text = text.substring(0, text.length() - 1);
        }
        font.drawString(g, text, cx + (cw >> 1), cy + ch - 1, Graphics.HCENTER | Graphics.BOTTOM, color);
    }
}
