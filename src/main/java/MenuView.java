/*
 * Keeps the tab headers and pages in two parallel lists, where header i in tabBar belongs to page
 * i in pages, so adding and removing must change both together. Only the selected page is attached
 * as a child. setSelectedTab swaps that page in, sizes it below the header strip, scrolls the
 * strip to its header and notifies the listener. A left or right press goes to the focused page
 * first and changes tab only when the page leaves it unused.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Tabbed pane: a strip of tab headers (TextPanels in tabBar) over the page of the selected tab.
 * Left and right switch tabs when the page does not use them. One component may be the page of
 * several tabs. The listener hears {null, this} after every tab change.
 */
public class MenuView extends LayoutGroup {

    public LayoutGroup tabBar;
    private Vector pages = new Vector();
    /**
     * Index of the shown tab, or -1 while there are no tabs.
     */
    private int selectedTab = -1;
    /**
     * The attached page; it stays the same component when two tabs share it.
     */
    private Component page;

    public MenuView(int x, int y, int width, int height) {
        super(x, y, width, height);
        this.speed = 0;
        this.tabBar = new LayoutGroup(0, 0, width, Layout.barHeight);
        this.tabBar.speed = 0;
        this.tabBar.focusable = false;
        this.tabBar.gap = 2;
        this.addChild(this.tabBar, false);
    }

    public void addTab(String title, Component content) {
        TextPanel header = new TextPanel(title, Resources.font);
        header.focusable = false;
        header.setSize(header.width, this.tabBar.height);
        this.tabBar.addChild(header, false);
        this.placeHeaders();
        this.layoutTabs();
        // The page is appended right after its header, so header i and page i stay paired; the
        // first tab added becomes the selected one.
        this.pages.addElement(content);
        if (this.selectedTab == -1) {
            this.select(0);
        }
    }

    public void removeTab(int index) {
        if (index < 0 || index >= this.pages.size()) {
            return;
        }
        this.tabBar.removeChild(this.tabBar.getChild(index));
        this.placeHeaders();
        this.pages.removeElementAt(index);
        if (this.pages.isEmpty()) {
            this.removeChild(this.page);
            this.page = null;
            this.selectedTab = -1;
            return;
        }
        // Keeps the same tab shown where it can. With four tabs and tab 2 selected, removing tab 1
        // gives 1, which is the same page, and removing tab 3 leaves 2. Removing tab 2 itself
        // shows the old tab 3, now at index 2.
        int next = this.selectedTab;
        if (index < this.selectedTab || this.selectedTab >= this.pages.size()) {
            --next;
        }
        // Clearing the index makes setSelectedTab count the choice as a change, so the listener
        // fires even when the index number stays the same.
        this.selectedTab = -1;
        this.select(Math.max(0, next));
    }

    public Component getTab(int index) {
        return (Component) this.pages.elementAt(index);
    }

    public final Component getItem(int index) {
        return this.getTab(index);
    }

    public int getSelectedTab() {
        return this.selectedTab;
    }

    public int getTabCount() {
        return this.pages.size();
    }

    public void setSelectedTab(int index) {
        if (index < 0 || index >= this.pages.size()) {
            return;
        }
        // Computed before selectedTab is overwritten; only a real change of index notifies the
        // listener.
        boolean changed = index != this.selectedTab;
        Component next = (Component) this.pages.elementAt(index);
        // A page shared by several tabs stays attached instead of being removed and added again.
        if (next != this.page) {
            if (this.page != null) {
                this.removeChild(this.page);
            }
            this.page = next;
            this.addChild(next, false);
        }
        // The shift binds looser than the plus, so the inset is twice pad plus margin: pad 2 and
        // margin 1 take 6 off the width, and the tab bar height also comes off the page height.
        int inner = this.width - (this.pad + this.margin << 1);
        next.setBounds(0, this.tabBar.height, inner, this.height - (this.pad + this.margin << 1) - this.tabBar.height);
        if (next instanceof LayoutGroup) {
            ((LayoutGroup) next).refresh();
        }
        this.selectedTab = index;
        ((TextPanel) this.tabBar.getChild(index)).blink = false;
        this.layoutTabs();
        if (next.isFocusable()) {
            next.requestFocus();
        }
        if (changed && this.listener != null) {
            this.listener.onCommand(new Object[]{null, this});
        }
    }

