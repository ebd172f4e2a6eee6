import java.util.Vector;

public class ItemListScreen extends BaseScreen {

    private static Vector items = new Vector();
    public int kind;

    public ItemListScreen(int kind) {
        super(true);
        this.title = "ITEMLISTSCREEN";
        this.kind = kind;
    }

    public static int priceOf(int id) {
        for (int i = 0; i < items.size(); ++i) {
            ListEntry entry = (ListEntry) items.elementAt(i);
            if (entry.id == id) {
                return entry.getValue();
            }
        }
        return 0;
    }

    public void showItems(int page, Vector list) {
        items = list;
    }

    public void showPage(int page, Vector list) {
        this.showItems(page, list);
    }

    public void setItems(Vector list) {
        this.showItems(0, list);
    }

    public void removeItem(int index) {
    }

    public void present(int keyCode, boolean push) {
        this.handleKey(keyCode, push);
    }
}
