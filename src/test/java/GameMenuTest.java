/*
 * These tests drive the running client through its menus. fire hands a Button to AppController as
 * if a key had chosen it, and user logs a new nick in. form walks from the main menu to one game's
 * form, item fires an entry of that form, and bot creates a second client set up in a game. Each
 * test then checks the screen titles, dialogs and table state that the server's answers produce.
 */
import static org.junit.Assert.*;


import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu, the game menu and its game-type form, the lists it opens. */
public class GameMenuTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    static void fire(Button b) {
        // Holding the lock keeps the command from running alongside the reader thread's packet
        // dispatch.
        synchronized (AppSession.lock) {
            AppController.instance.onCommand(new Object[] {b, AppSession.getCurrentScreen()});
        }
    }

    /** Logs a new user in: the main menu. */
    static void user(String nick) throws Exception {
        if (!"LOGIN".equals(AppSession.getCurrentScreen().title)) {
            // Main menu item 2 logs out, so each test starts at the login screen with its own
            // user.
            fire(AppController.mainMenu[2].middleButton); // log out
        }
        Phone.await("LOGIN");
        synchronized (AppSession.lock) {
            // Dialogs left over from the previous test are cleared before registering.
            AppSession.getCurrentScreen().clearDialogs();
        }
        Phone.register(nick, "pw");
    }

    /** Main menu -> game menu -> the form of this game code. */
    static Dialog form(int code) throws Exception {
        BaseScreen old = AppSession.getCurrentScreen();
        synchronized (AppSession.lock) {
            old.clearDialogs();
        }
        fire(AppController.mainMenu[0].middleButton);
        // The loop runs while the awaited GAMELIST screen is still the one shown before, at most
        // 500 times 20 ms.
        for (int i = 0; i < 500 && Phone.await("GAMELIST") == old; i++) {
            Thread.sleep(20);
        }
        // dynamicMenu lines up with ServerTables.GAMES, so the index of the game code picks its
        // menu item.
        for (int i = 0; i < ServerTables.GAMES.length; i++) {
            if (ServerTables.GAMES[i] == code) {
                fire(AppController.dynamicMenu[i].middleButton);
            }
        }
        return Phone.awaitDialog(Dialog.class);
    }

    /** Fires the form's item i: 0 rooms (200), 1 quick play (201), 2 create (203), 3 join (202), 4 connect, 5 join list. */
    static void item(int i) {
        fire(BaseScreen.activeDialog.children[i].middleButton);
    }

    static Phone.Bot bot(String nick, int game) throws Exception {
        Phone.Bot b = new Phone.Bot(nick, "pw");
        // The bot sends packet 61 with the game byte and waits for 61 back, then sends 1900 and
        // waits for 1900.
        b.send(61, new GameServer.Packet().b(game));
        b.next(61);
        b.send(1900, new GameServer.Packet().i(0).i(100).b(4).u(""));
        b.next(1900);
        return b;
    }

    static TableScreen table() throws Exception {
        // This polls every 20 ms, for at most about 10 s, until a TableScreen shows; if none does,
        // the cast below throws.
        for (int i = 0; i < 500 && !(AppSession.getCurrentScreen() instanceof TableScreen); i++) {
            Thread.sleep(20);
        }
        return (TableScreen) AppSession.getCurrentScreen();
    }

    @Test
    public void mainMenuAndHelp() throws Exception {
        user("ann");
        // the main menu's items, settings last (leaving it logs in again)
        String[] titles = {"GAMELIST", "HELP", "LISTSCREEN", "ITEMLISTSCREEN", "MESSAGE", "LISTSCREEN", "PROFILE", "SETTING"};
        // Each main menu index is paired with the title it must open. The right soft key must then
        // bring back the main menu.
        int[] items = {0, 1, 3, 4, 5, 7, 8, 6};
        for (int i = 0; i < items.length; i++) {
            fire(AppController.mainMenu[items[i]].middleButton);
            Phone.await(titles[i]);
            Phone.press(Phone.RSK);
            Phone.await("MAINMENU");
        }
    }

    @Test
    public void everyGameOfTheMenuOpensItsTable() throws Exception {
        user("ben");
        // The array is indexed by game code, so titles[code] is the table title expected for each
        // code in ServerTables.GAMES.
        String[] titles = {null, "CARO", "GAME_XIZACH", "PHOM", "POKER", "COTUONG", "POKERHK", null, "MODE8", "COVUA", null,
            "BAICAO", "PHOM", "MODE13", null, null, "TIENLEN", "BAICAO", "TETRIS", null, "COTUONG"};
        form(1);
        // The game menu has one entry per game code plus one more after them, which the last test
        // opens.
        assertEquals(ServerTables.GAMES.length + 1, AppController.dynamicMenu.length);
        for (byte code : ServerTables.GAMES) {
            form(code);
            // Item 2 is create, and the left soft key accepts the form as filled. The new table
            // must seat this user, with the game code as listMode.
            item(2);
            Phone.press(Phone.LSK);
            TableScreen table = table();
            assertEquals(titles[code], table.title);
            assertEquals(code, AppController.listMode);
            assertTrue(GameActions.sessionHandler.canHandle(code));
            assertNotNull(table.findSeat(AppController.selectedItem.id));
            synchronized (AppSession.lock) {
                table.leaveRoom(false);
            }
            Phone.await("GAMELIST");
        }
    }

    @Test
    public void createTableForm() throws Exception {
        user("cid");
        form(3);
        item(2);
        InputDialog create = (InputDialog) Phone.awaitDialog(InputDialog.class);
        // For game 3 the create form starts with a stake of 1000 and 4 seats.
        assertEquals("1000", create.getValue(0));
        assertEquals("4", create.getValue(1));
        synchronized (AppSession.lock) {
            create.fields[1].setText("9");
            // Calling the field's listener applies the form's check on the count: 9 goes back to
            // 4, and 1 is raised to 2.
            create.fields[1].listener.onCommand(null);
            assertEquals("4", create.getValue(1));
            create.fields[1].setText("1");
            create.fields[1].listener.onCommand(null);
            assertEquals("2", create.getValue(1));
            create.fields[0].setText("lots");
        }
        // A stake that is no number keeps the same form open, and no table shows.
        Phone.press(Phone.LSK);
        Thread.sleep(300);
        assertSame(create, BaseScreen.activeDialog);
        assertEquals("GAMELIST", AppSession.getCurrentScreen().title);
        synchronized (AppSession.lock) {
            create.fields[0].setText("250");
            create.fields[2].setText("mine");
        }
        Phone.press(Phone.LSK);
        TableScreen table = table();
        assertEquals(250, table.bet);
        assertEquals(2, table.seats.size());
        synchronized (AppSession.lock) {
            table.leaveRoom(false);
            // Game 1's form is then checked with the money set to 4999, and it shows a stake of 0
            // and 2 seats.
            AppController.selectedItem.setMoney(4999);
        }
        form(1);
        item(2);
        create = (InputDialog) Phone.awaitDialog(InputDialog.class);
        assertEquals("0", create.getValue(0));
        assertEquals("2", create.getValue(1));
        synchronized (AppSession.lock) {
            create.fields[1].setText("");
        }
        Phone.press(Phone.LSK); // a count that is no number: the form closes, no table
        Thread.sleep(300);
        assertNotSame(create, BaseScreen.activeDialog);
        assertEquals("GAMELIST", AppSession.getCurrentScreen().title);
    }

    @Test
    public void joinByNumberAndQuickPlay() throws Exception {
        user("dan");
        form(5);
        item(1);
        Phone.awaitDialog(MessagePanel.class);
        assertEquals("GAMELIST", AppSession.getCurrentScreen().title);
        Phone.Bot bot = bot("dot", 12);
        form(12);
        item(3);
        // An empty first field keeps the join form open.
        Phone.fill(new String[] {"", "1", ""});
        Thread.sleep(300);
        assertTrue(BaseScreen.activeDialog instanceof InputDialog);
        Phone.fill(new String[] {"200", "1", ""}); // beyond a byte: the form stays too
        Thread.sleep(300);
        assertTrue(BaseScreen.activeDialog instanceof InputDialog);
        Phone.fill(new String[] {"1", "1", ""});
        TableScreen table = table();
        // Joining table 1 of game 12 lands at the bot's table, where the bot holds the turn.
        assertEquals(bot.id, table.turnId);
        synchronized (AppSession.lock) {
            table.leaveRoom(false);
        }
        Phone.await("GAMELIST");
        form(5);
        Phone.Bot eli = bot("eli", 5);
        // Quick play in game 5 puts this user at eli's table, and a MatchScreen follows.
        item(1);
        table = table();
        assertEquals(eli.id, table.turnId);
        Phone.awaitDialog(MatchScreen.class);
    }

    @Test
    public void playerListsOtherGamesAndShopLists() throws Exception {
        user("gil");
        form(1);
        item(4);
        Phone.await("USER_LIST_SCREEN");
        form(1);
        item(5);
        Phone.await("USER_LIST_SCREEN");
        bot("guy", 2);
        form(1);
        synchronized (AppSession.lock) {
            AppSession.getCurrentScreen().clearDialogs();
        }
        // The item after the games opens a list screen. Selecting its first entry opens a room
        // list in list mode 2.
        fire(AppController.dynamicMenu[ServerTables.GAMES.length].middleButton);
        Phone.await("VECTORSCREEN");
        Phone.press(Phone.SELECT);
        Phone.await("ROOMLIST");
        assertEquals(2, AppController.listMode);
        GameServer.Client me = GameServer.online.get(AppController.selectedItem.id);
        // Packet 101 goes from the server side to this client: kind 15 leads to the item list
        // screen, and kind 14 to a dialog whose first child is a TextBlock.
        me.send(101, new GameServer.Packet().b(15).i(1).i(50).i(7).u("gil 15").i(2));
        Phone.await("ITEMLISTSCREEN");
        me.send(101, new GameServer.Packet().b(14).i(3).u("gil 14").i(0));
        Dialog terms = Phone.awaitDialog(Dialog.class);
        assertTrue(terms.children[0] instanceof TextBlock);
    }
}
