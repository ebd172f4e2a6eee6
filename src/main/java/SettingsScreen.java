/*
 * Shows a settings screen with a vibrate slider and a language choice, reading and writing them
 * through Message storage and the shared settingValues array. The slider reports into
 * settingValues[1]. Save writes that value, rebuilds app state and leaves, while cancel restores
 * the stored value. Picking a language stores it at once, switches Messages.language and relabels
 * the screen. onHide releases the icons the constructor loaded.
 */
import java.util.Vector;

public final class SettingsScreen extends BaseScreen implements CommandHandler {

    /**
     * Filled by the static block from storage: index 0 is sound, 1 is vibrate and 2 is lang, each
     * left at 0 when its key is missing.
     */
    public static int[] settingValues;
    private VibrateSlider vibrateSlider;
    private Button langViCommand;
    private Button langEnCommand;
    private Button langMenuCommand;
    private Button saveAndExitCommand;
    private Button cancelCommand;
    private Button optionsCommand;
    private OptionLabel langLabel;
    private TextPanel headerLabel;

    public SettingsScreen() {
        super(true);
        this.langViCommand = new Button(Messages.get(384), this);
        this.langEnCommand = new Button(Messages.get(101), this);
        this.langMenuCommand = new Button(Messages.get(300), this);
        this.saveAndExitCommand = new Button(Messages.get(241), this);
        this.cancelCommand = new Button(Messages.get(50), this);
        this.optionsCommand = new Button(Messages.get(197), this);
        // Shows the current language and opens the language menu through langMenuCommand.
        this.langLabel = new OptionLabel(this.langMenuCommand, Resources.font);
        this.headerLabel = new TextPanel(Messages.get(383));
        Resources.load();
        this.caption = Messages.get(329);
        this.title = "SETTING";
        this.leftCommand = AppController.supportCommand;
        this.rightCommand = this.saveAndExitCommand;
        // The slider's icons come from loader entries 8 and 9, read after init with the stored
        // keys.
        ResourceLoader.init(Resources.storageKeys);
        Resources.vibrateIcon = ResourceLoader.read(8);
        Resources.soundIcon = ResourceLoader.read(9);

        // Rows sit one bar height apart: the header at 2, the slider at 3 and the language label
        // at 4 bar heights.
        this.headerLabel.setBounds(10, Layout.barHeight << 1, this.mainPanel.width - 2 * this.mainPanel.pad - 20, Layout.barHeight);

        this.vibrateSlider = new VibrateSlider(20, Layout.barHeight * 3, this.mainPanel.width - 40);
        this.vibrateSlider.value = SettingsScreen.settingValues[1];
        this.vibrateSlider.listener = this;

        this.mainPanel.addChild(this.headerLabel, false);
        this.mainPanel.addChild(this.vibrateSlider, false);
        this.vibrateSlider.requestFocus();

        this.langLabel.setBounds(10, Layout.barHeight << 2, this.mainPanel.width - 2 * this.mainPanel.pad - 35, Layout.barHeight);

        this.mainPanel.addChild(this.langLabel, false);

        // The stored string picks which command gets the check icon. With none stored, the current
        // text of message 383 decides, and "Vibrate" selects the En command.
        final String lang = Message.readString("lang");
        if (lang == null) {
            if (Messages.get(383).equals("Vibrate")) {
                this.langLabel.setText(Messages.get(178) + ": " + this.langEnCommand.label);
                this.langEnCommand.icon = new Icon(Resources.iconSet[0], 1);
                this.langViCommand.icon = null;
            } else {
                this.langLabel.setText(Messages.get(178) + ": " + this.langViCommand.label);
                this.langViCommand.icon = new Icon(Resources.iconSet[0], 1);
                this.langEnCommand.icon = null;
            }
        } else if ("L_VI".equals(lang)) {
            this.langLabel.setText(Messages.get(178) + ": " + this.langViCommand.label);
            this.langViCommand.icon = new Icon(Resources.iconSet[0], 1);
            this.langEnCommand.icon = null;
        } else {
            this.langLabel.setText(Messages.get(178) + ": " + this.langEnCommand.label);
            this.langEnCommand.icon = new Icon(Resources.iconSet[0], 1);
            this.langViCommand.icon = null;
        }
    }

