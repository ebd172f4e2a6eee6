import java.util.Vector;

public class OptionsScreen extends BaseScreen {

    public OptionsScreen() {
        super(true);
        this.title = "MONEY";
    }

    public void setItems(Vector items, boolean sub) {
    }
}
