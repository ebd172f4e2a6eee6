import java.util.Vector;

/**
 * The tables of a room (packet 7). Choosing one joins it with Actions.transfer, the same request
 * the join-by-number form ends in.
 */
public class BoardListScreen extends BaseScreen implements CommandHandler {

    private Menu menu;
    private Button selectCommand;
    private Button refreshCommand;
    private Button backCommand;

    public BoardListScreen() {
        super(true);
        this.title = "BOARDLIST";
        this.selectCommand = new Button(1, Messages.get(300), this);
        this.refreshCommand = new Button(2, Messages.get(127), this);
        this.backCommand = new Button(3, Messages.get(50), this);
        this.leftCommand = this.refreshCommand;
        this.rightCommand = this.backCommand;
        this.menu = this.addList(this.selectCommand);
    }

    /**
     * Packet 7 drops its room byte, so the room is the one chosen in the room list, or the
     * table's room when the list comes back after leaving a table (the table is then the screen
     * stacked under this one).
     */
    public void setBoards(Vector boards) {
        // The check comes before the caption is built, so the caption shows the table's room and
        // not the room chosen earlier in the room list.
        if (!BaseScreen.screenStack.empty() && BaseScreen.screenStack.peek() instanceof TableScreen) {
            RoomState.currentId = ((TableScreen) BaseScreen.screenStack.peek()).roomType;
        }
        this.caption = Messages.get(290) + RoomState.currentId;
        this.menu.setItems(boards);
    }

    public void onCommand(Object o) {
        Object button = ((Object[]) o)[0];
        if (button == this.selectCommand) {
            Slot table = (Slot) this.menu.getSelected();
            // An empty list has no selection, and the command then does nothing.
            if (table != null) {
                AppController.pendingAction = 2;
                // The room id is narrowed to a byte, both for the stored transfer fields and for
                // the request.
                AppController.transferType = (byte) RoomState.currentId;
                AppController.transferChannel = table.index;
                AppController.transferNote = "";
                Dialog.showWaiting(Messages.get(172), true);
                Actions.transfer(AppController.transferType, AppController.transferChannel, AppController.transferNote);
            }
        } else if (button == this.refreshCommand) {
            Dialog.showWaiting(true);
            // The current list stays on screen until a reply replaces it.
            Actions.openBoardList((byte) RoomState.currentId);
        } else if (button == this.backCommand) {
            // When this screen was opened from the room list, back just returns to it. Otherwise,
            // for example after leaving a table, the room list is requested again from the server.
            if (!BaseScreen.screenStack.empty() && BaseScreen.screenStack.peek() instanceof RoomListScreen) {
                this.navigateTo(null);
            } else {
                Dialog.showWaiting(true);
                Actions.openRoomList();
            }
        } else {
            super.onCommand(o);
        }
    }
}
