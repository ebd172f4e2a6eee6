/**
 * The first screen: the login, the remember-me switch and the account and support commands of
 * AppController. The nick and password are asked for once the connection is up.
 */
public final class StartScreen extends BaseScreen {

    private TextPanel rememberRow;
    private final Button rememberCommand;

    public StartScreen() {
        super(true);
        this.title = "LOGIN";
        this.caption = AppController.getAppName();
        // Must run before open: showRemember reads Resources.iconSet[0], which load creates.
        Resources.load();
        this.leftCommand = AppController.loginCommand;
        this.rightCommand = AppController.updateCommand;
        this.rememberCommand = new Button(34, Messages.get(300), this);
    }

    /**
     * Builds the rows, one command each, with the login focused.
     */
    public void open() {
        // Clears the old rows, so calling open again does not stack a second set.
        this.mainPanel.removeAll();
        Button[] commands = {
            AppController.loginCommand, this.rememberCommand, AppController.accountCommand,
            AppController.guideCommand, AppController.homepageCommand, AppController.termsCommand,
            AppController.supportCommand
        };
        int y = Layout.titleHeight + Layout.margin;
        // A row is one font line plus padding above and below, so a 12-pixel font with padding 2
        // gives a 16-pixel row.
        int h = Resources.font.getHeight() + 2 * Layout.padding;
        for (int i = 0; i < commands.length; i++) {
            TextPanel row = new TextPanel(commands[i].label, Resources.font);
            row.fontSelected = Layout.selectedFont;
            row.middleButton = commands[i];
            row.setBounds(Layout.margin, y, AppSession.screenWidth - 2 * Layout.margin, h);
            if (commands[i] == this.rememberCommand) {
                this.rememberRow = row;
                // Needs the row's bounds, so it comes after setBounds.
                this.showRemember();
            }
            this.mainPanel.addChild(row, false);
            y += h + Layout.margin;
        }
        // The login is first in commands, so child 0 is its row.
        this.mainPanel.getChild(0).requestFocus();
    }

    /**
     * Makes this the current screen; true slides it in from the right.
     */
    public void show(boolean slide) {
        this.handleKey(slide ? 1 : 0, false);
    }

    private void showRemember() {
        // The bounds are saved before setText and restored after it, so the row stays in its slot
        // whatever setText does to them.
        int x = this.rememberRow.x;
        int y = this.rememberRow.y;
        int w = this.rememberRow.width;
        int h = this.rememberRow.height;
        // The check icon shows only while remember-me is on.
        this.rememberRow.icon = AppController.rememberLogin ? new Icon(Resources.iconSet[0], 1) : null;
        this.rememberRow.setText(Messages.get(128) + " " + Messages.get(165));
        this.rememberRow.setBounds(x, y, w, h);
    }

    public void onCommand(Object o) {
        if (((Object[]) o)[0] == this.rememberCommand) {
            // Only the flag and the row change here; nothing is stored.
            AppController.rememberLogin = !AppController.rememberLogin;
            this.showRemember();
            return;
        }
        super.onCommand(o);
    }

    /**
     * The nick and password form, filled with the saved ones.
     */
    static InputDialog askAccount(String title, Button ok) {
        InputDialog form = Dialog.showForm(title, new String[]{Messages.get(128), Messages.get(165)},
                new int[]{0, 2}, ok, Button.okButton);
        // Without saved values the fields are left as the form made them.
        if (UserSession.nick != null) {
            form.fields[0].setText(UserSession.nick);
        }
        if (UserSession.password != null) {
            form.fields[1].setText(UserSession.password);
        }
        return form;
    }

    /**
     * Takes the nick and password of the open form into UserSession and closes it. An empty nick
     * keeps the form open with a message and answers false.
     */
    static boolean takeAccount() {
        // Precondition: the active dialog is the form from askAccount.
        InputDialog form = (InputDialog) BaseScreen.activeDialog;
        // Only the nick is trimmed; spaces in the password are kept.
        String nick = form.getValue(0).trim();
        if (nick.length() == 0) {
            Dialog.show(Messages.get(282), false);
            return false;
        }
        UserSession.nick = nick;
        UserSession.password = form.getValue(1);
        UserSession.smsSuffix = nick;
        form.close();
        return true;
    }
}
