import java.util.Vector;

public class RoomListScreen extends BaseScreen {

    public RoomListScreen() {
        super(true);
        this.title = "ROOMLIST";
    }

    public void setRooms(Vector rooms) {
    }

    public void present(int keyCode, boolean push) {
        this.handleKey(keyCode, push);
    }
}
