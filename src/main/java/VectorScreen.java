import java.util.Vector;

public class VectorScreen extends BaseScreen {

    public VectorScreen(Vector items) {
        super(true);
    }
}
