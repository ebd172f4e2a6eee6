/**
 * The menu screens: type 0 is the main menu grid, 1 the game grid, 2 the help list. Every item
 * fires its own Button, which AppController handles.
 */
public class SessionScreen extends BaseScreen implements CommandHandler {

    /**
     * 3 once the main menu has been shown, and still while the lists opened from it show (they
     * take their refreshed lists only then); AppController sets 0 while it builds the other types.
     */
    public static int mode = 1;
    public int type;
    private LayoutGroup grid;
    private Button backCommand;

    public SessionScreen(int type) {
        super(true);
        this.type = type;
        this.title = type == 0 ? "MAINMENU" : type == 1 ? "GAMELIST" : "HELP";
        // The grid fills the screen between the top and bottom margins, and scrolls and wraps when
        // the items overflow.
        this.grid = new LayoutGroup(0, Layout.topMargin, AppSession.width, AppSession.height - Layout.topMargin - Layout.bottomMargin);
        this.grid.scrollable = true;
        this.grid.wrap = true;
        if (type == 2) {
            this.caption = Messages.get(330);
            Button[] commands = new Button[]{AppController.guideCommand, AppController.lottoCommand,
                    AppController.homepageCommand, AppController.termsCommand};
            for (int i = 0; i < commands.length; ++i) {
                TextPanel row = new TextPanel(commands[i].label, Resources.font);
                // The focused row shows in the focus font.
                row.fontSelected = Layout.selectedFont;
                row.setText(commands[i].label);
                row.middleButton = commands[i];
                this.grid.addChild(row, false);
            }
            this.grid.arrange(1);
        } else {
            MenuItem[] items = type == 0 ? AppController.mainMenu : AppController.dynamicMenu;
            if (type == 0) {
                if (AppController.selectedItem != null) {
                    this.caption = AppController.selectedItem.name;
                }
            } else {
                this.caption = Messages.get(135);
            }
            for (int i = 0; items != null && i < items.length; ++i) {
                // Unknown game codes leave null entries in the game menu.
                if (items[i] != null) {
                    this.grid.addChild(items[i], false);
                }
            }
            this.grid.arrange(0);
            // MenuItem draws its badges only under a group whose layoutMode is 0, i.e. in the
            // main menu; the game grid must not show them.
            if (type != 0) {
                this.grid.layoutMode = 1;
            }
        }
        this.addToPanel(this.grid);
        // An empty menu leaves nothing to focus; the check keeps getChild(0) off an empty group.
        if (this.grid.childCount() > 0) {
            this.grid.getChild(0).requestFocus();
        }
        // The main menu has no Back: its right command is the update command, and every other type
        // gets its own Back button.
        if (type == 0) {
            this.rightCommand = AppController.updateCommand;
        } else {
            this.backCommand = new Button(1, Messages.get(50), this);
            this.rightCommand = this.backCommand;
        }
    }

    /**
     * ConversationScreen's name for onKeyEvent.
     */
    public void go(int keyCode) {
        this.onKeyEvent(keyCode);
    }

    public void handleKey(int keyCode, boolean push) {
        // The menu items are shared by every instance; a screen shown again takes them back.
        for (int i = 0; i < this.grid.childCount(); ++i) {
            this.grid.getChild(i).parent = this.grid;
        }
        super.handleKey(keyCode, push);
        if (this.type == 0) {
            // Set only after super.handleKey has shown the screen, and only by the main menu.
            SessionScreen.mode = 3;
        }
    }

    /**
     * Back from the game grid or help goes to the main menu: the stacked one when it is on top,
     * else a new one.
     */
    public void onCommand(Object o) {
        if (((Object[]) o)[0] == this.backCommand) {
            // empty() is checked first, because peek throws on an empty Stack.
            if (!BaseScreen.screenStack.empty() && BaseScreen.screenStack.peek() instanceof SessionScreen) {
                this.navigateTo(null);
            } else {
                new SessionScreen(0).onKeyEvent(-1);
            }
            return;
        }
        super.onCommand(o);
    }
}
