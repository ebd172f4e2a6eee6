/*
 * JUnit tests for private messages, friend requests and conversation tabs, with the phone logged
 * in as anna and bobby connected as a Phone.Bot. The shared helpers are used by PlayersTest as
 * well: until polls a condition under AppSession.lock, field reads private members by reflection,
 * menu fires a main-menu item from a freshly opened main menu, say sends bobby's packet 5, and
 * skip pulls the text out of a packet 5 the phone sent. The tests share the inbox vectors and the
 * load counter, so some of them clear these first.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The inbox and the conversations, between the MIDlet (anna) and a second player (bobby)
 * through the stand-in server.
 */
public class MessagesTest {

    /**
     * bobby's connection to the server, kept open for every test.
     */
    static Phone.Bot bobby;
    /**
     * anna's account id, used as the recipient of say.
     */
    static int anna;

    @BeforeClass
    public static void start() throws Exception {
        Phone.register("anna", "pw");
        anna = AppController.selectedItem.id;
        bobby = new Phone.Bot("bobby", "pw");
    }

    static void until(Callable<Boolean> condition) throws Exception {
        // The condition is checked every 20 ms for 10 seconds, each time under the app lock, so it
        // may read UI state directly.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            synchronized (AppSession.lock) {
                if (condition.call()) {
                    return;
                }
            }
        }
        throw new AssertionError("timed out");
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so fields declared in a
        // superclass are not found.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Fires the main menu item of this command id, from a fresh main menu. */
    static BaseScreen menu(int command) throws Exception {
        synchronized (AppSession.lock) {
            // openStart rebuilds the main menu, and clearing the boxes keeps any stray dialog from
            // catching the command.
            AppController.openStart();
            AppSession.getCurrentScreen().clearDialogs();
            // Every item whose button id matches is fired; if none matches, nothing is fired and
            // the main menu is returned.
            for (int i = 0; i < AppController.mainMenu.length; i++) {
                Button button = AppController.mainMenu[i].middleButton;
                if (button.id == command) {
                    AppController.instance.onCommand(new Object[] {button, AppSession.getCurrentScreen()});
                }
            }
        }
        // Read outside the lock, this is whatever screen is current right after the command.
        return AppSession.getCurrentScreen();
    }

    /** Waits until the active box is a message box with this text. */
    static void awaitText(String expected) throws Exception {
        Field lines = MessagePanel.class.getDeclaredField("lines");
        lines.setAccessible(true);
        // Lines are joined with single spaces, as in LoginTest.awaitText.
        until(() -> BaseScreen.activeDialog instanceof MessagePanel
                && expected.equals(String.join(" ", (String[]) lines.get(BaseScreen.activeDialog))));
    }

    static void say(Phone.Bot bot, int to, String text) throws Exception {
        // Packet 5 carries an int recipient id followed by the UTF text.
        bot.send(5, new GameServer.Packet().i(to).u(text));
    }

    @Test
    public void inboxShowsAMessageWithTheBadgeAndReplies() throws Exception {
        menu(0);
        synchronized (AppSession.lock) {
            Inbox.privateMessages.removeAllElements();
            Inbox.friendRequests.removeAllElements();
            // The vectors and the load counter are emptied so that the counts below start from
            // zero.
            AppController.resetLoad();
        }
        say(bobby, anna, "hi anna");
        until(() -> Inbox.privateMessages.size() == 1);
        synchronized (AppSession.lock) {
            assertEquals(1, AppController.loadCounter);
            // A message that arrives away from the inbox raises the badge counter to 1 and sets
            // the indicator text.
            assertEquals("VI#156bobby", BaseScreen.loadingIndicator.text);
        }
        BaseScreen inbox = menu(10);
        assertEquals("MESSAGE", inbox.title);
        synchronized (AppSession.lock) {
            assertEquals(0, AppController.loadCounter);
            // Opening the inbox resets the counter, and each row reads "sender: text".
            assertEquals("bobby: hi anna", ((Menu) field(inbox, "menu")).getSelected());
        }
        Phone.press(Phone.SELECT);
        Phone.awaitDialog(MessagePanel.class);
        Phone.press(Phone.LSK);
        Phone.fill(new String[] {"hi bobby"});
        // The reply reaches bobby as a packet 5 whose first int is anna's id.
        assertEquals(anna, bobby.next(5).readInt());
        // a message that arrives while the inbox shows is listed, without a badge
        say(bobby, anna, "again");
        until(() -> ((Menu) field(inbox, "menu")).items.size() == 2);
        assertEquals(0, AppController.loadCounter);
    }

    @Test
    public void conversationGetsItsOwnTabAndSends() throws Exception {
        // Emptied so that the check further down counts only this test's messages.
        Inbox.privateMessages.removeAllElements();
        menu(18);
        ConversationScreen list = (ConversationScreen) Phone.await("LISTSCREEN");
        MenuView tabs = (MenuView) field(list, "messageList");
        // a message to the open list screen opens a tab of its own instead of going to the inbox
        say(bobby, anna, "one");
        until(() -> tabs.getTabCount() == 2);
        // Tab 0 is the list itself, and bobby's messages get tab 1.
        assertEquals(1, tabs.indexOf("bobby"));
        say(bobby, anna, "two");
        // The wait passes only once list 0 holds a single entry with two lines, meaning "two"
        // joined the entry of "one" instead of adding a second entry.
        until(() -> ((Vector) ((Vector) field(list, "messageLists")).elementAt(0)).size() == 1
                && ((ChatMessage) ((Vector) ((Vector) field(list, "messageLists")).elementAt(0)).elementAt(0)).lines.length == 2);
        assertEquals(0, Inbox.privateMessages.size());
        synchronized (AppSession.lock) {
            assertEquals(1, tabs.getSelectedTab());
            // The text is set directly; DOWN then SELECT sends it.
            list.inputField.setText("hello there");
        }
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        assertEquals("hello there", skip(bobby.next(5)));
        // a second conversation closed: the reply on the first goes to the first's sender
        say(new Phone.Bot("cara", "pw"), anna, "hey");
        until(() -> tabs.getTabCount() == 3);
        synchronized (AppSession.lock) {
            // A command with id 14 closes the selected tab; firing it twice brings the count from
            // 3 back to 1.
            list.onCommand(new Object[] {new Button(14, "", list), list});
            list.inputField.setText("back");
        }
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        assertEquals("back", skip(bobby.next(5)));
        // the tab's menu closes it; back on the list tab the input bar goes
        synchronized (AppSession.lock) {
            list.onCommand(new Object[] {new Button(14, "", list), list});
            assertEquals(1, tabs.getTabCount());
            assertEquals(null, list.inputField);
        }
    }

    @Test
    public void friendRequestIsAcceptedFromTheInbox() throws Exception {
        menu(0);
        // Packet 104 with anna's id is bobby's friend request.
        bobby.send(104, new GameServer.Packet().i(anna));
        until(() -> Inbox.friendRequests.size() == 1);
        assertEquals("bobby", ((ChatMessage) Inbox.friendRequests.elementAt(0)).sender);
        menu(10);
        Phone.press(Phone.SELECT);
        Phone.awaitDialog(MessagePanel.class);
        // LSK accepts the request; the server then lists bobby among anna's friends and the
        // request leaves the inbox.
        Phone.press(Phone.LSK);
        awaitText("VI#8");
        assertTrue(GameServer.accounts.get("anna").friends.contains(bobby.id));
        assertEquals(0, Inbox.friendRequests.size());
    }

    @Test
    public void messageKeptWhileOfflineArrivesAtLogin() throws Exception {
        synchronized (AppSession.lock) {
            // Logs out through main-menu button 2, fired from a fresh main menu.
            AppController.instance.onCommand(new Object[] {AppController.mainMenu[2].middleButton, menu(0)});
        }
        Phone.await("LOGIN");
        // The test waits until the server no longer counts anna as online, so bobby's message is
        // held for her.
        until(() -> !GameServer.online.containsKey(anna));
        say(bobby, anna, "while away");
        Phone.login("anna", "pw");
        until(() -> Inbox.privateMessages.size() > 0
                && "while away".equals(((ChatMessage) Inbox.privateMessages.elementAt(0)).text));
        // A message held while offline is delivered with kind 2.
        assertEquals(2, ((ChatMessage) Inbox.privateMessages.elementAt(0)).kind);
    }

    static String skip(java.io.DataInputStream in) throws Exception {
        // Skips the int recipient and the first UTF string, then returns the second UTF, the
        // message text.
        in.readInt();
        in.readUTF();
        return in.readUTF();
    }
}
