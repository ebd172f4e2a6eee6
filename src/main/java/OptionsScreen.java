import java.util.Vector;

/**
 * The money list: ways to top up (packet 44) and the second-level list of packet 2703. Choosing an
 * entry shows its detail, then runs its action through GameActions.dispatchAction.
 */
public class OptionsScreen extends BaseScreen implements CommandHandler {

    private Menu menu;
    private Vector firstLevel;
    private TopUpOption current;
    private Button selectCommand;
    private Button confirmCommand;
    private Button backCommand;

    public OptionsScreen() {
        super(true);
        this.title = "MONEY";
        this.selectCommand = new Button(1, Messages.get(300), this);
        this.confirmCommand = new Button(2, Messages.get(241), this);
        this.backCommand = new Button(3, Messages.get(50), this);
        this.rightCommand = this.backCommand;
        this.menu = this.addList(this.selectCommand);
    }

    /**
     * A second-level list keeps the first one, so Back returns to it.
     */
    public void setItems(Vector items, boolean second) {
        if (!second) {
            // Only a first-level list is remembered, so opening the second level never replaces
            // Back's target.
            this.firstLevel = items;
        }
        this.menu.setItems(items, true);
    }

    /**
     * Entries of the second-level list (type -10) carry an SMS syntax, like type 1.
     */
    private void run(TopUpOption item) {
        // Other types go to dispatchAction unchanged.
        GameActions.dispatchAction(item.type == -10 ? (byte) 1 : item.type, item.command);
    }

    public void onCommand(Object args) {
        Object button = ((Object[]) args)[0];
        if (button == this.selectCommand) {
            // Kept in a field so the confirm button later runs the same entry.
            this.current = (TopUpOption) this.menu.getSelected();
            if (this.current == null) {
                return;
            }
            // An entry with detail text waits for confirmation; one without runs at once.
            if (this.current.detail != null && this.current.detail.length() > 0) {
                Dialog.show(this.current.detail, this.confirmCommand, null, Button.okButton);
            } else {
                this.run(this.current);
            }
        } else if (button == this.confirmCommand) {
            // The detail dialog closes before the action runs.
            this.dismissActiveDialog();
            this.run(this.current);
        } else if (button == this.backCommand) {
            // A reference compare: Back from the second level restores the first; from the first
            // level, or when none was stored, it leaves the screen.
            if (this.firstLevel != null && this.menu.items != this.firstLevel) {
                this.menu.setItems(this.firstLevel, true);
            } else {
                this.navigateTo(null);
            }
        } else {
            // Any other button goes to the base screen.
            super.onCommand(args);
        }
    }
}
