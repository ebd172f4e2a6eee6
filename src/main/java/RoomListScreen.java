/*
 * Shows the rooms held in a Menu, and setRooms replaces its items. Each command arrives as the
 * first element of an Object array and is matched by identity against this screen's three Buttons;
 * anything else goes on to BaseScreen.
 */
import java.util.Vector;

/**
 * The rooms of the current game (packet 6). Choosing one asks for its tables; Back leaves the game.
 */
public class RoomListScreen extends BaseScreen implements CommandHandler {

    private Menu menu;
    private Button selectCommand;
    private Button refreshCommand;
    private Button backCommand;

    public RoomListScreen() {
        super(true);
        this.title = "ROOMLIST";
        this.caption = AppController.getMenuLabel(AppController.listMode);
        this.selectCommand = new Button(1, Messages.get(300), this);
        this.refreshCommand = new Button(2, Messages.get(127), this);
        this.backCommand = new Button(3, Messages.get(50), this);
        this.leftCommand = this.refreshCommand;
        this.rightCommand = this.backCommand;
        // addList makes selectCommand the list's action, so choosing an item reaches onCommand
        // below.
        this.menu = this.addList(this.selectCommand);
    }

    public void setRooms(Vector rooms) {
        this.menu.setItems(rooms);
    }

    public void onCommand(Object o) {
        Object button = ((Object[]) o)[0];
        if (button == this.selectCommand) {
            Tile room = (Tile) this.menu.getSelected();
            if (room != null) {
                // The room id goes into RoomState before the table request is sent; an empty list,
                // where getSelected gives null, sends nothing.
                RoomState.currentId = room.id;
                Dialog.showWaiting(true);
                Actions.openBoardList(room.id);
            }
        } else if (button == this.refreshCommand) {
            Dialog.showWaiting(true);
            Actions.openRoomList();
        } else if (button == this.backCommand) {
            AppController.returnFromPage();
        } else {
            super.onCommand(o);
        }
    }
}
