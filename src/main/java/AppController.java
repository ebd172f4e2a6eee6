/*
 * The app-wide controller of a mobile game-portal client. It keeps static state that the other
 * screens read and write: the selected item, the menus, the table-setup mode and the
 * pending-action code. It builds numbered Buttons whose ids come back into onCommand, where a
 * switch opens a screen, a dialog or a network action. Static helpers called from elsewhere show
 * lists, profiles, lotto views, SMS dialogs and the camera. The constructor must run before
 * refreshCommands, initMainMenu or buildMenu, because those read the static Button fields it
 * fills. The camera flow runs startCamera, then commandAction, then run on a separate thread, and
 * ends in closeCamera.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class AppController extends BaseScreen implements CommandHandler, Runnable, CommandListener
{
	
	///////////////// CAC BIEN MAN HINH //////////////////	
	public static byte listMode;
	/**
	 * When set, updateItemValue casts it to TableScreen and searches its seats. It is a separate
	 * reference from AppSession.currentScreen().
	 */
	public static BaseScreen currentScreen;
	/**
	 * The id of this item drives several navigations (cases 12, 47 and 54) and the profile mode in
	 * showProfile. exitApp and resetSession set it back to null.
	 */
	public static ListItem selectedItem;

	/**
	 * Opened in the platform browser by button 35. termsUrl is opened by button 36.
	 */
	public static String homeUrl = "http://game-portal.example/";
	private static String termsUrl = "http://game-portal.example/dieu-khoan.html";
	/**
	 * incrementLoad adds one on each call, whatever amount it is given, and resetLoad sets it back
	 * to zero.
	 */
	public static int loadCounter = 0;
	public static boolean rememberLogin;
	/**
	 * Cache for getHotline. It is filled lazily from the stored setting or the JAD property, and
	 * replaced by callHotline whenever that is given a number.
	 */
	private static String hotline;
	/**
	 * Registered as the command listener of the camera Form in startCamera, so camera commands
	 * reach commandAction. exitApp clears it.
	 */
	public static AppController instance;

	/**
	 * Each Button id below is a case label in onCommand. The labels are message indices, and
	 * refreshCommands reloads them after a language change.
	 */
	private static Button messageCommand;
	private static Button rankingCommand;
	private static Button profileCommand;
	private static Button refreshCommand;
	private static Button gamesCommand;
	private static Button resetCommand;
	private static Button helpCommand;
	private static Button settingCommand;
	private static Button friendCommand;
	private static Button game16Command;
	private static Button game3Command;
	private static Button spareGameCommand;
	private static Button game13Command;
	private static Button game2Command;
	private static Button game11Command;
	private static Button game8Command;
	private static Button game5Command;
	private static Button game20Command;
	private static Button game9Command;
	private static Button game1Command;
	private static Button game12Command;
	private static Button otherGamesCommand;
	private static Button game4Command;
	private static Button game18Command;
	private static Button game17Command;
	private static Button game6Command;
	private static Button reportCommand;
	private static Button detailCommand;
	public static Button loginCommand;
	public static Button myInfoCommand;
	public static Button accountCommand;
	public static Button supportCommand;
	public static Button lottoCommand;
	private static Button clearDataCommand;
	public static Button homepageCommand;
	public static Button termsCommand;
	public static Button guideCommand;
	private static Button smsSendCommand;
	public static Button smsCommand;
	private static Button reportSendCommand;
	public static Button chatRefreshCommand;
	private static Button codeSubmitCommand;
	private static Button noticeOkCommand;
	public static Button connectCommand;
	public static Button joinCommand;
	public static Button updateCommand;
	
	/**
	 * Rebuilt by refreshCommands. Each entry pairs a game code with the same label that
	 * getMenuLabel returns for that code.
	 */
	public static MenuOption[] menuOptions;
	/**
	 * The game codes taken from the vector last passed to buildMenu, in the same order.
	 */
	private static byte[] menuCodes;
	/**
	 * Holds the vector last passed to buildMenu. Case 14 replaces it with an empty Vector before
	 * requesting the game list.
	 */
	private static Vector pendingList;
	/**
	 * Nine fixed entries built by initMainMenu. Each entry's Button, not its first number, decides
	 * which onCommand case runs.
	 */
	public static MenuItem[] mainMenu;
	/**
	 * Built by buildMenu: one entry per received game code plus a final "other games" entry.
	 */
	public static MenuItem[] dynamicMenu;
	public static boolean sessionReady = false;
	/**
	 * Progress code of the table-setup flow. Case 201 sets 0, case 200 sets 1, case 205 sets 2 and
	 * case 203 sets 3. returnFromPage checks for 4 and 5.
	 */
	public static int pendingAction = 0;
	/**
	 * These three are filled from the join-by-number dialog in case 205, only after both numeric
	 * fields have parsed as bytes.
	 */
	public static byte transferType;
	public static byte transferChannel;
	public static String transferNote = "";
	/**
	 * The game code last passed to showForm. Cases 43 and 200 to 205 use it to choose the game
	 * type for connect, join and create.
	 */
	private byte pageMode;
	/**
	 * The InputDialog opened by case 202 or 203, or read back from the active dialog in cases 204
	 * and 205. getDialog exposes it to code in the same package.
	 */
	private InputDialog dialog;
	/**
	 * Built once, on the first showForm call. Later calls only reset its six row texts.
	 */
	private Dialog formScreen;
	/**
	 * Appended after a newline to every SMS that sendSms sends. showSmsInput replaces it only when
	 * given a non-null prefix.
	 */
	private static String smsPrefix;
	/**
	 * When 1, button 55 sends the SMS directly. showSmsInput sets it to 0, so button 55 opens the
	 * contact list instead.
	 */
	public static int menuMode = 0;
	/**
	 * Camera state. startCamera creates these and closeCamera clears all of them. snapCommand is
	 * set to null after its first press, so each camera session allows one snapshot.
	 */
	private static VideoControl videoControl;
	private static Player cameraPlayer;
	private static Command closeCameraCommand;
	private static Command snapCommand;
	private static CommandHandler snapshotListener;
	
	public static void goBack()
	{
		AppSession.app.back();
	}
	
	/**
	 * Shutdown order: the running flag drops first, the network transfer is closed, the MIDlet is
	 * destroyed, and then the static references are released. After this call, helpers that read
	 * AppSession.app cannot work.
	 */
	public static void exitApp()
	{
		AppSession.running = false;
		if(Actions.transfer != null)
		{
			Actions.transfer.close();
		}
		if(AppSession.app != null)
		{
			AppSession.app.midlet.notifyDestroyed();
		}
		instance = null;
		selectedItem = null;
		AppSession.app = null;
		
	}
	
	public static void pauseSound()
	{
		// restoreSound undoes this flag. It also calls back(), so button -1 and closeCamera both
		// return to the previous screen.
		AppSession.paused = true;
	}
	
	private static void restoreSound()
	{
		AppSession.paused = false;
		AppSession.app.back();
	}
	
	public static void openMainScreen()
	{
		// Called after a full reset in case 15 to rebuild the start screen.
		StartScreen start = new StartScreen();
		start.open();
		start.show(true);
	}
	
	public static void showOtherGames(Vector vector)
	{
		OtherGamesScreen screen = new OtherGamesScreen(vector);
		screen.handleKey(1, true);
	}
	
	/**
	 * Each Button is built with this controller as its handler, and its id selects the onCommand
	 * case. The game buttons all share message 300 as their label. The constructor writes static
	 * fields, so building a second controller replaces every shared Button.
	 */
	public AppController() {
		///////////////// CAC COMMAND //////////////////	
		updateCommand = new Button(100, Messages.get(109), this);
		game3Command = new Button(1, Messages.get(300), this);
		spareGameCommand = new Button(2, Messages.get(300), this);
		game2Command = new Button(3, Messages.get(300), this);
		game11Command = new Button(4, Messages.get(300), this);
		game17Command = new Button(21, Messages.get(300), this);
		game8Command = new Button(5, Messages.get(300), this);
		game5Command = new Button(6, Messages.get(300), this);
		game20Command = new Button(63, Messages.get(300), this);
		game9Command = new Button(7, Messages.get(300), this);
		game1Command = new Button(8, Messages.get(300), this);
		game12Command = new Button(108, Messages.get(300), this);
		game13Command = new Button(109, Messages.get(300), this);
		otherGamesCommand = new Button(9, Messages.get(300), this);
		game4Command = new Button(60, Messages.get(300), this);
		game18Command = new Button(61, Messages.get(300), this);
		game16Command = new Button(62, Messages.get(300), this);
		game6Command = new Button(64, Messages.get(300), this);
		messageCommand = new Button(10, Messages.get(300), this);
		rankingCommand = new Button(11, Messages.get(300), this);
		profileCommand = new Button(12, Messages.get(300), this);
		refreshCommand = new Button(13, Messages.get(300), this);
		gamesCommand = new Button(14, Messages.get(300), this);
		resetCommand = new Button(15, Messages.get(300), this);
		helpCommand = new Button(16, Messages.get(300), this);
		settingCommand = new Button(17, Messages.get(300), this);
		friendCommand = new Button(18, Messages.get(300), this);
		loginCommand = new Button(32, Messages.get(30), this);
		supportCommand = new Button(33, Messages.get(49), this);
		clearDataCommand = new Button(133, Messages.get(241), this);
		homepageCommand = new Button(35, Messages.get(149), this);
		termsCommand = new Button(36, Messages.get(184), this);
		accountCommand = new Button(37, Messages.get(350), this);
		guideCommand = new Button(38, Messages.get(364), this);
		codeSubmitCommand = new Button(39, Messages.get(241), this);
		joinCommand = new Button(40, Messages.get(287), this);
		chatRefreshCommand = new Button(42, Messages.get(127), this);
		connectCommand = new Button(43, Messages.get(347), this);
		detailCommand = new Button(44, Messages.get(97), this);
		reportCommand = new Button(45, Messages.get(51), this);
		reportSendCommand = new Button(46, Messages.get(241), this);
		noticeOkCommand = new Button(47, Messages.get(241), this);
		new Button(49, Messages.get(50), this);
		lottoCommand = new Button(50, Messages.get(472), this);
		smsSendCommand = new Button(53, Messages.get(313), this);
		myInfoCommand = new Button(54, Messages.get(387), this);
		smsCommand = new Button(55, Messages.get(480), this);
		
	}
	
	
	public static String getAppName()
	{
		// The three JAD getters below read the MIDlet through AppSession.app, which must be set,
		// so they cannot run after exitApp.
		return AppSession.app.midlet.getAppProperty("MIDlet-Name");
	}
	
	public static String getAppVersion()
	{
		return AppSession.app.midlet.getAppProperty("MIDlet-Version");
	}
	
	public static String getAppVendor()
	{
		return AppSession.app.midlet.getAppProperty("MIDlet-Vendor");
	}
	
	/**
	 * Lookup order: the cached value, then the stored "Hotline" setting, then the JAD "Hotline"
	 * property. If all three are null, the cache stays null and the next call looks again.
	 */
	public static String getHotline()
	{
		if(hotline == null){
			hotline = Message.readSetting("Hotline");
			if(hotline == null){
				hotline = AppSession.app.midlet.getAppProperty("Hotline");
			}
		}
		return hotline;
	}
	
	/**
	 * Setup order matters: the session is created and started first, because the next lines read
	 * AppSession.app. The "Provider" JAD property is parsed as an int and throws if it is missing
	 * or not numeric. The version gets "Beta" appended, so "1.2" becomes "1.2Beta". Finally the
	 * login navigator opens at index 0.
	 */
	public static void launch(MIDlet midlet)
	{
		
		AppSession session = AppSession.create(midlet);
		session.start();
		Actions.provider = Integer.parseInt(AppSession.app.midlet.getAppProperty("Provider"));
		Build.version =  getAppVersion()+"Beta";
		Navigator navigator = new Navigator(new LoginLoader());
		navigator.open(0);
	}
	
	
	public static void loadLanguage()
	{
		// "L_VI" selects language 0 and "L_EN" selects 1. Any other value, including a missing
		// setting, falls back to 0 and stores "L_VI", so the next launch takes the first branch.
		String lang = Message.readSetting("lang");
		if("L_VI".equals(lang))
		{
			Messages.language = 0;
			return;
		}
		if("L_EN".equals(lang))
		{
			Messages.language = 1;
			return;
		}
		Messages.language = 0;
		Message.writeSetting("lang", "L_VI");
	}
	
	public static void vibrate()
	{
		// A zero in setting slot 1 turns vibration off. Otherwise the phone vibrates for a fixed
		// 500 ms, and the setting value is copied into app.vibrateDuration.
		if(SettingsScreen.settingValues[1] == 0)
		{
			return;
		}
		Display.getDisplay(AppSession.app.midlet).vibrate(500);
		AppSession.app.vibrateDuration = SettingsScreen.settingValues[1];
	}
	
	public static void refreshCommands()
	{
		// Call this after Messages.language changes so that the shared Buttons and the menuOptions
		// table show the new language.
		game3Command.label = Messages.get(300);
		spareGameCommand.label = Messages.get(300);
		game13Command.label = Messages.get(300);
		game2Command.label = Messages.get(300);
		game11Command.label = Messages.get(300);
		game8Command.label = Messages.get(300);
		game5Command.label = Messages.get(300);
		game9Command.label = Messages.get(300);
		game1Command.label = Messages.get(300);
		game12Command.label = Messages.get(300);
		otherGamesCommand.label = Messages.get(300);
		messageCommand.label = Messages.get(300);
		rankingCommand.label = Messages.get(300);
		profileCommand.label = Messages.get(300);
		refreshCommand.label = Messages.get(300);
		gamesCommand.label = Messages.get(300);
		resetCommand.label = Messages.get(300);
		helpCommand.label = Messages.get(300);
		settingCommand.label = Messages.get(300);
		friendCommand.label = Messages.get(300);
		game18Command.label = Messages.get(300);
		game4Command.label = Messages.get(300);
		game6Command.label = Messages.get(300);
		game16Command.label = Messages.get(300);
		game17Command.label = Messages.get(300);
		game20Command.label = Messages.get(300);
		loginCommand.label = Messages.get(30);
		supportCommand.label = Messages.get(49);
		clearDataCommand.label = Messages.get(241);
		homepageCommand.label = Messages.get(149);
		termsCommand.label = Messages.get(184);
		accountCommand.label = Messages.get(350);
		guideCommand.label = Messages.get(364);
		codeSubmitCommand.label = Messages.get(241);
		joinCommand.label = Messages.get(287);
		chatRefreshCommand.label = Messages.get(127);
		connectCommand.label = Messages.get(347);
		detailCommand.label = Messages.get(97);
		reportCommand.label = Messages.get(51);
		reportSendCommand.label = Messages.get(241);
		
		// Fifteen game entries. The code and label pairs here and in getMenuLabel must stay
		// matched.
		menuOptions = new MenuOption[] {
			new MenuOption(3, Messages.get(357)), 
			new MenuOption(4, Messages.get(554)),
			new MenuOption(13, Messages.get(254)),
			new MenuOption(11, Messages.get(20)),
			new MenuOption(17, Messages.get(600)),
			new MenuOption(2, Messages.get(398)),
			new MenuOption(1, Messages.get(38)),
			new MenuOption(12, Messages.get(356)),
			new MenuOption(20, Messages.get(65)),
			new MenuOption(5, Messages.get(58)),
			new MenuOption(8, Messages.get(351)),
			new MenuOption(9, Messages.get(59)),
			new MenuOption(18, Messages.get(564)),
			new MenuOption(16, Messages.get(603)), 
			new MenuOption(6, Messages.get(0))
		};
		
		lottoCommand.label = Messages.get(472);
		updateCommand.label = Messages.get(109);
	}
	
	
	
	public static void initMainMenu(){
		// Both the first number and the Button id are given explicitly. For example, gamesCommand
		// (id 14) is listed with 2, and a press runs case 14.
		mainMenu= new MenuItem[]{
			new MenuItem(2, Messages.get(135), gamesCommand),
			new MenuItem(3, Messages.get(330), helpCommand),
			new MenuItem(4, Messages.get(274), resetCommand),
			new MenuItem(5, Messages.get(44), refreshCommand),
			new MenuItem(8, Messages.get(108), rankingCommand),
			new MenuItem(1, Messages.get(198), messageCommand),
			new MenuItem(6, Messages.get(329), settingCommand),
			new MenuItem(7, Messages.get(270), friendCommand),
			new MenuItem(0, Messages.get(305), profileCommand)
		};
	}
	
	
	
	
	public static void showNotice(int type, String title, String body, String url,
			String imageUrl, String sms, String number, String message)
	{
		MatchScreen screen = new MatchScreen(type, title, body, url, imageUrl, sms, number, message);
		screen.show(true);
	}
		
	public static void showMoneyList(Vector vector, boolean b)
	{
		// If a MONEY screen is already showing, its items are replaced in place. Otherwise a new
		// OptionsScreen is opened.
		if("MONEY".equals(((BaseScreen) (AppSession.currentScreen())).title))
		{
			((OptionsScreen)AppSession.currentScreen()).setItems(vector, b);
			return;
		}
		OptionsScreen screen = new OptionsScreen();
		screen.setItems(vector, b);
		screen.handleKey(1, true);
	}
	
	public static void showProfile(GameInfo profile)
	{
		// On a PROFILE screen the data is swapped in place, and a null profile leaves the screen
		// unchanged.
		if("PROFILE".equals(((BaseScreen) (AppSession.currentScreen())).title))
		{
			ProfileForm profileScreen = (ProfileForm)AppSession.currentScreen();
			if(profile != null)
			{
				profileScreen.setProfile(profile);
			}
			return;
		}
		
		// The current screen is pushed so the profile can return to it. The mode byte is 0 when
		// profile.index equals the selected item's id and 1 otherwise. The second flag is the
		// negation of profile.joinable.
		BaseScreen.screenStack.push(AppSession.currentScreen());
		ProfileForm profileForm = new ProfileForm(
				profile.index == selectedItem.id ? (byte) 0 : (byte) 1,
						!profile.joinable);
		if(profile != null)
		{
			profileForm.setProfile(profile);
		}
		profileForm.onKeyEvent(1);
	}
	
	
	public static void updateProfile(int i, String as[], int j)
	{
		((BaseScreen) (AppSession.currentScreen())).hideMenu();
		// The menu is hidden first. The choice is forwarded only when the current screen is a
		// PROFILE form.
		if("PROFILE".equals(((BaseScreen) (AppSession.currentScreen())).title))
		{
			((ProfileForm)AppSession.currentScreen()).showChoice(i, as, j);
		}
	}
	
	
	private void showForm(byte mode)
	{
		// Stored so that the row handlers (ids 200 to 205) and connectCommand act on this game
		// code.
		pageMode = mode;
		if(formScreen == null)
		{
			formScreen = new Dialog();
			formScreen.margin = Layout.centerLayout;
			formScreen.showFrame = true;
			formScreen.visible = true;
			formScreen.rightButton = Button.okButton;
			// Screens wider than 128 use the shared dialog width. Narrower ones leave 10 pixels on
			// each side, so a 128-pixel screen gives 108.
			formScreen.width = AppSession.screenWidth > 128 ? AppSession.dialogWidth : AppSession.screenWidth - 20;
			TextPanel roomListItem;
			(roomListItem = new TextPanel()).setIcon(Resources.icons[1]);
			roomListItem.setText(Messages.get(447));
			// Row ids 200, 201, 203 and 202 route back into onCommand. The last two rows reuse the
			// shared connect and join buttons.
			roomListItem.middleButton = new Button(200, Messages.get(241), this);
			formScreen.addChild(roomListItem, false);
			TextPanel quickPlayItem;
			(quickPlayItem = new TextPanel()).setIcon(Resources.icons[0]);
			quickPlayItem.setText(Messages.get(448));
			quickPlayItem.middleButton = new Button(201, Messages.get(241), this);
			formScreen.addChild(quickPlayItem, false);
			TextPanel createItem;
			(createItem = new TextPanel()).setIcon(Resources.icons[5]);
			createItem.setText(Messages.get(61));
			createItem.middleButton = new Button(203, Messages.get(241), this);
			formScreen.addChild(createItem, false);
			TextPanel joinByNumberItem;
			(joinByNumberItem = new TextPanel()).setIcon(Resources.icons[2]);
			joinByNumberItem.setText(Messages.get(449));
			joinByNumberItem.middleButton = new Button(202, Messages.get(241), this);
			formScreen.addChild(joinByNumberItem, false);
			TextPanel connectItem;
			(connectItem = new TextPanel()).setIcon(Resources.icons[4]);
			connectItem.setText(Messages.get(450));
			connectItem.middleButton = connectCommand;
			formScreen.addChild(connectItem, false);
			TextPanel joinItem;
			(joinItem = new TextPanel()).setIcon(Resources.icons[3]);
			joinItem.setText(Messages.get(451));
			joinItem.middleButton = joinCommand;
			formScreen.addChild(joinItem, false);
			formScreen.setLayoutMode(1);
			// The height is clamped to the free area. For example, screenHeight 320 with margins
			// of 20 and 30 gives 260. Content of 300 with pad 2 and margin 4 wants 300 + (6 << 1)
			// = 312, so the clamp gives 260.
			int i = (AppSession.screenHeight - Layout.topMargin - Layout.bottomMargin) - 10;
			int j = formScreen.contentHeight + (formScreen.pad + formScreen.margin << 1);
			formScreen.height = j <= i ? j : i;
			// Starting one full height above the screen lets the dialog slide down to the vertical
			// centre.
			formScreen.y = -formScreen.height;
			formScreen.targetY = AppSession.screenHeight - formScreen.height >> 1;
			// x and targetX are both set to the horizontal centring offset. targetY holds the vertical
			// centre, and y starts one full dialog height above it.
			formScreen.targetX = formScreen.x = AppSession.screenWidth - formScreen.width >> 1;
			// The first row is focused so the keys start on it.
			formScreen.getChild(0).activate();
		} else
		{
			((TextPanel)formScreen.children[0]).text  = Messages.get(447);
			((TextPanel)formScreen.children[1]).text  = Messages.get(448);				
			((TextPanel)formScreen.children[2]).text  = Messages.get(61);
			((TextPanel)formScreen.children[3]).text  = Messages.get(449);
			((TextPanel)formScreen.children[4]).text  = Messages.get(450);
			((TextPanel)formScreen.children[5]).text  = Messages.get(451);
			
		}
		formScreen.show(true);
	}

	
	public final void onCommand(Object obj)
	{
		
		// LCDUI Commands (from the camera form) only go back. Every other caller must pass an
		// Object array whose first element is the pressed Button.
		if(obj instanceof Command)
		{
			AppSession.app.back();
			return;
		}
		Button button = (Button)((Object[])obj)[0];
		switch(button.id)
		{
		case -1: 
			restoreSound();
			return;

		// Each game button opens the table form with the code that buildMenu used to pick that
		// button. For example, code 3 gives game3Command (id 1), which gives showForm(3).
		case 1:
			showForm((byte) 3);
			return;

		case 3:
			showForm((byte) 2);
			return;

		case 4:
			showForm((byte) 11);
			return;

		case 5:
			showForm((byte) 8);
			return;

		case 6:
			showForm((byte) 5);
			return;

		case 7:
			showForm((byte) 9);
			return;

		case 8:
			showForm((byte) 1);
			return;

		case 9:
			Dialog.dismiss(true);
			Actions.requestList(3);
			return;

		case 10:
			// A new chat screen opens only when the MESSAGE screen is not already current.
			if(!"MESSAGE".equals(((BaseScreen) (AppSession.currentScreen())).title))
			{
				ChatScreen chatScreen = new ChatScreen();
				chatScreen.handleKey(1, true);
			}
			return;

		case 11:
			Dialog.dismiss(true);
			Actions.requestList(12);
			return;

		case 12:
			// Without a selected item, navigation goes to -1.
			if(selectedItem != null)
			{
				Dialog.dismiss(true);
				Actions.navigate(selectedItem.id);
				return;
			}
			Dialog.dismiss(true);
			Actions.navigate(-1);
			return;

		case 13:
			Dialog.dismiss(true);
			Actions.refresh();
			return;

		case 14:
			pendingList = new Vector();
			Dialog.dismiss(true);
			Actions.requestGames();
			return;

		case 15:
			Dialog.dismiss(true);
			// The order is: server reset, then resetSession clears the local state and the screen
			// stack, then the start screen is rebuilt.
			Actions.reset();
			resetSession();
			openMainScreen();
			return;

		case 16:
			// Mode 0 is in effect only while this screen handles its key event. It is then set to
			// 1 for later SessionScreen uses.
			SessionScreen.mode = 0;
			new SessionScreen(2).onKeyEvent(-1);
			SessionScreen.mode = 1;
			return;

		case 17:
		{
			// The current screen is pushed only when it is not the settings screen already, so
			// the settings screen never sits on the stack under itself.
			SettingsScreen screen;
			if(!"SETTING".equals(((BaseScreen) (AppSession.currentScreen())).title))
			{
				BaseScreen.screenStack.push(AppSession.currentScreen());
				screen = new SettingsScreen();
			} else
			{
				screen = (SettingsScreen)AppSession.currentScreen();
			}
			screen.handleKey(1, false);
			return;
		}

		case 18:
			Dialog.dismiss(true);
			Actions.openList(1);
			return;

		case 21:
			showForm((byte) 17);
			return;

		case 32: 
			// Both login handlers are installed before the readiness check, so they stay set on
			// the failure path too. When the connection is not ready, message 55 is shown and
			// onFailure runs. Otherwise the handler runs at once with a null argument.
			Actions.pendingHandler = new LoginAction(this);
			UserSession.loginHandler = new LoginCommand(this);
			if(!Actions.isReady())
			{
				Dialog.dismiss(Messages.get(55), false);
				Actions.onFailure();
				return;
			}
			Actions.pendingHandler.onCommand(null);
			return;

		case 33: 
			// The support dialog's confirm button is clearDataCommand (id 133), which deletes
			// record 0.
			Dialog.show(Messages.get(66), clearDataCommand, null, Button.okButton);
			return;

		case 35: 
			// When the platform cannot open the URL, the exception is dropped and nothing is
			// shown.
			try {
				AppSession.app.midlet.platformRequest(homeUrl);
			} catch (ConnectionNotFoundException e) {
				
			}
			return;

		case 36: 
			try {
				AppSession.app.midlet.platformRequest(termsUrl);
			} catch (ConnectionNotFoundException e) {
				
			}
			return;

		case 37:
			// Unlike login, the pending handler is cleared after it runs successfully here.
			Actions.pendingHandler = new RegisterAction(this);
			if(Actions.isReady())
			{
				Actions.pendingHandler.onCommand(null);
				Actions.pendingHandler = null;
				return;
			}
			Dialog.dismiss(Messages.get(55), false);
			Actions.onFailure();
			return;

		case 38:
		{
			String as[] = {
				Messages.get(211), Messages.get(14)
			};
			int ai[] = {
				0, 1
			};
			// The first field takes the code and the second the amount. The amount is limited to
			// three characters, and submitting goes to case 39.
			InputDialog codeDialog = Dialog.choice(Messages.get(364), as, ai, codeSubmitCommand, Button.okButton);
			codeDialog.fields[1].maxLength = 3;
			return;
		}

		case 39:
		{
			InputDialog codeDialog = (InputDialog)BaseScreen.activeDialog;
			String code = codeDialog.getValue(0);
			String amountText = codeDialog.getValue(1);
			// An empty code shows message 282 and leaves the dialog open.
			if(code.equals(""))
			{
				Dialog.show(Messages.get(282), false);
				return;
			}
			
			showDialogText();
			try
			{
				// A blank amount counts as 0, so code "AB12" with an empty amount confirms amount
				// 0. A non-numeric amount throws into the empty catch after showDialogText has
				// run, so no confirmation appears.
				int amount = Integer.parseInt(amountText.length() == 0 ? "0" : amountText );
				// The confirm button carries a RedeemCodeAction built from the parsed code and
				// amount, which performs the redeem.
				Button confirmButton = new Button(Messages.get(400), new RedeemCodeAction(this, code, amount));
				Dialog.show(Messages.get(211) + " " + code + ". " + Messages.get(14) + " " + amount, confirmButton, null, Button.okButton);
			}
			catch(Exception exception1) { }
			return;
		}

		case 40: 
			Actions.joinRoom(0);
			Dialog.dismiss(true);
			return;

		case 42: 
			Dialog.dismiss(true);
			Actions.refresh();
			ConversationScreen.skipReset = true;
			return;

		case 43: 
			// Connects using the game code stored by the last showForm call.
			Actions.connect(0, pageMode);
			Dialog.dismiss(true);
			return;

		case 44:
		{
			// Opens a full editor on the current screen's input bar.
			InputBar inputBar = AppSession.currentScreen().inputField;
			new InputEditor(inputBar).show(false);
			return;
		}

		case 45: 
			// The report text dialog submits to case 46.
			Dialog.show(Messages.get(152), reportSendCommand, Button.okButton, 0);
			return;

		case 46:
		{
			InputDialog reportDialog = (InputDialog)BaseScreen.activeDialog;
			String report = reportDialog.input.getText();
			// An empty report only calls showDialogText. A non-empty one is sent as message type 5
			// with the current screen's toString appended in parentheses, as "text(screen)".
			if("".equals(report))
			{
				((BaseScreen) (AppSession.currentScreen())).showDialogText();
			}  else
			{
				Actions.sendMessage(5, report+"("+AppSession.currentScreen().toString()+")");
				Dialog.show(Messages.get(352), true);
			}
			return;
		}

		case 47:
			Dialog.dismiss(true);
			// The OK of the showSmsConfirm dialog navigates to the selected item.
			Actions.navigate(selectedItem.id);
			return;

		case 49: 
			((BaseScreen) (AppSession.currentScreen())).setPopup(null);
			GameActions.showPendingMessage();
			return;

		case 50:
			LottoScreen.quickPick = false;
			Dialog.dismiss(true);
			Actions.sendRequest(1402);
			return;

		case 53:
			sendSms();
			return;

		case 54:
		{
			// The id is read before the dialog is dismissed, and then used for navigation.
			int l = selectedItem.id;
			Dialog.dismiss(true);
			Actions.navigate(l);
			return;
		}

		case 55: 
			// With menuMode 1 the SMS is sent at once. Otherwise showDialogText runs and the
			// contact list opens.
			if(menuMode == 1)
			{
				sendSms();
				return;
			}
			showDialogText();
			ContactListScreen screen2 = new ContactListScreen();
			screen2.handleKey(1, true);
			return;

		case 60: 
			showForm((byte) 4);
			return;

		case 61: 
			showForm((byte) 18);
			return;

		case 62: 
			showForm((byte) 16);
			return;

		case 63: 
			showForm((byte) 20);
			return;

		case 64: 
			showForm((byte) 6);
			return;

		case 100:
		{
			String question = Message.readValue("question");
			String link = Message.readValue("link");
			// When both a stored question and a link exist, the question dialog offers 101 (open
			// the link and exit) and 103 (exit).
			if(question != null && link != null)
			{
				Dialog.show(question, new Button(101, Messages.get(241), this), new Button(103, Messages.get(212), this), Button.okButton);
				return;
			}
			// traffic used so far, in kilobytes
			Dialog.show(Messages.get(423)
					+ (Actions.transfer == null ? 0 : Actions.transfer.sentBytes + Actions.transfer.receivedBytes >> 10)
					+ Messages.get(110), new Button(103, Messages.get(400), this), null, Button.okButton);
			return;
		}

		case 101:
		{
			String link = Message.readValue("link");
			try
			{
				// The app exits after opening the link, and also when the platform refuses with
				// SecurityException. If no handler is found, the app stays open.
				AppSession.app.midlet.platformRequest(link);
				exitApp();
			} catch(ConnectionNotFoundException e)
			{
			} catch(SecurityException e)
			{
				exitApp();
			}
			return;
		}

		case 103:
			exitApp();
			return;

		case 108:
			showForm((byte) 12);
			return;

		case 109:
			showForm((byte) 13);
			return;

		case 133:
			Dialog.dismiss(true);
			// Record 0 is deleted before the confirmation is shown.
			Message.deleteRecord(0);
			Dialog.show(Messages.get(281), true);
			return;

		case 139:
			((BaseScreen) (AppSession.currentScreen())).setPopup(null);
			return;

		// Room list (200) and quick play (201) both apply the stored game type. They differ only
		// in the pendingAction code they leave for later steps.
		case 200:
			Dialog.dismiss(true);
			Actions.setGameType(pageMode);
			pendingAction = 1;
			return;

		case 201:
			Dialog.dismiss(true);
			Actions.setGameType(pageMode);
			pendingAction = 0;
			return;

		case 202:
		{
			Button okButton = new Button(205, Messages.get(241), this);
			// Three fields with input modes 1, 1, 2 and maximum lengths 4, 4, 10. OK goes to case
			// 205.
			dialog = new InputDialog(Messages.get(449),
					new String[]{Messages.get(452), Messages.get(453), Messages.get(165)},
					new int[]{1, 1, 2}, new int[]{4, 4, 10}, okButton, Button.okButton);
			dialog.show(true);
			return;
		}

		case 203:
		{
			Button okButton = new Button(204, Messages.get(241), this);
			// Player count for the stored game type. It is 0 for codes that getLevelCount does not
			// know.
			byte levels = getLevelCount(pageMode);
			// The largest bet is a fifth of the money, capped at ten million. For example, money
			// 23,000 gives 4,600, and money 100,000,000,000 gives 10,000,000.
			String max = ArrayFiller.formatNumber(Math.min(selectedItem.getMoney() / 5L, 10000000L));
			dialog = new InputDialog(Messages.get(61),
					new String[]{
						Messages.get(164) + "(Max: " + max + ") ",
						Messages.get(296) + (levels > 2 ? "(2 -> " + levels + ")" : ""),
						Messages.get(268) + " "
					},
					new int[]{1, 1, 0}, okButton, Button.okButton);
			// The bet field starts at 1000 when money is at least 5000, and at 0 otherwise.
			if(selectedItem.getMoney() / 5L >= 1000L)
			{
				dialog.fields[0].setText("1000");
			} else
			{
				dialog.fields[0].setText("0");
			}
			// The players field starts at the maximum, and LevelListener gets that maximum as
			// well. The field is locked when the game allows 2 or fewer players.
			dialog.fields[1].setText(levels + "");
			dialog.fields[1].inputMode = 1;
			dialog.fields[1].listener = new LevelListener(this, levels);
			if(levels <= 2)
			{
				dialog.fields[1].setLocked(true);
			}
			dialog.show(true);
			pendingAction = 3;
			return;
		}

		case 204:
		{
			dialog = (InputDialog)BaseScreen.activeDialog;
			String amount = dialog.getValue(0);
			try
			{
				// If the bet does not parse, the exception is caught before the dismiss and the
				// dialog stays open. The player count is parsed as a byte only after the dismiss,
				// so a bad count closes the dialog without creating a table.
				int value = Integer.parseInt(amount);
				Dialog.dismiss(true);
				Actions.setGameType(pageMode);
				Actions.createTable(0, value, Byte.parseByte(dialog.getValue(1)), dialog.getValue(2).trim());
			}
			catch(Exception e) { }
			return;
		}

		case 205:
			dialog = (InputDialog)BaseScreen.activeDialog;
			// Both of the first two fields must be non-empty before anything happens. Both are
			// parsed before the screen is pushed and the dialog dismissed, so a value outside a
			// byte (the fields take four digits) leaves the dialog open and nothing changed.
			if(dialog.getValue(0) != null && !dialog.getValue(0).equals("")
					&& dialog.getValue(1) != null && !dialog.getValue(1).equals(""))
			{
				byte type, channel;
				try
				{
					type = Byte.parseByte(dialog.getValue(0));
					channel = Byte.parseByte(dialog.getValue(1));
				}
				catch(NumberFormatException e)
				{
					return;
				}
				// The current screen is pushed, as on the other pushes onto screenStack; leaving
				// the table compares its title.
				BaseScreen.screenStack.push(AppSession.currentScreen());
				Dialog.dismiss(Messages.get(172), false);
				Actions.setGameType(pageMode);
				pendingAction = 2;
				transferType = type;
				transferChannel = channel;
				transferNote = dialog.getValue(2);
			}
			return;

		case 1000:
			return;

		default:
			super.onCommand(obj);
			break;
		}
	}

	private static void sendSms()
	{
		// Reads the number from field 0 and the body from field 1 of the active dialog. An empty
		// number shows message 221 and sends nothing.
		InputDialog smsDialog = (InputDialog) BaseScreen.activeDialog;
		String phNumber = smsDialog.getValue(0);
		if(phNumber.equals(""))
		{
			Dialog.show(Messages.get(221), false);
			return;
		}
        String text = smsDialog.getValue(1) + '\n' + smsPrefix;
		
		MessageConnection msgConn = null;
		try
		{
			msgConn = (MessageConnection) Connector.open("sms://"+phNumber);
			TextMessage textMessage = (TextMessage) msgConn.
			newMessage(MessageConnection.TEXT_MESSAGE);
			textMessage.setAddress("sms://"+phNumber);
			textMessage.setPayloadText(text) ;
			msgConn.send(textMessage);
			Actions.recordSms(phNumber, text);
			Dialog.show(Messages.get(315), false);
		}catch(Exception e)
		{
			Dialog.showError("Kh\u00f4ng g\u1eedi \u0111\u01b0\u1ee3c tin nh\u1eafn", true);
		} finally{
			// The connection is closed whether or not sending succeeded, and close errors are
			// ignored.
			if (msgConn != null) {
		            try {
		                msgConn.close();
		            } catch (Exception ignored) {}
		        }
		}
	}

	/**
	 * Same as case 13 (dismiss, then refresh), for callers outside onCommand.
	 */
	public static void openPrimary(){
		Dialog.dismiss(true);
		Actions.refresh();
	}


	public static void openSecondary()
	{
		// Dismisses and resets the server side, but unlike case 15 it does not call resetSession.
		Dialog.dismiss(true);
		Actions.reset();
	}

	public static void openStart()
	{
		new SessionScreen(0).handleKey(1, false);
	}
	
	public static void resetSession()
	{
		// The transfer reference is dropped here without calling close, unlike exitApp.
		Actions.transfer = null;
		selectedItem = null;
		GameActions.gameStarted = false;
		GameActions.loginPending = false;
		sessionReady = false;
		// -1 marks "no lobby" and "no room" selected.
		LobbyState.selectedId = -1;
		RoomState.currentId = -1;
		if(!BaseScreen.screenStack.empty())
		{
			BaseScreen.screenStack.removeAllElements();
		}
		
		// The final step resets the Build state through a new instance.
		new Build().reset();
	}
	
	public static void incrementLoad(int amount)
	{
		loadCounter += 1;
	}
	
	public static void resetLoad()
	{
		loadCounter = 0;
	}
	
	public static void updateItemValue(int id, int value)
	{
		// With a table screen, the seats are scanned from last to first. Null seats, id -1 and
		// non-matching ids are skipped. For example, with seats [5, 9] and id 9, the scan starts
		// at index 1 and updates that seat.
		if(currentScreen != null)
		{
			TableScreen tableScreen = (TableScreen)currentScreen;
			int size = tableScreen.seats.size();
			while(--size >= 0)
			{
			    ListItem listitem;
				if((listitem = (ListItem) tableScreen.seats.elementAt(size)) == null || listitem.id == -1 || listitem.id != id)
				{
					continue;
				}
				listitem.setValue(value);
				// The selected item is updated as well only when it is the same id. The loop stops
				// at the first matching seat either way.
				if(selectedItem.id == id)
				{
					selectedItem.setValue(value);
					return;
				}
				break;
			}
			return;
		}
		// Without a table screen, the selected item gets the value whatever the id.
		selectedItem.setValue(value);
	}
	
	
	
	public static String getMenuLabel(byte type)
	{
		// Unknown codes give an empty label. Codes 7 and 13 both map to message 254.
		switch(type)
		{
     	
		default:
			return "";
        case 1: 
			return Messages.get(38);
		case 2:
			return Messages.get(398);
	    case 3: 
			return Messages.get(357);
		case 4: 
			return Messages.get(554);
		case 8:
			return Messages.get(351);
		case 6: 
			return Messages.get(0);
		case 5: 
			return Messages.get(58);
		case 9:
			return Messages.get(59);
		case 11: 
			return Messages.get(20);
		case 16: 
			return Messages.get(603);
		case 17: 
			return Messages.get(600);
		case 20: 
			return Messages.get(65);
		case 13: 
			return Messages.get(254);
		case 12: 
			return Messages.get(356);
		case 7: 
			return Messages.get(254);

		case 18:
			return Messages.get(564);
		}
	}

	public static void openPage(int id){
		Dialog.dismiss(true);
		Actions.navigate(id);
	}

	public static void returnFromPage(){
		// Code 4 opens session screen 0, and code 5 dismisses and refreshes. Anything else opens
		// session screen 1. The game type is then set to 0 on every path.
		if(pendingAction == 4){
			(new SessionScreen(0)).onKeyEvent(-1);
		}
		else {
		
			if(pendingAction == 5){
				Dialog.dismiss(true);
				Actions.refresh();
			}
			else {
			 (new SessionScreen(1)).onKeyEvent(-1);
		    }
		}
		Actions.setGameType(0);
	}
	
	public static void showMessages(Vector vector)
	{
		MatchScreen noticeScreen = new MatchScreen(vector);
		noticeScreen.show(false);
	}
	
	
	public static void showLottoResult(int i)
	{
		// The screen is built and configured before the ignoreNext check. When the flag is set, it
		// is cleared and this one result is dropped.
		LottoScreen lottoScreen = new LottoScreen(true);
		lottoScreen.setMode(LottoScreen.quickPick ? (byte) 1 : (byte) 0);
		lottoScreen.setRound(i);
		if(LottoScreen.ignoreNext)
		{
			LottoScreen.ignoreNext = false;
			return;
		}
		// On a LOTTO screen the new screen takes over through onKeyEvent(0). Elsewhere it opens
		// through handleKey.
		if("LOTTO".equals(((BaseScreen)(AppSession.currentScreen())).title))
		{
			lottoScreen.onKeyEvent(0);
			return;
		} else
		{
			lottoScreen.handleKey(0, true);
			return;
		}
	}
	
	public static void showLottoDraw(Vector data)
	{
		LottoScreen.setNumbers(data);
	}
	
	
	public static void showLottoUpdate(Vector vector)
	{
		LottoScreen lottoScreen;
		// The current LOTTO screen is reloaded in place when quickPick and autoMode are both false
		// or both true. Any other combination, or another screen, opens a new LottoScreen, with
		// fromList false.
		if("LOTTO".equals(((BaseScreen)(AppSession.currentScreen())).title) && 
				!LottoScreen.quickPick && !LottoScreen.autoMode)
		{
			LottoScreen.fromList = true;
			LottoScreen.load(vector);
			((LottoScreen)AppSession.currentScreen()).setMode(
					LottoScreen.quickPick ? (byte) 1 : (byte) 0);
		} else if("LOTTO".equals(((BaseScreen)(AppSession.currentScreen())).title) &&
				LottoScreen.quickPick && LottoScreen.autoMode)
		{
			LottoScreen.fromList = true;
			LottoScreen.load(vector);
			((LottoScreen)AppSession.currentScreen()).setMode(
					LottoScreen.quickPick ? (byte) 1 : (byte) 0);
		} else
		{	
				lottoScreen = new LottoScreen(false);
				LottoScreen.fromList = false;
				LottoScreen.load(vector);
				lottoScreen.setMode(
						LottoScreen.quickPick ? (byte) 1 : (byte) 0);
				lottoScreen.handleKey(1, true);
		}
	}
	
	
	public static void showItemList(Vector data, int selected)
	{
		// An empty list shows message 213 instead of opening a screen.
		if(data.size() <= 0)
		{
			Dialog.show(Messages.get(213), true);
			return;
		}
			if(( ((BaseScreen)(AppSession.currentScreen())).title)
					.equals("ITEMLISTSCREEN")){
				ItemListScreen screen = (ItemListScreen) AppSession.currentScreen();
				screen.showItems(selected, data);
			}
			else {
				// The new screen is shown before its items are set.
				ItemListScreen screen = new ItemListScreen(1);
				screen.handleKey(1, true);
				screen.showItems(selected,data);
			}
	}
	
	public static void showSmsConfirm(String text)
	{
		// Its OK button (id 47) navigates to the selected item.
		Dialog.show(text, noticeOkCommand, null, Button.okButton);
	}
	
	
	
	public static void showUserList(Vector vector, int i, int j)
	{
		if("USER_LIST_SCREEN".equals(((BaseScreen)(AppSession.currentScreen())).title))
		{
			if(!"USER_LIST_SCREEN".equals(((BaseScreen)(AppSession.currentScreen())).title))
			{
				return;
			}
			// Only items marked ready are kept. The list is re-shown in place with type 3, the
			// shared listMode and the screen's current index.
			int k = vector.size();
			Vector vector1 = new Vector();
			for(int l = 0; l < k; l++)
			{
		        ListItem listItem;
				if((listItem = (ListItem)vector.elementAt(l)).ready)
				{
					vector1.addElement(listItem);
				}
			}
			
			((UserListScreen)(AppSession.currentScreen())).screenType = 3;
			((UserListScreen)(AppSession.currentScreen())).show(listMode
					, ((UserListScreen)(AppSession.currentScreen())).index, vector1, false);
			return;
		}
		// Other screens are ignored unless the session mode is 3 or a room list, board list or
		// message screen is current. As a result, the LISTSCREEN branch below is reachable only in
		// mode 3.
		if(SessionScreen.mode != 3 && 
				!"ROOMLIST".equals(((BaseScreen) (AppSession.currentScreen())).title) && 
				!"BOARDLIST".equals(((BaseScreen) (AppSession.currentScreen())).title) &&
				!"MESSAGE".equals(((BaseScreen) (AppSession.currentScreen())).title))
		{
			return;
		} else
		{
			ConversationScreen screen;
			(screen = new ConversationScreen()).busy = false;
			// Mode 2 with title message 125 opens the conversation on the received vector.
			screen.open(2, vector, Messages.get(125));
			if("LISTSCREEN".equals(((BaseScreen) (AppSession.currentScreen())).title))
			{
				screen.onKeyEvent(0);
			} else
			{
				screen.handleKey(1, true);
			}
			return;
		}
	}
	
	public static void buildMenu(Vector vector)
	{
		pendingList = vector;
		// An empty vector only replaces pendingList and opens nothing. Each element must be a Byte
		// game code.
		if(!vector.isEmpty())
		{
			menuCodes = new byte[vector.size()];
			for(int i = 0; i < vector.size(); i++)
			{
				menuCodes[i] = ((Byte)vector.elementAt(i)).byteValue();
			}

			// One extra slot holds "other games" (id 9). Codes without a case leave their slot
			// null, so [3, 7, 1] gives [game3, null, game1, other].
			dynamicMenu = new MenuItem[menuCodes.length + 1];
			dynamicMenu[menuCodes.length] = new MenuItem(5, Messages.get(203), otherGamesCommand);
			for(int j = 0; j < menuCodes.length; j++)
			{
				switch(menuCodes[j])
				{
				case 1: 
					dynamicMenu[j] = new MenuItem(1, Messages.get(38), game1Command);
					break;

				case 2:
					dynamicMenu[j] = new MenuItem(7, Messages.get(398), game2Command);
					break;

				case 3:
					dynamicMenu[j] = new MenuItem(0, Messages.get(357), game3Command);
					break;

				case 4: 
					dynamicMenu[j] = new MenuItem(10, Messages.get(554), game4Command);
					break;

				case 8: 
					dynamicMenu[j] = new MenuItem(3, Messages.get(351), game8Command);
					break;

				case 6: 
					dynamicMenu[j] = new MenuItem(15, Messages.get(0), game6Command);
					break;

				case 5: 
					dynamicMenu[j] = new MenuItem(2, Messages.get(58), game5Command);
					break;

				case 9:
					dynamicMenu[j] = new MenuItem(4, Messages.get(59), game9Command);
					break;

				case 11: 
					dynamicMenu[j] = new MenuItem(6, Messages.get(20), game11Command);
					break;

				case 16:
					dynamicMenu[j] = new MenuItem(13, Messages.get(603), game16Command);
					break;

				case 17:
					dynamicMenu[j] = new MenuItem(11, Messages.get(600), game17Command);
					break;

				case 18: 
					dynamicMenu[j] = new MenuItem(12, Messages.get(564), game18Command);
					break;

				case 13:
					dynamicMenu[j] = new MenuItem(9, Messages.get(254), game13Command);
					break;

				case 12:
					dynamicMenu[j] = new MenuItem(8, Messages.get(356), game12Command);
					break;

				case 20: 
					dynamicMenu[j] = new MenuItem(14, Messages.get(65), game20Command);
					break;

				default:
					break;
			}
		}

			// Session mode 0 is set before the menu screen opens.
			SessionScreen.mode = 0;
			new SessionScreen(1).handleKey(0, true);
		}
	}


	public static void showSmsInput(String prefix, String amount) {
		((BaseScreen) (AppSession.currentScreen())).hideMenu();
		// A null prefix keeps the prefix from the previous call.
		if (prefix != null) {
			smsPrefix = prefix;
		}
		String as[] = new String[]{Messages.get(482), Messages.get(481)};
		int ai[] = new int[]{1, 0};
		// Mode 0 makes button 55 open the contact list rather than send, and its label is reset to
		// message 480.
		menuMode = 0;
		smsCommand.label = Messages.get(480);
		InputDialog screen;
		(screen = Dialog.choice(Messages.get(169), as, ai, smsCommand, Button.okButton)).fields[0].maxLength = 3;
		// Field 0 is limited to three characters, and ChoiceAction is attached to it as its
		// listener.
		screen.fields[0].listener = new ChoiceAction(screen);
	}
	
	
	public static void showSmsInputFor(String number)
	{
		String as[] = {
			Messages.get(482), Messages.get(481)
		};
		int ai[] = {
			1, 0
		};
		
		InputDialog screen;
		// Sends directly through button 53. The number is prefilled and focus moves to the message
		// field.
		screen = Dialog.choice(Messages.get(169), as, ai, 
				smsSendCommand, Button.okButton);
		screen.fields[0].setText(number);
		screen.fields[0].maxLength = 3;
		screen.fields[1].activate();
		
	}
	
	
	public static void callHotline(String s)
	{
		try
		{
			// A given number is dialled first, then stored as the "Hotline" setting and cached, so
			// later calls to getHotline return it. If dialling throws, nothing is stored.
			if(s != null)
			{
				AppSession.app.midlet.platformRequest("tel:"+s);
				Message.writeSetting("Hotline", s);
				hotline = s;
			}else {
				AppSession.app.midlet.platformRequest("tel:"+getHotline());
			}
		} catch(ConnectionNotFoundException ex) { }
	}
	
	
	public static void showTerms(String s)
	{
		Dialog dialog;
		(dialog = new Dialog(AppSession.screenWidth - AppSession
				.dialogWidth >> 1, 0, AppSession.dialogWidth, AppSession.dialogHeight)).showFrame = true;
		dialog.margin = Layout.centerLayout;
		dialog.y = -100;
		dialog.targetY = AppSession.screenHeight - (AppSession.screenHeight >> 1) >> 1;
		TextBlock screen;
		(screen = new TextBlock()).visible = true;
		screen.setScrollable(true);
		TextBlock textscreen = screen;
		dialog.addChild(textscreen, false);
		dialog.rightButton = Button.backButton;
		// The text block fills the inner area, which is the dialog size minus twice (margin + pad)
		// on each axis.
		screen.setBounds(0, 0, dialog.width - (dialog.margin + dialog.pad << 1), dialog.height - (dialog.margin + dialog.pad << 1));
		screen.setText(s, Resources.font);
		dialog.show(true);
	}
	
	private static boolean canSnapshotPng()
	{
		// Platform 0 needs the snapshot encodings property to list both png and bmp. Platform 3 is
		// accepted outright, and any other platform is rejected.
		String s = System.getProperty("video.snapshot.encodings");
		if(AppSession.platform == 0)
		{
			if(s != null && s.indexOf("png") != -1 && s.indexOf("bmp") != -1)
			{
				return true;
			}
			return false;
		}
		if(AppSession.platform == 3)
		{
			return true;
		}
		return false;
	}
	
	public static void startCamera(CommandHandler commandhandler)
	{
		// Without the system property "supports.video.capture" equal to "true", message 502 is
		// shown and nothing is opened.
		String s = System.getProperty("supports.video.capture");
		boolean flag = false;
		if(s != null && s.equals("true"))
		{
			flag = true;
		}
		if(!flag)
		{
			Dialog.showError(Messages.get(502), true);
			return;
		}
		closeCameraCommand = new Command(Messages.get(19), Command.BACK, 0);
		snapCommand = new Command(Messages.get(432), Command.SCREEN, 0);
		try
		{
			String locator;
			// Platform 0 captures video only when PNG snapshots are available, and images
			// otherwise. Platform 6 captures images, and every other platform captures video.
			if(AppSession.platform == 0)
			{
				locator = canSnapshotPng() ? "capture://video" : "capture://image";
			} else if(AppSession.platform == 6)
			{
				locator = "capture://image";
			} else
			{
				locator = "capture://video";
			}
			cameraPlayer = Manager.createPlayer(locator);
			cameraPlayer.realize();
			cameraPlayer.prefetch();
			videoControl = (VideoControl)cameraPlayer.getControl("VideoControl");

			// Platform 6 gets no preview Form. On the others, the video item goes into a Form that
			// carries the close and snap commands, full screen on platform 0.
			if(AppSession.platform != 6)
			{
				Form form = new Form("Camera");
				form.append((Item)videoControl.initDisplayMode(0, null));
				if(AppSession.platform == 0)
				{
					videoControl.setDisplayFullScreen(true);
				}
				form.addCommand(closeCameraCommand);	
				form.addCommand(snapCommand);
				form.setCommandListener(instance);
				Display.getDisplay(AppSession.app.midlet).setCurrent(form);
			}
			// The player is started only if it reached PREFETCHED. The listener is stored last, so
			// a failure earlier leaves it as it was.
			if(cameraPlayer.getState() == Player.PREFETCHED)
			{
				cameraPlayer.start();
			}
			snapshotListener = commandhandler;
		}
		catch(IOException ioexception)
		{
			// An IOException shows message 504 without closing the camera. A MediaException closes
			// it first, which also goes back a screen.
			Dialog.showError(Messages.get(504), true);
		}
		catch(MediaException mediaexception)
		{
			closeCamera();
			Dialog.showError(Messages.get(503), true);
		}
	}
	
	private static void closeCamera()
	{
		// Releases the player, clears all camera state, then calls restoreSound, which goes back a
		// screen.
		if(cameraPlayer != null)
		{
			cameraPlayer.close();
		}
		cameraPlayer = null;
		videoControl = null;
		closeCameraCommand = null;
		snapCommand = null;
		snapshotListener = null;
		restoreSound();
	}
	
	public final void commandAction(Command command, Displayable displayable)
	{
		// The commands are compared by identity with the ones startCamera created.
		if(command == closeCameraCommand)
		{
			closeCamera();
			return;
		}
		if(command == snapCommand)
		{
			// One snapshot a camera session: a second press finds the command gone.
			snapCommand = null;
			(new Thread(this)).start();
			return;
		}
		
	}
	

	// maximum number of players for a game type
	public static byte getLevelCount(byte type)
	{
		// Unknown types return 0. For example, type 6 gives 5 and type 17 gives 6.
		int count = 0;
		switch(type)
		{
		case 1:
		case 5:
		case 8:
		case 9:
		case 20:
			count = 2;
			break;
		case 2:
		case 3:
		case 11:
		case 12:
		case 13:
		case 16:
			count = 4;
			break;
		case 4:
		case 17:
		case 18:
			count = 6;
			break;
		case 6:
			count = 5;
			break;
		default:
			break;
		}
		return (byte) count;
	}
	
	public final void run()
	{
		try
		{
			String encoding;
			// Runs on the thread started by the snap command. Platform 0 asks for a 100 by 100 PNG
			// when supported, platform 3 for a PNG, and the rest pass null for the default
			// encoding.
			if(AppSession.platform == 0)
			{
				encoding = canSnapshotPng() ? "encoding=png&width=100&height=100" : null;
			} else if(AppSession.platform == 3)
			{
				encoding = "encoding=png";
			} else
			{
				encoding = null;
			}
			byte snapshot[] = null;
			if(videoControl != null)
			{
				snapshot = videoControl.getSnapshot(encoding);
			}
			// A missing snapshot returns early, but the finally block still closes the camera.
			if(snapshot == null)
			{
				return;
			}
			if(snapshotListener != null)
			{
				// The listener receives the raw image bytes as its command object.
				snapshotListener.onCommand(snapshot);
			}
				
		}
		catch(MediaException mediaexception)
		{
			// A snapshot failure shows a fixed error text. The camera is closed in either case.
			Dialog.showError("Kh\u00f4ng th\u1ec3 ch\u1ee5p h\u00ecnh.", true);
			return;
		} finally{
			closeCamera();
		}
	}
	/**
	 * Package-level access to the last InputDialog kept by a controller.
	 */
	static InputDialog getDialog(AppController controller)
	{
		return controller.dialog;
	}
}
