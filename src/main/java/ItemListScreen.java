/*
 * Shows a server-sent list of ListEntry rows in a one-column scrolling menu, with the selected
 * row's detail line under it, and turns soft-key choices into requests. showItems, also reached
 * through showPage and setItems, stores the rows in the static items vector that priceOf and
 * removeItem read, so they see the last list given to any instance; for kind 3 it also hands the
 * rows to ItemSelectScreen. onCommand drives selection, confirmation, paging and back, and paging
 * only asks for a list that comes back later through showItems. Confirming acts on the row saved
 * in current at selection.
 */
import java.util.Vector;

/**
 * A list of ListEntry rows. kind 0 is a ranking (choosing a row opens that player's profile), 1 the
 * avatar list and 3 the shop (choosing buys), 2 the inventory (choosing deletes). The selected
 * row's detail shows under the list.
 */
public class ItemListScreen extends BaseScreen implements CommandHandler {

    /**
     * The rows of the list shown last; priceOf reads them after the list screen is gone.
     */
    private static Vector items = new Vector();
    /**
     * The one price of every avatar of a kind 1 list.
     */
    private static int listPrice;
    public int kind;
    /**
     * Zero-based page asked for last; Previous is offered only above 0.
     */
    private int page;
    /**
     * Set only for kind 0 by showItems and sent with every ranking page request.
     */
    private int gameType;
    private Menu menu;
    private TextPanel detailPanel;
    /**
     * The row chosen with select; confirm acts on it even if the menu selection has moved since.
     */
    private ListEntry current;
    private Button selectCommand;
    private Button confirmCommand;
    private Button optionsCommand;
    private Button nextCommand;
    private Button previousCommand;
    private Button backCommand;

    public ItemListScreen(int kind) {
        super(true);
        this.title = "ITEMLISTSCREEN";
        this.kind = kind;
        if (kind == 0) {
            this.caption = Messages.get(108);
        }
        this.selectCommand = new Button(1, kind == 2 ? Messages.get(309) : Messages.get(300), this);
        this.confirmCommand = new Button(2, Messages.get(241), this);
        this.optionsCommand = new Button(3, Messages.get(197), this);
        this.nextCommand = new Button(4, Messages.get(207), this);
        this.previousCommand = new Button(5, Messages.get(263), this);
        this.backCommand = new Button(6, Messages.get(50), this);
        // Only rankings and the avatar list get the options key, so only they can page.
        if (kind == 0 || kind == 1) {
            this.leftCommand = this.optionsCommand;
        }
        this.rightCommand = this.backCommand;
        // The list takes the screen between caption and soft-key bar less one line, and the detail
        // panel fills that line right below it.
        int listHeight = AppSession.height - Layout.topMargin - Layout.bottomMargin - Layout.lineHeight;
        this.menu = new Menu(this, 44, 0, Layout.topMargin, AppSession.width, listHeight, null);
        this.menu.setColumns(1);
        this.menu.scrollable = true;
        this.menu.middleButton = this.selectCommand;
        this.detailPanel = new TextPanel("", Resources.font);
        this.detailPanel.focusable = false;
        this.detailPanel.setBounds(0, Layout.topMargin + listHeight, AppSession.width, Layout.lineHeight);
        this.addToPanel(this.menu);
        this.addToPanel(this.detailPanel);
        this.menu.requestFocus();
    }

    /**
     * The price of the entry with that id in the list shown last (0 when it is not there).
     */
    public static int priceOf(int id) {
        for (int i = 0; i < items.size(); ++i) {
            ListEntry entry = (ListEntry) items.elementAt(i);
            if (entry.id == id) {
                // A row without its own price falls back to the shared listPrice, e.g. value 0
                // with listPrice 50 gives 50.
                return entry.getValue() != 0 ? entry.getValue() : listPrice;
            }
        }
        return 0;
    }

