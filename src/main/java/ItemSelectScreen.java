import java.util.Vector;

public class ItemSelectScreen extends Dialog {

    public static void show(Vector targets) {
    }
}
