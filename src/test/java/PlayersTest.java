/*
 * JUnit tests for the friends list, the pages of online players, the invite list, the SMS contact
 * list and a player's details, with the phone logged in as carol and eleven bots online. Screens
 * are driven by firing their private button fields through fire and by reading their private Menu
 * fields through items, both by reflection. MessagesTest's until, menu, awaitText and skip are
 * reused. Adding or removing a friend rebuilds the list screen, so nextList waits for a new
 * ConversationScreen instance instead of reusing the old one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The friends list (add by name, remove), the online players' pages, a player's details
 * and the contact list, with eleven other players online on the stand-in server.
 */
public class PlayersTest {

    /**
     * Eleven bots fill exactly one full page of ten players plus one player on a second page.
     */
    static Phone.Bot[] bots = new Phone.Bot[11];

    @BeforeClass
    public static void start() throws Exception {
        Phone.register("carol", "pw");
        for (int i = 0; i < bots.length; i++) {
            // A zero is padded only for i below 9, so i = 0 gives "bot01" and i = 9 gives "bot10".
            bots[i] = new Phone.Bot("bot" + (i < 9 ? "0" : "") + (i + 1), "pw");
        }
    }

    static Vector items(BaseScreen screen, String menu) throws Exception {
        // The named field must be a Menu declared on the screen's own class.
        return ((Menu) MessagesTest.field(screen, menu)).items;
    }

    static void fire(BaseScreen screen, String button) throws Exception {
        synchronized (AppSession.lock) {
            // The command array holds the button read from the field, then the screen.
            screen.onCommand(new Object[] {MessagesTest.field(screen, button), screen});
        }
    }

    /** The friends list from the main menu. */
    static ConversationScreen friends() throws Exception {
        // Main-menu command 18 opens the friends list.
        MessagesTest.menu(18);
        return (ConversationScreen) Phone.await("LISTSCREEN");
    }

    static ConversationScreen nextList(final ConversationScreen old, final int size) throws Exception {
        // The condition requires a different screen object, because the change rebuilds the list
        // instead of updating it.
        MessagesTest.until(() -> AppSession.getCurrentScreen() != old
                && AppSession.getCurrentScreen() instanceof ConversationScreen
                && items(AppSession.getCurrentScreen(), "messageView").size() == size);
        return (ConversationScreen) AppSession.getCurrentScreen();
    }

    @Test
    public void friendIsAddedByNameAndRemoved() throws Exception {
        ConversationScreen list = friends();
        fire(list, "menuCommand");
        Phone.fill(new String[] {"bot02"});
        // menuCommand's prompt takes a name, and bot02 becomes the only friend.
        ConversationScreen added = nextList(list, 1);
        ListItem friend = (ListItem) items(added, "messageView").elementAt(0);
        assertEquals("bot02", friend.name);
        // bot02 is online, so its row is marked ready.
        assertTrue(friend.ready);
        // the list's right command opens a conversation tab with the friend (once the box is closed)
        MessagesTest.awaitText("VI#8");
        // The first RSK closes the "VI#8" box and the second fires the list's right command.
        Phone.press(Phone.RSK);
        Phone.press(Phone.RSK);
        assertEquals(1, ((MenuView) MessagesTest.field(added, "messageList")).indexOf("bot02"));
        synchronized (AppSession.lock) {
            ((MenuView) MessagesTest.field(added, "messageList")).select(0);
        }
        // the row's message prompt sends; a second one right after is refused (cooldown)
        fire(added, "deleteCommand");
        Phone.fill(new String[] {"psst"});
        // bots[1] is bot02, and skip returns the text of the message it receives.
        assertEquals("psst", MessagesTest.skip(bots[1].next(5)));
        fire(added, "deleteCommand");
        // A second send right after the first is refused with "VI#9".
        MessagesTest.awaitText("VI#9");
        // the block prompt: its field's listener gives the prompt back after the editor
        fire(added, "loginCommand");
        InputDialog prompt = (InputDialog) Phone.awaitDialog(InputDialog.class);
        // The prompt's field listener must be an InputListener.
        assertTrue(prompt.input.listener instanceof InputListener);
        fire(added, "clearCommand");
        // clearCommand removes the friend, and the rebuilt list is empty.
        nextList(added, 0);
    }

    @Test
    public void unknownOrShortNameAddsNoFriend() throws Exception {
        ConversationScreen list = friends();
        fire(list, "menuCommand");
        Phone.fill(new String[] {"nobody"});
        // A name with no account gets "VI#222".
        MessagesTest.awaitText("VI#222");
        // fewer than four characters: nothing is looked up, the prompt stays for another name
        fire(list, "menuCommand");
        Phone.fill(new String[] {"bot"});
        assertTrue(BaseScreen.activeDialog instanceof InputDialog);
        // "bot" is three characters long, so the prompt stays open and carol's friend list on the
        // server stays empty.
        assertEquals(0, GameServer.accounts.get("carol").friends.size());
    }