    /**
     * The number is the game type for a ranking and the price for the avatar list.
     */
    public void showItems(int number, Vector list) {
        if (this.kind == 0) {
            this.gameType = number;
        } else if (this.kind == 1) {
            listPrice = number;
        }
        // The caller's vector is kept itself, so removeItem later edits that same vector.
        items = list;
        if (this.kind == 3) {
            ItemSelectScreen.items = list;
        }
        this.menu.setItems(list, true);
        // Run after the new rows are set, so the detail matches the new selection, or is blank
        // when the list is empty.
        this.showDetail();
    }

    public void showPage(int number, Vector list) {
        this.showItems(number, list);
    }

    public void setItems(Vector list) {
        // number 0 sets gameType 0 for a ranking and listPrice 0 for the avatar list, so unpriced
        // rows then report 0.
        this.showItems(0, list);
    }

    /**
     * Drops the inventory entry that packet 1009 reports as deleted.
     */
    public void removeItem(int seq) {
        // Only the first row with that seq goes; menu and detail are refreshed even when none
        // matched.
        for (int i = 0; i < items.size(); ++i) {
            if (((ListEntry) items.elementAt(i)).seq == seq) {
                items.removeElementAt(i);
                break;
            }
        }
        this.menu.setItems(items);
        this.showDetail();
    }

    private void showDetail() {
        ListEntry entry = (ListEntry) this.menu.getSelected();
        this.detailPanel.setText(entry == null || entry.detail == null ? "" : entry.detail);
        // Puts the panel back to full width and one line at its own y after the new text.
        this.detailPanel.setBounds(0, this.detailPanel.y, AppSession.width, Layout.lineHeight);
    }

    private void requestPage(int page) {
        // Stored before the reply comes, so Options offers Previous as soon as a page above 0 is
        // asked for.
        this.page = page;
        Dialog.showWaiting(true);
        if (this.kind == 0) {
            // page and gameType are cast to byte, so only values up to 127 pass unchanged.
            Actions.requestList(12, (byte) page, (byte) this.gameType);
        } else {
            Actions.requestScreen(page, 1);
        }
    }

    public void onCommand(Object args) {
        Object button = ((Object[]) args)[0];
        // A null button is the menu's notice that its selection changed.
        if (button == null) {
            // The menu reports a new selection.
            this.showDetail();
        } else if (button == this.selectCommand) {
            this.current = (ListEntry) this.menu.getSelected();
            // With no row selected, as in an empty list, select does nothing.
            if (this.current == null) {
                return;
            }
            if (this.kind == 0) {
                AppController.openPage(this.current.id);
            } else {
                // Other kinds first ask for confirmation with the row's text; its confirm button
                // comes back here as confirmCommand.
                Dialog.show(this.current.toString(), this.confirmCommand, null, Button.okButton);
            }
        } else if (button == this.confirmCommand) {
            this.dismissActiveDialog();
            Dialog.showWaiting(true);
            // The inventory deletes by the row's seq; the other kinds buy by its id.
            if (this.kind == 2) {
                Actions.deleteItem(this.current.seq);
            } else {
                Actions.buyItem(this.current.id);
            }
        } else if (button == this.optionsCommand) {
            // A second press of options closes the popup instead of opening another.
            if (this.popup != null) {
                this.closePopup();
                return;
            }
            Vector menuItems = new Vector();
            menuItems.addElement(this.nextCommand);
            if (this.page > 0) {
                menuItems.addElement(this.previousCommand);
            }
            this.showMenu(menuItems, 0);
        } else if (button == this.nextCommand) {
            this.requestPage(this.page + 1);
        } else if (button == this.previousCommand) {
            if (this.page > 0) {
                this.requestPage(this.page - 1);
            }
        } else if (button == this.backCommand) {
            this.navigateTo(null);
        } else {
            // Any other button goes to the base screen's handling.
            super.onCommand(args);
        }
    }
}
