import java.util.Random;
import java.util.Vector;

/**
 * The lotto screen. Built for a result it lists the drawn numbers of a round (packet 1401);
 * otherwise it lists the number ranges on sale (packet 1402): choosing one asks for a number in
 * that range. An empty answer picks one at random; in quick-pick mode (1) the prompt comes filled
 * with a random one.
 */
public class LottoScreen extends BaseScreen implements CommandHandler {

    /**
     * Set when the player let the screen pick a number; lottoCommand clears it.
     */
    public static boolean quickPick;
    /**
     * Mirrors the mode of the lotto screen built last (true for quick pick).
     */
    public static boolean autoMode;
    /**
     * True when a range update reloads the showing screen, so its pick is kept.
     */
    public static boolean fromList;
    /**
     * Set by packet 1404 on the lotto screen: the next round result is not shown over it.
     */
    public static boolean ignoreNext;
    private static Vector ranges = new Vector();
    private static Vector numbers = new Vector();
    private static Random random = new Random();
    private boolean result;
    private byte mode;
    private Menu menu;
    private Option range;
    private Button selectCommand;
    private Button buyCommand;
    private Button backCommand;

    public LottoScreen(boolean result) {
        super(true);
        this.title = "LOTTO";
        this.result = result;
        this.caption = Messages.get(472);
        this.selectCommand = new Button(1, Messages.get(300), this);
        this.buyCommand = new Button(2, Messages.get(241), this);
        this.backCommand = new Button(3, Messages.get(50), this);
        this.rightCommand = this.backCommand;
        // A result screen gets no select command, so its rows cannot be chosen.
        this.menu = this.addList(result ? null : this.selectCommand);
        this.fill();
    }

    private void fill() {
        if (this.result) {
            this.menu.setItems(numbers, true);
            return;
        }
        Vector open = new Vector();
        for (int i = 0; i < ranges.size(); ++i) {
            // Disabled ranges are left out of the list.
            if (((Option) ranges.elementAt(i)).enabled) {
                open.addElement(ranges.elementAt(i));
            }
        }
        // The selection is reset unless a range update is reloading the showing screen.
        this.menu.setItems(open, !fromList);
    }

    public void setMode(byte mode) {
        this.mode = mode;
        // This static is kept in step with the mode of the newest screen.
        LottoScreen.autoMode = mode == 1;
        this.fill();
    }

    public void setRound(int round) {
        this.caption = Messages.get(472) + " " + round;
    }

    /**
     * The ranges on sale (packet 1402).
     */
    public static void load(Vector options) {
        // This only replaces the stored list. A showing screen is not refilled here.
        LottoScreen.ranges = options;
    }

    /**
     * The numbers drawn (packet 1401); a showing result screen lists them at once.
     */
    public static void setNumbers(Vector drawn) {
        LottoScreen.numbers = drawn;
        BaseScreen screen = AppSession.getCurrentScreen();
        // Only a result screen relists at once. A range screen keeps its current list.
        if (screen instanceof LottoScreen && ((LottoScreen) screen).result) {
            ((LottoScreen) screen).fill();
        }
    }

    /**
     * The answer to a purchase (packet 1403): the text, and on success the price is taken from
     * the player's money.
     */
    public static void show(boolean ok, int amount, String text) {
        Dialog.show(text, true);
        // Without a selected player item, the dialog is shown but no money is taken.
        if (ok && AppController.selectedItem != null) {
            AppController.selectedItem.addMoney(-amount);
        }
    }

    private int randomIn(Option option) {
        // Both ends are inclusive. For example, from 10 to 19 gives size 10 and a result between
        // 10 and 19.
        return option.from + Math.abs(random.nextInt()) % (option.to - option.from + 1);
    }

    public void onCommand(Object o) {
        Object button = ((Object[]) o)[0];
        if (button == this.selectCommand) {
            this.range = (Option) this.menu.getSelected();
            // With nothing selected, no prompt opens.
            if (this.range == null) {
                return;
            }
            InputDialog dialog = Dialog.show(this.range.toString(), this.buyCommand, Button.okButton, 1);
            // In quick-pick mode the prompt is filled with a random number. The player can still
            // change it.
            if (this.mode == 1) {
                dialog.input.setText(String.valueOf(this.randomIn(this.range)));
            }
        } else if (button == this.buyCommand) {
            // This relies on the active dialog being the input prompt opened by the select
            // command.
            String text = ((InputDialog) BaseScreen.activeDialog).input.getText().trim();
            int number;
            try {
                // An empty answer picks a random number in the range and marks quickPick.
                if (text.length() == 0) {
                    number = this.randomIn(this.range);
                    LottoScreen.quickPick = true;
                } else {
                    number = Integer.parseInt(text);
                }
            } catch (Exception e) {
                return;
            }
            // A number outside the range leaves the prompt open.
            if (number < this.range.from || number > this.range.to) {
                return;
            }
            // The prompt is closed before the waiting dialog replaces it.
            this.dismissActiveDialog();
            Dialog.showWaiting(true);
            Actions.buyLotto(number);
        } else if (button == this.backCommand) {
            this.navigateTo(null);
        } else {
            // Other buttons go to the base screen.
            super.onCommand(o);
        }
    }
}
