/*
 * JUnit tests that drive the MIDlet's start screen through Phone's keypad and form helpers against
 * GameServer, covering login, a refused password, registration, remember-me across a restart, a
 * lost connection, server notices, the server list and a rejoin offer. All tests run in one JVM
 * and share the app's static state, such as the current screen, BaseScreen.activeDialog and
 * AppController.selectedItem, so each one first returns to the start screen with toStart(). App
 * state is read and changed only while holding AppSession.lock, and the server's maps only while
 * holding the GameServer class lock.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Log in, register, log out, a lost connection and the server's notices, from the start
 * screen of the real MIDlet against the stand-in server.
 */
public class LoginTest {

    @BeforeClass
    public static void start() throws Exception {
        // Phone.start launches the emulator and server only while AppSession.app is still null, so
        // calling it here is harmless if another helper has already started the phone.
        Phone.start();
    }

    /** Waits until the active box is a message box with this text. */
    static void awaitText(String expected) throws Exception {
        // MessagePanel keeps its wrapped text in a private field, so it is read by reflection.
        Field lines = MessagePanel.class.getDeclaredField("lines");
        lines.setAccessible(true);
        String text = null;
        // Polls every 20 ms for at most 10 seconds.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            // Holds the app lock so the UI thread cannot swap or close the dialog while its lines
            // are read.
            synchronized (AppSession.lock) {
                if (BaseScreen.activeDialog instanceof MessagePanel) {
                    StringBuffer all = new StringBuffer();
                    for (String line : (String[]) lines.get(BaseScreen.activeDialog)) {
                        // Joins the lines with single spaces, so the lines {"a", "b"} compare as
                        // "a b", however the box wrapped them.
                        all.append(all.length() > 0 ? " " : "").append(line);
                    }
                    // text keeps the last joined text seen, for the failure message below.
                    if (expected.equals(text = all.toString())) {
                        return;
                    }
                }
            }
        }
        // Reached only on timeout, it fails with the last text seen, or with null if no message
        // box ever appeared.
        assertEquals(expected, text);
    }

    /** Back on the start screen: the main menu's log-out command, then no box open. */
    static BaseScreen toStart() throws Exception {
        synchronized (AppSession.lock) {
            BaseScreen screen = AppSession.getCurrentScreen();
            if (!"LOGIN".equals(screen.title)) {
                // Button 2 of the main menu is the log-out command; the onCommand array holds the
                // button, then the screen it came from.
                AppController.instance.onCommand(new Object[] {AppController.mainMenu[2].middleButton, screen});
            }
        }
        // The wait happens outside the lock, because the UI thread needs the lock to build the
        // start screen.
        BaseScreen start = Phone.await("LOGIN");
        synchronized (AppSession.lock) {
            // Leftover boxes are cleared so that later key presses reach the start screen itself.
            start.clearDialogs();
        }
        return start;
    }

    /** The stand-in's connection of the logged-in phone. */
    static GameServer.Client server() {
        synchronized (GameServer.class) {
            // online is keyed by account id, and selectedItem holds the logged-in user's id.
            return GameServer.online.get(AppController.selectedItem.id);
        }
    }

    @Test
    public void logsInWithTheUsersData() throws Exception {
        Phone.Bot bot = new Phone.Bot("bea", "pw2");
        // The bot creates bea's account through its own connection, then drops it so the phone can
        // log in as bea.
        bot.socket.close();
        toStart();
        Phone.login("bea", "pw2");
        assertEquals(bot.id, AppController.selectedItem.id);
        assertEquals("bea", AppController.selectedItem.name);
        // A new account begins with GameServer.START_MONEY.
        assertEquals(GameServer.START_MONEY, AppController.selectedItem.getMoney());
    }

    @Test
    public void wrongPasswordShowsTheRefusal() throws Exception {
        new Phone.Bot("cid", "right").socket.close();
        BaseScreen start = toStart();
        Phone.press(Phone.LSK);
        Phone.fill(new String[] {"cid", "wrong"});
        // The refusal shows the nick followed by message 137.
        awaitText("cid " + Messages.get(137));
        assertSame(start, AppSession.getCurrentScreen());
        // closed, the box leaves the start screen ready for another try
        Phone.press(Phone.RSK);
        assertNull(BaseScreen.activeDialog);
        // The correct password still works after a refusal.
        Phone.login("cid", "right");
    }

    @Test
    public void registersAndRefusesATakenNick() throws Exception {
        toStart();
        Phone.register("ann", "pw1");
        assertEquals("ann", AppController.selectedItem.name);
        BaseScreen start = toStart();
        synchronized (AppSession.lock) {
            // The account command is used again with a nick that is already taken; the refusal is
            // the same text as for a wrong password.
            AppController.instance.onCommand(new Object[] {AppController.accountCommand, start});
        }
        Phone.fill(new String[] {"ann", "other"});
        awaitText("ann " + Messages.get(137));
        assertSame(start, AppSession.getCurrentScreen());
    }

    @Test
    public void unknownNickIsOfferedARegistration() throws Exception {
        toStart();
        Phone.press(Phone.LSK);
        Phone.fill(new String[] {"dan", "pw4"});
        // An unknown nick gets a box holding just the nick; SELECT below accepts the registration.
        awaitText("dan");
        Phone.press(Phone.SELECT);
        Phone.await("MAINMENU");
        assertEquals("dan", AppController.selectedItem.name);
    }

    /** The next start of the program: its loader, then the start screen. */
    static void restart() throws Exception {
        synchronized (AppSession.lock) {
            // The session's nick, password and remember flag are cleared first, so whatever the
            // next start shows must come from what LoginLoader reads back.
            UserSession.nick = UserSession.password = null;
            AppController.rememberLogin = false;
            new Navigator(new LoginLoader()).open(0);
        }
    }

    @Test
    public void logoutRemembersTheNickForTheNextStart() throws Exception {
        BaseScreen start = toStart();
        synchronized (AppSession.lock) {
            // The flag is forced off first, so toggling the row below turns it on.
            AppController.rememberLogin = false;
            // the remember-me row
            start.onCommand(new Object[] {start.mainPanel.getChild(1).middleButton, start});
        }
        Phone.register("eve", "pw5");
        toStart();
        restart();
        Phone.await("LOGIN");
        assertTrue(AppController.rememberLogin);
        Phone.press(Phone.LSK);
        InputDialog form = (InputDialog) Phone.awaitDialog(InputDialog.class);
        // The login form comes up already filled with the saved nick and password.
        assertEquals("eve", form.getValue(0));
        assertEquals("pw5", form.getValue(1));
        Phone.press(Phone.LSK);
        Phone.await("MAINMENU");
        assertEquals("eve", AppController.selectedItem.name);

        // remember-me off: the login forgets the saved pair
        toStart();
        synchronized (AppSession.lock) {
            BaseScreen next = AppSession.getCurrentScreen();
            // Toggling the row a second time turns remember-me off.
            next.onCommand(new Object[] {next.mainPanel.getChild(1).middleButton, next});
        }
        assertFalse(AppController.rememberLogin);
        Phone.login("eve", "pw5");
        toStart();
        restart();
        Phone.await("LOGIN");
        assertFalse(AppController.rememberLogin);
        // After a restart with remember-me off, no nick is restored.
        assertNull(UserSession.nick);
    }

    @Test
    public void lostConnectionOffersToLogInAgain() throws Exception {
        toStart();
        Phone.register("fay", "pw6");
        // The id is kept to check that the retry later logs back into the same account.
        int id = AppController.selectedItem.id;
        try {
            GameServer.stop();
            // Once the server stops, the client notices the loss and shows message 195.
            awaitText(Messages.get(195));
            BaseScreen start = Phone.await("LOGIN");
            synchronized (AppSession.lock) {
                start.render(); // the prompt's screen paints without the lost session
            }
            // OK while the server is still gone: its notice, then the prompt again
            Phone.press(Phone.LSK);
            awaitText(Messages.get(54));
            Phone.press(Phone.RSK);
            awaitText(Messages.get(195));
        } finally {
            // The server is restarted on the same port in finally, so the retry and any later
            // tests have a server to connect to.
            GameServer.start(Phone.port);
        }
        Phone.press(Phone.LSK);
        Phone.await("MAINMENU");
        // The retry reaches the main menu as the same account.
        assertEquals(id, AppController.selectedItem.id);
    }

    /** 72/11 replaces the server list and keeps it for the next start; a dead server gets notice 54. */
    @Test
    public void serverListFromTheServerIsKept() throws Exception {
        toStart();
        Phone.register("ida", "pw9");
        // Packet 72 carries byte 11 and the list as "host:port"; port 1 on loopback runs no game
        // server.
        server().send(72, new GameServer.Packet().b(11).u("127.0.0.1:1"));
        // Nothing on screen shows that the packet was handled, so the test gives the client a
        // fixed moment instead of polling.
        Thread.sleep(300);
        toStart();
        restart();
        try {
            assertEquals("127.0.0.1:1", Message.loadString("server_list"));
            Phone.press(Phone.LSK);
            // Logging in against the listed address fails with notice 54.
            awaitText(Messages.get(54));
        } finally {
            synchronized (AppSession.lock) {
                Message.remove("server_list");
                // Both the stored record and the in-memory list are removed, so later starts use
                // the descriptor's server list again.
                Actions.serverList = null;
            }
        }
    }

    @Test
    public void serverNoticesShowTheirText() throws Exception {
        toStart();
        Phone.register("gus", "pw7");
        server().send(4, new GameServer.Packet().u("gus 4"));
        awaitText("gus 4");
        // RSK closes the first notice before the second one is sent.
        Phone.press(Phone.RSK);
        server().send(10, new GameServer.Packet().u("gus 10"));
        awaitText("gus 10");
    }

    @Test
    public void rejoinOfferLeadsBackToTheTable() throws Exception {
        toStart();
        Phone.register("hal", "pw8");
        // 74: transfer (2) to game 6, room 1, table 3, no password
        GameServer.Packet offer = new GameServer.Packet().b(2).b(6).b(1).u("").u("hal 74").b(3).i(10);
        server().send(74, offer);
        awaitText("hal 74");
        // Declining with RSK leaves no box open.
        Phone.press(Phone.RSK);
        assertNull(BaseScreen.activeDialog);
        server().send(74, offer);
        awaitText("hal 74");
        Phone.press(Phone.LSK);
        TableScreen table = (TableScreen) Phone.await("POKERHK");
        // The table screen takes the game (6), room (1) and table (3) values from the offer
        // packet.
        assertEquals(6, AppController.listMode);
        assertEquals(1, table.roomType);
        assertEquals(3, table.roomIndex);
    }
}
