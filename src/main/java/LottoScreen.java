import java.util.Vector;

public class LottoScreen extends BaseScreen {

    public static boolean quickPick;
    public static boolean autoMode;
    public static boolean fromList;
    public static boolean ignoreNext;

    public LottoScreen(boolean result) {
        super(true);
        this.title = "LOTTO";
    }

    public void setMode(byte mode) {
    }

    public void setRound(int round) {
    }

    public static void load(Vector options) {
    }

    public static void setNumbers(Vector options) {
    }

    public static void show(boolean ok, int amount, String text) {
    }
}