    public final void select(int index) {
        this.setSelectedTab(index);
    }

    public int indexOf(String title) {
        for (int i = 0; i < this.tabBar.childCount(); ++i) {
            String text = ((TextPanel) this.tabBar.getChild(i)).text;
            if (text != null && text.equals(title)) {
                return i;
            }
        }
        return -1;
    }

    public boolean contains(String title) {
        return this.indexOf(title) != -1;
    }

    private void placeHeaders() {
        // Headers sit side by side with tabBar.gap between them: widths 30 and 40 with gap 2 put
        // them at x 0 and 32.
        int hx = 0;
        for (int i = 0; i < this.tabBar.childCount(); ++i) {
            Component header = this.tabBar.getChild(i);
            header.moveTo(hx, 0);
            hx += header.width + this.tabBar.gap;
        }
    }

    // Scrolls the tab strip so that the selected header is in view.
    private void layoutTabs() {
        if (this.selectedTab < 0 || this.selectedTab >= this.tabBar.childCount()) {
            return;
        }
        Component header = this.tabBar.getChild(this.selectedTab);
        int view = this.tabBar.width;
        int scroll = this.tabBar.scrollX;
        // Scrolls only as far as needed: with a 100-wide strip at scroll 0, a header at x 120 that
        // is 30 wide gives scroll 50, which brings its right edge to the strip's right edge.
        if (header.x < scroll) {
            scroll = header.x;
        } else if (header.x + header.width > scroll + view) {
            scroll = header.x + header.width - view;
        }
        this.tabBar.scrollX = Math.max(0, scroll);
    }

    public boolean handleKey(int phase, int key) {
        if (phase == 1 && (key == AppSession.KEY_LEFT || key == AppSession.KEY_RIGHT)) {
            // The focused page gets the press first, so a page that uses left and right keeps
            // them.
            Component focus = this.findFocus(false);
            if (focus != this && focus.handleKey(phase, key)) {
                return true;
            }
            int count = this.pages.size();
            if (count < 2) {
                return false;
            }
            int next = this.selectedTab + (key == AppSession.KEY_LEFT ? -1 : 1);
            if (next < 0 || next >= count) {
                // Past either end, the tab wraps round only when tabBar.wrap is set; otherwise the
                // press is left unhandled.
                if (!this.tabBar.wrap) {
                    return false;
                }
                next = next < 0 ? count - 1 : 0;
            }
            this.setSelectedTab(next);
            return true;
        }
        return super.handleKey(phase, key);
    }

    /**
     * A tap on a header selects its tab.
     */
    public boolean pointerPressed(int px, int py) {
        for (int i = 0; i < this.tabBar.childCount(); ++i) {
            if (this.tabBar.getChild(i).contains(px, py)) {
                this.setSelectedTab(i);
                return true;
            }
        }
        return super.pointerPressed(px, py);
    }

    public void drawBackground() {
        Graphics g = AppSession.graphics;
        g.setColor(Layout.panelColor);
        g.fillRect(0, 0, this.width, this.tabBar.height);
    }

    public void drawContent() {
        if (this.selectedTab < 0 || this.selectedTab >= this.tabBar.childCount()) {
            return;
        }
        Component header = this.tabBar.getChild(this.selectedTab);
        Graphics g = AppSession.graphics;
        g.setColor(Layout.focusColor);
        // The highlight is shifted by the strip's scroll, so it lines up with the header as it is
        // drawn.
        g.fillRect(header.x - this.tabBar.scrollX, 0, header.width, this.tabBar.height);
        g.setColor(Layout.borderColor);
        g.drawLine(0, this.tabBar.height - 1, this.width, this.tabBar.height - 1);
    }
}
