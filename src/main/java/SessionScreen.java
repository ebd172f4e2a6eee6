public class SessionScreen extends BaseScreen {

    public static int mode = 1;
    public int type;

    public SessionScreen(int type) {
        super(true);
        this.type = type;
    }

    public void go(int keyCode) {
        this.onKeyEvent(keyCode);
    }
}
