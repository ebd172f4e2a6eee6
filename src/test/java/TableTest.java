/*
 * Tests the shared table screen functions with the phone and bots at one server table: chat,
 * notes, ready, bet, start, reconnecting, kicking, the host menu and the local start rules.
 * Phone-side actions go through key presses, or through onCommand under the session lock. Bot
 * actions are packets sent to the server and read back with next. Server state is checked through
 * the table that the phone's connection sits at. Menu navigation counts DOWN presses over the
 * host's eight-row menu, and many checks wait a fixed 100 to 300 ms for the UI or the server.
 */
import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The shared table functions, the phone and a bot at one table of the stand-in. */
public class TableTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    /**
     * Acts as if the button with that id were pressed, passing the button and the screen as the
     * command's arguments.
     */
    static void on(TableScreen t, int id) {
        synchronized (AppSession.lock) {
            t.onCommand(new Object[] {new Button(id, "", t), t});
        }
    }

    static String text(Object o) throws Exception {
        // Reads a panel's private lines array by reflection and joins the lines with spaces.
        Field f = o.getClass().getDeclaredField("lines");
        f.setAccessible(true);
        return String.join(" ", (String[]) f.get(o));
    }

    static String popup() throws Exception {
        // Waits for the popup to appear, then reads the newest one.
        Thread.sleep(300);
        return text(Popup.active.lastElement());
    }

    static int me() {
        return AppController.selectedItem.id;
    }

    /** A bot joins the phone's table. */
    static Phone.Bot join(String nick, TableScreen t) throws Exception {
        Phone.Bot b = new Phone.Bot(nick, "pw");
        // Packet 61 with the phone's list mode, then 501 with the table's room, index and an empty
        // string; the bot waits for packet 8 before returning.
        b.send(61, new GameServer.Packet().b(AppController.listMode));
        b.send(501, at(t).u(""));
        b.next(8);
        return b;
    }

    /** A request at the table: room, table, then the fields. */
    static GameServer.Packet at(TableScreen t) throws Exception {
        // Every table request starts with the room type and index bytes; callers append the
        // remaining fields.
        return new GameServer.Packet().b(t.roomType).b(t.roomIndex);
    }

    static ServerTables.Table server() {
        // Reads the online map under the GameServer.class lock; returns null when the phone sits
        // at no table, as the kick test expects.
        synchronized (GameServer.class) {
            return ServerTables.tableOf(GameServer.online.get(me()));
        }
    }

    /** The phone creates a table of this game from the game menu. */
    static TableScreen create(String nick, int code) throws Exception {
        // Logs in, opens the game's form, picks its third item and confirms, which creates the
        // table.
        GameMenuTest.user(nick);
        GameMenuTest.form(code);
        GameMenuTest.item(2);
        Phone.press(Phone.LSK);
        return GameMenuTest.table();
    }

    @Test
    public void hostAndGuestChatReadyStartAwayAndLeave() throws Exception {
        TableScreen t = create("ann", 1);
        Phone.Bot bob = join("bob", t);
        Thread.sleep(300);
        assertEquals(bob.id, ((PlainTable) t).seatAtSlot(2).id);
        // Key 5 types j and button -2 sends it as packet 9; the bot skips the room and table
        // bytes, then reads the sender id and the text.
        Phone.press('5');
        on(t, -2);
        DataInputStream line = bob.next(9);
        line.skipBytes(2);
        assertEquals(me(), line.readInt());
        assertEquals("j", line.readUTF());
        bob.send(9, at(t).u("bob 9"));
        assertEquals("bob 9", popup());
        // Button 8 opens the note input; the bot receives the text as packet 103.
        on(t, 8);
        Phone.fill(new String[] {"ann 103"});
        assertEquals("ann 103", bob.next(103).readUTF());
        Phone.press(Phone.RSK); // the sent note, then the chat box
        Phone.press(Phone.RSK);
        bob.send(103, at(t).u("bob 103"));
        // An incoming note shows its text followed by the sender's nick.
        assertEquals("bob 103 bob", popup());
        bob.send(16, at(t).z(true));
        Thread.sleep(300);
        // Once the guest is ready, the host's middle key becomes start.
        assertSame(t.startCommand, t.middleCommand);
        // a bet above the balance set with the bet dialog voids readiness; the start then warns
        bet(t, "20000");
        assertEquals(20000, t.bet);
        assertNull(t.middleCommand);
        bob.send(16, at(t).z(true));
        Thread.sleep(300);
        Phone.press(Phone.SELECT);
        // Starting with a bet above the balance shows message 177, and the server table stays
        // unstarted.
        assertEquals(Messages.get(177), text(Phone.awaitDialog(MessagePanel.class)));
        assertFalse(server().started);
        Phone.press(Phone.RSK);
        bet(t, "100");
        bob.send(16, at(t).z(true));
        Thread.sleep(300);
        Phone.press(Phone.SELECT);
        Thread.sleep(300);
        ServerTables.Table game = server();
        assertTrue(game.started);
        // The server sends packet 52 with -100 for the phone, so its seat money becomes
        // START_MONEY minus 100.
        GameServer.online.get(me()).send(52, at(t).i(me()).i(-100).u(""));
        Thread.sleep(300);
        assertEquals(GameServer.START_MONEY - 100, t.findSeat(me()).getMoney());
        // the connection goes during the game: logging in again brings the phone back to it
        GameServer.online.get(me()).close();
        Phone.await("LOGIN");
        assertEquals(Messages.get(195), text(Phone.awaitDialog(MessagePanel.class)));
        Phone.press(Phone.LSK);
        TableScreen back = GameMenuTest.table();
        // A new screen object is built for the restored table, while the server keeps the same
        // table object.
        assertNotSame(t, back);
        assertSame(game, server());
        menu(back, 7); // back
        Phone.await("MAINMENU");
        // The bot learns of the leave through packet 14 carrying the phone's id.
        assertEquals(me(), bob.next(14).readInt());
        bob.socket.close();
    }

    @Test
    public void guestFromTheListsReadyBetResetKickedAndBack() throws Exception {
        // Here the phone is the guest: dan hosts a game 3 table, and the phone reaches it through
        // the room and board lists.
        GameMenuTest.user("cat");
        Phone.Bot dan = GameMenuTest.bot("dan", 3);
        GameMenuTest.form(3);
        GameMenuTest.item(0);
        Phone.await("ROOMLIST");
        Phone.press(Phone.SELECT);
        Phone.await("BOARDLIST");
        Phone.press(Phone.SELECT);
        TableScreen t = GameMenuTest.table();
        // turnId holds the host's id.
        assertEquals(dan.id, t.turnId);
        DataInputStream seated = dan.next(12);
        seated.readByte();
        assertEquals(me(), seated.readInt());
        // A guest's middle key is the ready/cancel command.
        assertSame(t.cancelCommand, t.middleCommand);
        Phone.press(Phone.SELECT);
        DataInputStream ready = dan.next(16);
        assertEquals(me(), ready.readInt());
        assertTrue(ready.readBoolean());
        Thread.sleep(200);
        // After the phone is ready, the cancel command's label becomes message 218.
        assertEquals(Messages.get(218), t.cancelCommand.label);
        // Packet 507 from the host sets the stake to 700 and clears the phone's ready flag.
        dan.send(507, at(t).i(700));
        Thread.sleep(300);
        assertFalse(t.findSeat(me()).ready);
        assertEquals(700, server().stake);
        // Packet 505 with the phone's id removes it: message 404 is shown and the server has it at
        // no table.
        dan.send(505, at(t).i(me()));
        assertEquals(Messages.get(404), text(Phone.awaitDialog(MessagePanel.class)));
        assertNull(server());
        // Backs out through the board, room and game lists.
        Phone.press(Phone.SELECT);
        Phone.await("BOARDLIST");
        Phone.press(Phone.RSK);
        Phone.await("ROOMLIST");
        Phone.press(Phone.RSK);
        Phone.await("GAMELIST");
        dan.socket.close();
    }

    @Test
    public void hostMenu() throws Exception {
        TableScreen t = create("eve", 3);
        Phone.Bot fay = join("fay", t);
        Phone.Bot gus = new Phone.Bot("gus", "pw");
        Thread.sleep(300);
        // One DOWN picks 3 in the count choice, and the server table shrinks to three seats.
        menu(t, 3); // players: 4, 3, 2
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        Thread.sleep(300);
        assertEquals(3, server().seats.length);
        // An amount that is not a number leaves the input dialog open for another try.
        bet(t, "lots");
        assertTrue(BaseScreen.activeDialog instanceof InputDialog);
        Phone.fill(new String[] {"500"});
        Thread.sleep(300);
        assertEquals(500, server().stake);
        // Buzz sends the guest an empty 103 note.
        menu(t, 6); // buzz
        assertEquals("", fay.next(103).readUTF());
        // giving an item, the shop not opened: its list is fetched, fay gets the item (101/7), paid by the phone
        menu(t, 5);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        Phone.awaitDialog(ItemSelectScreen.class);
        Phone.press(Phone.LSK);
        DataInputStream shown = fay.next(101);
        // After sub-type 7 and one skipped byte come the giver's id and item 1; the phone's money
        // then drops by the item's price and fay's seat shows image 1.
        assertEquals(7, shown.readByte());
        shown.readByte();
        assertEquals(me(), shown.readInt());
        assertEquals(1, shown.readInt());
        ShopTest.awaitMoney(GameServer.START_MONEY - ServerShop.price(1));
        assertEquals(1, t.findSeat(fay.id).imageIndex);
        Phone.press(Phone.RSK);
        menu(t, 2); // invite
        Phone.await("USER_LIST_SCREEN");
        Phone.press(Phone.SELECT);
        // Inviting the first listed user shows gus's nick in a dialog and sends him packet 1701,
        // whose first int is 4.
        assertEquals("gus", text(Phone.awaitDialog(MessagePanel.class)));
        assertEquals(4, gus.next(1701).readInt());
        Phone.press(Phone.RSK);
        // Two right soft keys close the dialog and the user list, returning to the PHOM table
        // screen.
        Phone.press(Phone.RSK);
        Phone.await("PHOM");
        menu(t, 4); // players' details
        Phone.press(Phone.SELECT);
        Phone.await("PROFILE");
        Phone.press(Phone.RSK);
        Phone.await("PHOM");
        menu(t, 1); // kick
        Phone.press(Phone.SELECT);
        // The kicked guest receives packet 11, with her own id after two bytes.
        DataInputStream kicked = fay.next(11);
        kicked.skipBytes(2);
        assertEquals(fay.id, kicked.readInt());
        fay.socket.close();
        gus.socket.close();
    }

    /** The host's bet with the table's bet dialog (bet/chat, then bet). */
    static void bet(TableScreen t, String amount) throws Exception {
        // Row 0, then its first entry, opens the bet input.
        menu(t, 0);
        Phone.press(Phone.SELECT);
        Phone.fill(new String[] {amount});
        Thread.sleep(300);
    }

    /** Picks a row of the host's game menu (left soft key): bet/chat, kick, invite, players, details, give, buzz, back. */
    static void menu(TableScreen t, int row) throws Exception {
        Phone.press(Phone.LSK);
        Thread.sleep(100);
        // Fails early if the menu is not the eight-row host menu, since rows are reached by
        // counting DOWN presses.
        assertEquals(8, t.popup.children.length);
        for (int i = 0; i < row; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.SELECT);
        Thread.sleep(100);
    }

    /** A table of this mode with these seat ids (-1 empty); ids above 100 are ready. */
    static TableScreen local(int mode, int host, int... ids) {
        // The mode is set globally and the table reads it, so it stays in effect for whatever runs
        // next.
        AppController.listMode = (byte) mode;
        Vector seats = new Vector();
        for (int id : ids) {
            ListItem seat = new ListItem();
            seat.id = id;
            seat.ready = id > 100;
            seats.addElement(seat);
        }
        // Always a Mode3Table whatever the mode; room 1, table 1 and bet 0 are set up locally,
        // without the server.
        TableScreen t = new Mode3Table();
        t.setupRoom((byte) 1, (byte) 1, host, 0, seats, 8);
        return t;
    }

    @Test
    public void startRulesSeatOrderAndWayBack() throws Exception {
        GameMenuTest.user("hal");
        synchronized (AppSession.lock) {
            int me = me();
            // seatOrder puts the phone's seat first: with the phone at seat 2 of 5, 6, me, 7 the
            // order is 2, 3, 0, 1.
            assertArrayEquals(new int[] {2, 3, 0, 1}, local(3, me, 5, 6, me, 7).seatOrder);
            assertArrayEquals(new int[] {0, 2, 1, 3}, local(3, me, me, 6, -1, -1).seatOrder);
            assertArrayEquals(new int[] {0, 1, 2, 3}, local(3, 5, 5, -1, 6, -1).seatOrder);
            // In mode 3, start is offered only when another seat is filled and every filled seat
            // is ready: alone gives none, a ready 106 gives start, and an unready 7 takes it away
            // again.
            assertNull(local(3, me, me, -1, -1, -1).middleCommand);
            assertNotNull(local(3, me, me, 106, -1, -1).middleCommand);
            assertNull(local(3, me, me, 106, 7, -1).middleCommand);
            // Mode 1 keeps the same rule with two seats.
            assertNull(local(1, me, me, -1).middleCommand);
            assertNotNull(local(1, me, me, 106).middleCommand);
            // Mode 17 offers start even when the host is alone.
            TableScreen lone = local(17, me, me, -1, -1, -1);
            assertSame(lone.startCommand, lone.middleCommand);
            // Cleared so that the popups checked at the end come only from the calls below.
            Popup.active.removeAllElements();
            lone.tryStartGame();
            TableScreen guest = local(3, 5, 5, me, -1, -1);
            assertSame(guest.cancelCommand, guest.middleCommand);
            assertEquals(Messages.get(271), guest.cancelCommand.label);
            guest.findSeat(me).ready = true;
            ((PlainTable) guest).refreshCommands();
            assertEquals(Messages.get(218), guest.cancelCommand.label);
            TableScreen left = local(3, 5, 5, me, 106, -1);
            left.setSeatValue(5, me); // 14: the host left, I host now
            assertEquals(-1, ((ListItem) left.seats.elementAt(0)).id);
            assertSame(left.startCommand, left.middleCommand);
            local(3, me, me, 106, 7, -1).tryStartGame();
            AppController.listMode = 1;
            // Pushed so that leaving the room returns to ROOMLIST.
            BaseScreen.screenStack.push("ROOMLIST");
            guest.leaveRoom(true);
        }
        // The newest and the oldest popup both hold message 228.
        assertEquals(Messages.get(228) + " " + Messages.get(228), popup() + " " + text(Popup.active.firstElement()));
        Phone.await("ROOMLIST");
    }
}
