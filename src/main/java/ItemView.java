import javax.microedition.lcdui.Graphics;

/**
 * A row of the profile's item list: the item's name over its status text. Gaining focus tells
 * the action which item is selected.
 */
public class ItemView extends Component {

    public ChoiceItem item;
    public BitmapFont font = Resources.font;
    public BitmapFont focusFont = Resources.font;
    public CommandHandler action;

    public ItemView(ChoiceItem item, int x, int y, int width, int height) {
        this.item = item;
        this.pad = 2;
        this.setBounds(x, y, width, height);
    }

    public void onFocusGained() {
        super.onFocusGained();
        if (this.action != null) {
            // The first element is the row's middle button. ItemAction ignores the arguments and
            // reads its own item.
            this.action.onCommand(new Object[]{this.middleButton, this});
        }
    }

    public void drawContent() {
        Graphics g = AppSession.graphics;
        // The status line is drawn one font height below the name, so the row needs two lines plus
        // its padding.
        BitmapFont f = this.selected ? this.focusFont : this.font;
        int lh = f.getHeight();
        f.drawString(g, this.item.name, 0, 0, Graphics.LEFT | Graphics.TOP);
        if (this.item.status != null) {
            f.drawString(g, this.item.status, 0, lh, Graphics.LEFT | Graphics.TOP, Layout.lineColor);
        }
    }
}
