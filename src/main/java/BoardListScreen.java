import java.util.Vector;

public class BoardListScreen extends BaseScreen {

    public BoardListScreen() {
        super(true);
        this.title = "BOARDLIST";
    }

    public void setBoards(Vector boards) {
    }

    public void present(int keyCode, boolean push) {
        this.handleKey(keyCode, push);
    }
}
