/*
 * Lists the names from the entries and keeps the entries themselves, so a chosen row maps back to
 * its game code. Select sets that game type and sets AppController.pendingAction to 1; Back calls
 * navigateTo(null).
 */
import java.util.Vector;

/**
 * The other games (packet 78 list 1): rows of {Byte code, String name}. Choosing one enters that
 * game's room list, as the game form's room button does.
 */
public class OtherGamesScreen extends BaseScreen implements CommandHandler {

    private Menu menu;
    private Vector entries;
    private Button selectCommand;
    private Button backCommand;

    public OtherGamesScreen(Vector entries) {
        super(true);
        this.title = "VECTORSCREEN";
        this.caption = Messages.get(203);
        this.entries = entries;
        this.selectCommand = new Button(1, Messages.get(300), this);
        this.backCommand = new Button(2, Messages.get(50), this);
        this.rightCommand = this.backCommand;
        Vector names = new Vector();
        for (int i = 0; i < entries.size(); ++i) {
            // Names are added in entry order, so a menu index is also the index of its entry.
            names.addElement(((Object[]) entries.elementAt(i))[1]);
        }
        this.menu = this.addList(this.selectCommand);
        this.menu.setItems(names, true);
    }

    public void onCommand(Object command) {
        Object button = ((Object[]) command)[0];
        if (button == this.selectCommand) {
            if (this.menu.getSelected() == null) {
                return;
            }
            byte code = ((Byte) ((Object[]) this.entries.elementAt(this.menu.getSelectedIndex()))[0]).byteValue();
            // Any open dialog is dismissed before the game type is set.
            Dialog.dismiss(true);
            Actions.setGameType(code);
            AppController.pendingAction = 1;
        } else if (button == this.backCommand) {
            this.navigateTo(null);
        } else {
            super.onCommand(command);
        }
    }
}
