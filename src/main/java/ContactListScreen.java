/*
 * Keeps the phone numbers as one string in the record store, split on ";" when the screen opens,
 * with empty parts dropped. Adding a number prompts for it, appends it to the menu's own item
 * vector and rewrites the whole stored string from that vector. Choosing a number sets the SMS
 * mode and returns with that number for the SMS prompt.
 */
import java.util.Vector;

/**
 * The numbers to send an SMS to (MIDP 2.0 cannot read the phone book): the ones added here, kept
 * in the record store under "contacts". Choosing one goes back and opens the SMS dialog with the
 * number filled in.
 */
public class ContactListScreen extends BaseScreen implements CommandHandler {

    private Menu menu;
    private Button selectCommand;
    private Button addCommand;
    private Button saveCommand;
    private Button backCommand;

    public ContactListScreen() {
        super(true);
        this.title = "CONTACTS";
        this.caption = Messages.get(482);
        this.selectCommand = new Button(1, Messages.get(300), this);
        this.addCommand = new Button(2, Messages.get(482), this);
        this.saveCommand = new Button(3, Messages.get(241), this);
        this.backCommand = new Button(5, Messages.get(50), this);
        this.leftCommand = this.addCommand;
        this.rightCommand = this.backCommand;
        this.menu = this.addList(this.selectCommand);
        this.menu.setItems(load(), true);
    }

    private static Vector load() {
        Vector numbers = new Vector();
        String stored = Message.loadString("contacts");
        if (stored != null) {
            // A null split result is treated as no numbers.
            String[] parts = ArrayFiller.split(stored, ";", 0);
            for (int i = 0; parts != null && i < parts.length; ++i) {
                if (parts[i].length() > 0) {
                    numbers.addElement(parts[i]);
                }
            }
        }
        return numbers;
    }

    private void save() {
        // Joins the items in menu order, e.g. {"123", "456"} is stored as "123;456".
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < this.menu.items.size(); ++i) {
            buffer.append(i > 0 ? ";" : "").append(this.menu.items.elementAt(i));
        }
        Message.saveString("contacts", buffer.toString());
        // The vector was changed in place, so it is handed to the menu again.
        this.menu.setItems(this.menu.items);
    }

    public void onCommand(Object o) {
        Object button = ((Object[]) o)[0];
        if (button == this.selectCommand) {
            String number = (String) this.menu.getSelected();
            if (number != null) {
                // Mode 1 is the state ChoiceAction sets when the number field is filled, so the
                // SMS command sends rather than opening this list again.
                AppController.menuMode = 1;
                this.navigateTo(null);
                AppController.showSmsInputFor(number);
            }
        } else if (button == this.addCommand) {
            // Input mode 1 gives a numeric field; its ok button is saveCommand.
            Dialog.show(Messages.get(482), this.saveCommand, Button.okButton, 1);
        } else if (button == this.saveCommand) {
            // The active dialog is the prompt opened by addCommand; the number is trimmed before
            // the check.
            String number = ((InputDialog) BaseScreen.activeDialog).input.getText().trim();
            if (number.length() == 0) {
                // A blank number shows a message over the prompt and leaves the prompt open to try
                // again.
                Dialog.show(Messages.get(221), false);
                return;
            }
            this.dismissActiveDialog();
            this.menu.items.addElement(number);
            this.save();
        } else if (button == this.backCommand) {
            this.navigateTo(null);
        } else {
            super.onCommand(o);
        }
    }
}
