import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The popup menu of a screen: one row per Button, anchored to the item that had focus.
 * Placement 0 opens it over the left soft key, 2 (a value picker) in the middle of the screen.
 */
public class PopupMenu extends LayoutGroup {

    public Component anchor;
    public boolean modified;
    public String title;
    private int placement;

    public PopupMenu(String title) {
        this.title = title;
        this.scrollable = true;
        this.wrap = true;
        this.showFrame = true;
        this.pad = 2;
    }

    /**
     * Closes the popup of the current screen.
     */
    public static void hideAll() {
        BaseScreen screen = AppSession.getCurrentScreen();
        if (screen != null && screen.popup != null) {
            screen.closePopup();
        }
    }

    public void setItems(Vector items, int placement) {
        this.placement = placement;
        this.removeAll();
        for (int i = 0; i < items.size(); ++i) {
            Button button = (Button) items.elementAt(i);
            OptionLabel row = new OptionLabel(button, Resources.font);
            // A button without handler is a header line.
            row.focusable = button.handler != null;
            this.addChild(row, false);
        }
        BaseScreen screen = AppSession.getCurrentScreen();
        // The screen's left command stays reachable, so pressing it again closes the popup.
        this.leftButton = screen == null ? null : screen.leftCommand;
        this.layoutItems();
        // When this gives back the menu itself, no row takes focus.
        Component first = this.getActiveLeaf();
        if (first != this) {
            first.requestFocus();
        }
    }

    private void layoutItems() {
        this.modified = false;
        int widest = 0;
        for (int i = 0; i < this.children.length; ++i) {
            this.children[i].measure();
            widest = Math.max(widest, this.children[i].width);
        }
        // The + binds before <<: (pad + margin) * 2.
        int inset = this.pad + this.margin << 1;
        // At most the screen width minus 10, then at least a third of it; e.g. a 240 screen gives
        // 80 to 230.
        int w = Math.min(widest + inset, AppSession.screenWidth - 10);
        this.width = Math.max(w, AppSession.screenWidth / 3);
        this.height = 0;
        this.arrange(1);
        int most = AppSession.screenHeight - Layout.titleHeight - Layout.barHeight;
        // Never taller than the space between title and bottom bar.
        if (this.height > most) {
            this.height = most;
        }
        int px;
        int py;
        if (this.placement == 0) {
            px = 0;
            // Placement 0: at the left, just above the bottom bar.
            py = AppSession.screenHeight - Layout.barHeight - this.height;
        } else {
            px = AppSession.screenWidth - this.width >> 1;
            // Other placements are centred; the - binds before >>.
            py = AppSession.screenHeight - Layout.barHeight - this.height >> 1;
        }
        // py is kept at 0 or more.
        this.setBounds(px, Math.max(0, py), this.width, this.height);
    }

    /**
     * The screen hands the select key to an open popup: the focused row's button fires after
     * the popup has closed, so it acts on the screen below.
     */
    public boolean handleKey(int phase, int key) {
        if (key == AppSession.KEY_SELECT) {
            Component row = this.findFocus(true);
            // The menu itself having focus means no row is chosen.
            Button button = row == this ? null : row.middleButton;
            // Only phase 1 fires; other phases of the select key are still taken.
            if (phase == 1 && button != null) {
                // The popup closes before the button fires.
                hideAll();
                button.fire(new Object[]{button, row});
            }
            return true;
        }
        return super.handleKey(phase, key);
    }

    public void update() {
        // A change marked in modified is laid out on the next update.
        if (this.modified) {
            this.layoutItems();
        }
        super.update();
    }

    public void drawBackground() {
        Graphics g = AppSession.graphics;
        g.setColor(Layout.panelColor);
        g.fillRect(0, 0, this.width, this.height);
    }
}