    public final void onCommand(final Object o) {
        final Button button;
        // Element 0 of the args array is the Button that fired. The slider is handled in the last
        // branch.
        if ((button = (Button) ((Object[]) o)[0]) == this.langViCommand || button == this.langEnCommand) {
            // Vi maps to language 0 and En to 1. Labels are re-read after the switch so they show
            // in the new language, and only the chosen command keeps the icon.
            Messages.language = ((button == this.langViCommand) ? ((byte) 0) : 1);
            Message.writeString("lang", (button == this.langViCommand) ? "L_VI" : "L_EN");
            this.langEnCommand.icon = null;
            this.langViCommand.icon = null;
            this.langViCommand.label = Messages.get(384);
            this.langEnCommand.label = Messages.get(101);
            this.langLabel.setText(Messages.get(178) + ": " + ((button == this.langViCommand) ? this.langViCommand.label : this.langEnCommand.label));
            if (button == this.langViCommand) {
                this.langViCommand.icon = new Icon(Resources.iconSet[0], 1);
            } else {
                this.langEnCommand.icon = new Icon(Resources.iconSet[0], 1);
            }
            this.langMenuCommand.label = Messages.get(300);
            this.headerLabel.setText(Messages.get(383));
            // leftCommand is AppController.supportCommand, so this relabels that object wherever
            // it is used.
            this.leftCommand.label = Messages.get(49);
            this.caption = Messages.get(329);
        } else if (button == this.langMenuCommand) {
            final Vector<Button> vector;
            (vector = new Vector<Button>()).addElement(this.langViCommand);
            vector.addElement(this.langEnCommand);
            this.showMenu(vector, 2);
        } else if (button == this.saveAndExitCommand) {
            // Save persists the slider value, then rebuilds app state and caches. It then pops the
            // top back-stack screen and shows it, and navigateTo(null) pops and shows the next
            // one. Two stack entries are therefore consumed before openStart runs.
            Message.writeInt("vibrate", SettingsScreen.settingValues[1]);
            AppController.refreshCommands();
            AppController.initMainMenu();
            AppController.loadLanguage();
            Cache.clear();
            Actions.reset();
            ((BaseScreen) BaseScreen.screenStack.pop()).onKeyEvent(-1);
            this.navigateTo(null);
            AppController.openStart();
        } else if (button == this.cancelCommand) {
            // The slider's unsaved value gives way to the stored one.
            final Integer saved = Message.readInt("vibrate");
            // A missing stored value resets the setting to 0.
            SettingsScreen.settingValues[1] = saved == null ? 0 : saved;
            this.navigateTo(null);
        } else if (button == this.optionsCommand) {
            final Vector<Button> vector2;
            (vector2 = new Vector<Button>()).addElement(this.saveAndExitCommand);
            vector2.addElement(AppController.supportCommand);
            vector2.addElement(this.cancelCommand);
            this.showMenu(vector2, 0);
        } else {
            // Any other sender is taken to be the slider, passed as element 1, whose value becomes
            // the unsaved setting.
            SettingsScreen.settingValues[1] = ((VibrateSlider) ((Object[]) o)[1]).value;
        }
    }

    /**
     * Drops the icon references set for this screen. A new SettingsScreen reads the two slider
     * icons again.
     */
    public final void onHide() {
        super.onHide();
        Resources.vibrateIcon = null;
        Resources.soundIcon = null;
        Resources.iconSet = null;
    }

    static {
        // Runs once on first use of the class. Keys missing from storage leave their entries at 0.
        SettingsScreen.settingValues = new int[3];
        final Integer vibrate = Message.readInt("vibrate");
        final Integer sound = Message.readInt("sound");
        final Integer lang = Message.readInt("lang");
        if (vibrate != null) {
            SettingsScreen.settingValues[1] = vibrate;
        }
        if (sound != null) {
            SettingsScreen.settingValues[0] = sound;
        }
        if (lang != null) {
            SettingsScreen.settingValues[2] = lang;
        }
    }
}
