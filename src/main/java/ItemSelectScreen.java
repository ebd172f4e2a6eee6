import java.util.Vector;

/**
 * The popup of the table's throw menu: pick an item of the shop list and send it to the chosen
 * players. The server takes its price (packet 101/6) and shows it flying to them (101/7).
 */
public class ItemSelectScreen extends Dialog implements CommandHandler {

    /**
     * The shop rows (ListEntry with a price), kept from the last shop list shown or fetched.
     */
    public static Vector items = new Vector();
    /**
     * The targets of a menu that waits for the shop list (101/2).
     */
    public static Vector waiting;
    private Vector targets;
    private Menu menu;
    private Button sendCommand;

    private ItemSelectScreen(Vector targets) {
        this.targets = targets;
        this.sendCommand = new Button(1, Messages.get(241), this);
        this.leftButton = this.sendCommand;
        this.rightButton = Button.okButton;
        Button.okButton.label = Messages.get(50);
        int width = AppSession.screenWidth - (Layout.margin << 1);
        // The menu takes two thirds of the space between the caption and the bar, and sits just
        // above the bar.
        int height = (AppSession.screenHeight - Layout.barHeight - Layout.topMargin) * 2 / 3;
        this.setBounds(Layout.margin, AppSession.screenHeight - Layout.barHeight - height - this.pad, width, height);
        this.menu = new Menu(44, 0, 0, width - (this.pad + this.margin << 1), height - (this.pad + this.margin << 1), null);
        this.menu.setColumns(1);
        this.menu.scrollable = true;
        this.menu.middleButton = this.sendCommand;
        this.menu.setItems(items, true);
        this.addChild(this.menu, false);
        this.menu.requestFocus();
    }

    /**
     * targets holds the Integer ids of the players to send to.
     */
    public static void show(Vector targets) {
        // waiting marks a fetch already under way. A second call while the list is still empty
        // reports that there are no items instead of fetching again.
        if (items.isEmpty() && waiting == null) {
            // the shop's list is fetched first; it opens the menu when it comes
            waiting = targets;
            Dialog.showWaiting(true);
            Actions.requestStats();
            return;
        }
        // Whichever way this call ends, the pending targets are dropped.
        waiting = null;
        if (items.isEmpty()) {
            Dialog.show(Messages.get(213), true);
            return;
        }
        new ItemSelectScreen(targets).show(true);
    }

    public void onCommand(Object args) {
        ListEntry item = (ListEntry) this.menu.getSelected();
        // The dialog closes first. Nothing is sent when no row is selected or when the current
        // screen is no longer a table.
        this.close();
        if (item != null && AppController.currentScreen instanceof TableScreen) {
            TableScreen table = (TableScreen) AppController.currentScreen;
            Actions.sendItem(table.roomType, table.roomIndex, item.id, this.targets);
        }
    }
}