    @Test
    public void onlinePlayersPageForwardAndBackAndOpenDetails() throws Exception {
        BaseScreen home = MessagesTest.menu(0);
        synchronized (AppSession.lock) {
            AppController.instance.onCommand(new Object[] {AppController.joinCommand, home});
        }
        final UserListScreen users = (UserListScreen) Phone.await("USER_LIST_SCREEN");
        // The first page shows ten of the eleven bots.
        MessagesTest.until(() -> items(users, "menu").size() == 10);
        // the first page offers no previous page, and a previous page there sends nothing
        fire(users, "infoButton");
        // infoButton is the previous-page command; on the first page the index stays 0.
        assertEquals(0, users.index);
        fire(users, "addButton");
        MessagesTest.until(() -> items(users, "menu").size() == 1);
        // addButton moves to the next page, which holds only bot11.
        assertEquals("bot11", ((ListItem) items(users, "menu").elementAt(0)).name);
        // past the last page: an empty page without a select command
        fire(users, "addButton");
        MessagesTest.until(() -> items(users, "menu").isEmpty());
        // A page past the last one is empty and its menu has no middle button.
        assertNull(((Menu) MessagesTest.field(users, "menu")).middleButton);
        fire(users, "infoButton");
        fire(users, "infoButton");
        // Two previous-page commands lead back to page 0 with ten rows.
        MessagesTest.until(() -> items(users, "menu").size() == 10 && users.index == 0);
        Phone.press(Phone.DOWN);
        ListItem player = (ListItem) ((Menu) MessagesTest.field(users, "menu")).getSelected();
        Phone.press(Phone.SELECT);
        ProfileForm profile = (ProfileForm) Phone.await("PROFILE");
        // The profile that opens belongs to the selected row, the second on the page after DOWN.
        assertEquals(player.name, ((GameInfo) MessagesTest.field(profile, "profile")).name);
    }

    @Test
    public void inviteListOffersTheBlockPrompt() throws Exception {
        MessagesTest.menu(0);
        synchronized (AppSession.lock) {
            // Command 1301 opens the invite list, which shows all eleven bots on one screen with
            // screenType 2.
            Actions.sendCommand(1301);
        }
        final UserListScreen invite = (UserListScreen) Phone.await("USER_LIST_SCREEN");
        MessagesTest.until(() -> items(invite, "menu").size() == 11);
        assertEquals(2, invite.screenType);
        fire(invite, "blockButton");
        InputDialog prompt = (InputDialog) Phone.awaitDialog(InputDialog.class);
        // The invite list's block prompt uses a UserListDialogListener.
        assertTrue(prompt.input.listener instanceof UserListDialogListener);
    }

    @Test
    public void contactListFillsTheSmsNumber() throws Exception {
        MessagesTest.menu(0);
        synchronized (AppSession.lock) {
            AppController.showSmsInput("pre", null);
            // The SMS input is prepared with "pre" before smsCommand opens the contact list.
            AppController.instance.onCommand(new Object[] {AppController.smsCommand, AppSession.getCurrentScreen()});
        }
        BaseScreen contacts = Phone.await("CONTACTS");
        Phone.press(Phone.LSK);
        // LSK adds a contact with the number "123".
        Phone.fill(new String[] {"123"});
        MessagesTest.until(() -> items(contacts, "menu").size() == 1);
        Phone.press(Phone.SELECT);
        InputDialog form = (InputDialog) Phone.awaitDialog(InputDialog.class);
        assertEquals("123", form.getValue(0));
        // Selecting the contact puts its number into field 0 of the SMS form and sets menuMode to
        // 1.
        assertEquals(1, AppController.menuMode);
    }

    /** Packet 34: a player's figures open in the results popup; -1 (no such player) gets message 236. */
    @Test
    public void playerDetailsShowTheirFigures() throws Exception {
        // The payload is an int id, a UTF name, a long, a short, then five ints; lines[4] shows
        // the last three ints, 9, 5 and 4, separated by slashes.
        GameServer.Packet details = new GameServer.Packet().i(bots[0].id).u("bot01").l(0L).s(0)
            .i(0).i(70).i(9).i(5).i(4);
        synchronized (AppSession.lock) {
            // The packet is handed straight to the dispatcher, under the app lock, as if it had
            // come from the server.
            MessageDispatcher.getInstance().dispatch(new Message(34, details.data()));
        }
        String[] lines = (String[]) MessagesTest.field(Phone.awaitDialog(MatchScreen.class), "lines");
        assertEquals("bot01", lines[0]);
        assertEquals("9 / 5 / 4", lines[4]);
        synchronized (AppSession.lock) {
            MessageDispatcher.getInstance().dispatch(new Message(34, new GameServer.Packet().i(-1).data()));
        }
        // An id of -1 shows "VI#236" instead of the popup.
        MessagesTest.awaitText("VI#236");
    }
}
