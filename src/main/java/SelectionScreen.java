/*
 * Shows a message over two cards and lets the user pick one, then sends the picked card's value to
 * the current card table screen. The highlight moves with wrapping left and right keys or with a
 * drag. The middle button or selectItem sends the highlighted value and records it as the mark,
 * which paint draws as a selector image.
 */
import java.util.Vector;

public final class SelectionScreen extends Dialog
implements CommandHandler {

    private Vector items;
    private Card currentItem;
    private int selected;
    /**
     * Index of the card last sent; it stays -1 until one is sent, so paint draws no selector
     * before that.
     */
    private int marked = -1;

    public SelectionScreen(Vector items) {
        this.message = Messages.get(1);
        this.middleButton = new Button(0, Messages.get(300), this);
        this.setBounds(3, AppSession.height - Layout.gap - 60 - Resources.font.getHeight(), AppSession.width - (Layout.sideMargin << 1), 60 + Resources.font.getHeight());
        this.items = items;
        this.selected = 0;
    }

    public final void paint() {
        super.paint();
        Resources.font.drawString(AppSession.graphics, this.message, this.width >> 1, 2, 17, 16777215);
        for (int selIndex = 0; selIndex < this.items.size(); ++selIndex) {
            this.currentItem = (Card)this.items.elementAt(selIndex);
            this.currentItem = new Card(this.currentItem.value, (byte) 6);
           // Index 1 sits 26 pixels right of centre and every other index 26 pixels left, so only
           // two cards get separate places.
           this.currentItem.posX = (this.width >> 1) - (selIndex == 1 ? -26 : 26);
            this.currentItem.posY = (Resources.font.getHeight() >> 1) + Layout.gap * 2 - 2;
            this.currentItem.setState(0);
        }

        // red frame around the currently highlighted card
        AppSession.graphics.setColor(255, 0, 0);
        // Selected 1 gives centre+13 and anything else centre-39, so the 26-wide frame covers
        // centre±26, where the cards are placed.
        AppSession.graphics.drawRect((this.width >> 1) - (this.selected == 1 ? -13 : 39), (Resources.font.getHeight() >> 1) + Layout.gap, 26, 32);
        if (this.marked != -1) {
            AppSession.graphics.drawImage(Resources.selectorImage, (this.width >> 1) - (this.marked == 1 ? -26 : 26), (Resources.font.getHeight() >> 1) + Layout.gap * 2 - 2, 3);
        }

    }

    public final boolean handleDrag(int x, int y) {
        // maps the horizontal position to one of the two cards
        this.selected = (x - this.originX - (this.width >> 1)) / 13;
        if (this.selected > 1) {
            this.selected = 1;
        }
        if (this.selected < 0) {
            this.selected = 0;
        }
        return true;
    }

    /**
     * Ignores the coordinates and sends the highlighted card; the cast requires the current screen
     * to be a CardTable.
     */
    public final boolean selectItem(int x, int y) {
        ((CardTable)AppSession.getCurrentScreen()).sendAction(((Card)this.items.elementAt(this.selected)).value);
        this.marked = this.selected;
        return true;
    }

    public final boolean handleKey(int phase, int key) {
        // Right and left move the highlight, wrapping between the two cards.
        if (phase == 0 && key == AppSession.KEY_RIGHT) {
            ++this.selected;
            if (this.selected > 1) {
                this.selected = 0;
            }
            return true;
        }
        if (phase == 0 && key == AppSession.KEY_LEFT) {
            --this.selected;
            if (this.selected < 0) {
                this.selected = 1;
            }
            return true;
        }
        return false;
    }

    public final void onCommand(Object command) {
        // The command arrives as an array whose first element is the pressed button.
        Button button = (Button)((Object[])command)[0];
        if (button == this.middleButton) {
            ((CardTable)AppSession.getCurrentScreen()).sendAction(((Card)this.items.elementAt(this.selected)).value);
            this.marked = this.selected;
        }
    }
}
