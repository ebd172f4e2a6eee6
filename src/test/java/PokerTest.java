import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.util.Vector;
import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

/** Poker (game 6, CardTable + GameStateHandler): the MIDlet and a bot at the stand-in's table. */
public class PokerTest {

    /**
     * Polls every 20 ms for up to 10 s, each check under AppSession.lock; an exception thrown by
     * the check ends the wait at once.
     */
    static void until(Callable<Boolean> check) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            synchronized (AppSession.lock) {
                if (check.call()) {
                    return;
                }
            }
        }
        throw new AssertionError("timed out on " + AppSession.getCurrentScreen());
    }

    static Object field(Object owner, String name) throws Exception {
        // Walks up the superclasses to find inherited fields. A name found nowhere reaches a null
        // superclass and throws NullPointerException. A Class as owner reads a static field.
        for (Class type = owner instanceof Class ? (Class) owner : owner.getClass();; type = type.getSuperclass()) {
            try {
                java.lang.reflect.Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner instanceof Class ? null : owner);
            } catch (NoSuchFieldException e) {
            }
        }
    }

    static void fire(CommandHandler handler, Object button) {
        synchronized (AppSession.lock) {
            // The command is handed over with a null source.
            handler.onCommand(new Object[] {button, null});
        }
    }

    /** The next 82 of this sub type the bot gets, past room and table. */
    static DataInputStream next82(Phone.Bot bot, int sub) throws Exception {
        // After the sub-type byte comes a short (room and table), which is skipped, so the stream
        // returned starts at the sub-type's own fields.
        for (DataInputStream in = bot.next(82);; in = bot.next(82)) {
            if (in.readByte() == sub) {
                in.readShort();
                return in;
            }
        }
    }

    /** The bot opens a table; the MIDlet quick-plays from the game's menu command, sits, is ready; the bot starts. */
    static TableScreen join(int game, String command, String title, Phone.Bot bot) throws Exception {
        // The bot chooses game 6 and opens a table, then waits for the 1900 reply so that the
        // table exists before the MIDlet quick-plays.
        bot.send(61, p().b(game));
        bot.send(1900, p().i(0).i(100).b(5).u("t"));
        bot.next(1900);
        fire(AppController.instance, field(AppController.class, command));
        fire(AppController.instance, new Button(201, "", AppController.instance));
        TableScreen table = (TableScreen) Phone.await(title);
        fire(table, table.middleCommand);
        // The MIDlet's ready flag (16) must reach the bot before the bot starts the round with
        // 504.
        bot.next(16);
        bot.send(504, p().b(table.roomType).b(table.roomIndex));
        return table;
    }

    static GameServer.Packet p() {
        return new GameServer.Packet();
    }

    static PlayerEntry seat(CardTable table, int id) {
        return (PlayerEntry) table.findSeat(id);
    }

    @BeforeClass
    public static void login() throws Exception {
        Phone.register("ann", "pw");
    }

    @Test
    public void roundWithRaiseFoldAndResult() throws Exception {
        Phone.Bot bot = new Phone.Bot("bob", "pw");
        CardTable table = (CardTable) join(6, "game6Command", "POKERHK", bot);
        int ann = AppController.selectedItem.id;
        long money = GameServer.START_MONEY;
        // hole cards: the MIDlet picks in its selection dialog; the bot shows its first card
        byte shown = next82(bot, 38).readByte();
        Phone.awaitDialog(SelectionScreen.class);
        bot.send(82, p().b(table.roomType).b(table.roomIndex).b(43).b(shown));
        Phone.press(Phone.SELECT);
        until(() -> seat(table, bot.id).hand.size() == 2 && ((Card) seat(table, bot.id).hand.elementAt(1)).value == shown);
        // the host bot acts first and raises 300; the MIDlet sees its chips and the pot, and calls
        assertEquals(bot.id, next82(bot, 37).readInt());
        bot.send(82, p().b(table.roomType).b(table.roomIndex).b(2).i(300));
        // countdownMs holds the 300 just raised.
        until(() -> seat(table, bot.id).chips == money - 300 && field(table, "countdownMs").equals(300L));
        fire(table, field(table, "standButton"));
        next82(bot, 3);
        next82(bot, 7);
        until(() -> ((Vector) field(table, "cards")).size() == 3 && seat(table, bot.id).hand.size() == 3);
        // the connection drops: the reconnect prompt's OK logs in again, and the round comes back
        // with the MIDlet's own cards, the pot and whose turn it is
        next82(bot, 37);
        // Closing the MIDlet's connection on the server side is what brings up the reconnect
        // prompt.
        GameServer.online.get(ann).close();
        Phone.await("LOGIN");
        Phone.awaitDialog(MessagePanel.class);
        Phone.press(Phone.LSK);
        CardTable back = (CardTable) Phone.await("POKERHK");
        // The rejoin builds a new CardTable; after the call matches the raise, countdownMs is 600
        // (300 + 300).
        until(() -> back != table && field(back, "cards") != null && ((Vector) field(back, "cards")).size() == 3 && field(back, "countdownMs").equals(600L)
                && field(back, "activeId").equals(bot.id) && back.timestamp > 0 && seat(back, ann).chips == money - 300);
        // the bot folds, the MIDlet takes the pot
        bot.send(82, p().b(back.roomType).b(back.roomIndex).b(5).i(0));
        assertEquals(bot.id, next82(bot, 5).readInt());
        assertEquals(ann, next82(bot, 34).readInt());
        until(() -> back.middleCommand == back.exitCommand);
        assertTrue(seat(back, bot.id).marked);
        // The pot gives back the MIDlet's 300 and adds the bot's 300: START_MONEY + 300.
        assertEquals(money + 300, seat(back, ann).chips);
        // the round's end clears the ready flags (16), so the next ready press sends ready
        DataInputStream cleared = bot.next(16);
        assertEquals(ann, cleared.readInt());
        assertFalse(cleared.readBoolean());
        fire(back, back.exitCommand);
        until(() -> back.middleCommand != null && back.middleCommand != back.exitCommand);
        fire(back, back.middleCommand);
        DataInputStream ready = bot.next(16);
        assertEquals(ann, ready.readInt());
        assertTrue(ready.readBoolean());
        until(() -> AppController.selectedItem.getMoney() == money + 300);
        // the own profile's options tab: poker (the sixth game) counts the round, played and won
        ProfileTest.openOwnProfile();
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        // Five DOWN presses reach the sixth row, poker.
        for (int i = 0; i < 5; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.SELECT);
        ProfileTest.awaitText("ann 6");
        Phone.press(Phone.LSK);
        ChoiceDialog figures = (ChoiceDialog) Phone.awaitDialog(ChoiceDialog.class);
        // Options 4 and 5 are message 91 and message 150, each followed by a count of 1: played
        // and won.
        assertEquals(Messages.getMessage(91) + 1, figures.options[4]);
        assertEquals(Messages.getMessage(150) + 1, figures.options[5]);
        Phone.press(Phone.RSK);
    }

    /** A five-seat table the server does not know: the MIDlet at seat me, player 999 at seat other. */
    static CardTable table(int me, int other) {
        Vector seats = new Vector();
        for (int i = 0; i < 5; i++) {
            seats.addElement(new PlayerEntry());
            ((ListItem) seats.lastElement()).id = i == me ? AppController.selectedItem.id : i == other ? 999 : -1;
        }
        CardTable t = new CardTable();
        // Room type 3 and index 9 are the two bytes after the sub-type in the packets that
        // everyPacketReachesTheTable hands to this table.
        t.setupRoom((byte) 3, (byte) 9, 999, 100, seats, 8);
        // Made the current screen so that incoming packets and the tests' commands reach this
        // table.
        return (CardTable) (AppController.currentScreen = t);
    }

    /** Bytes sent when the button fires, with this amount typed in the open dialog. */
    static int sent(CardTable t, String button, String amount) throws Exception {
        // The connection's byte counter measures the request: 0 means nothing was sent, 13 is one
        // amount request, 7 is the table-list request.
        int before = Actions.connection.sentBytes;
        if (amount != null) {
            ((InputDialog) BaseScreen.activeDialog).input.setText(amount);
        }
        t.onCommand(new Object[] {field(t, button), t});
        return Actions.connection.sentBytes - before;
    }

    static String input() {
        return ((InputDialog) BaseScreen.activeDialog).input.getText();
    }

    @Test
    public void betAndRaiseAmountsAreChecked() throws Exception {
        synchronized (AppSession.lock) {
            int ann = AppController.selectedItem.id;
            CardTable t = table(0, 1);
            t.startTimer((byte) 15, 100);
            t.updateBets(new int[] {ann, 999}, new int[] {1000, 1000});
            // The bet to match is 300, so the raise prompt offers 300.
            t.setRoundState(ann, new int[] {1, 2, 3, -1}, 300, (byte) 20);
            // bet (82/1, 13 bytes): offered at the minimum; below it asks again; not a number stays
            sent(t, "infoButton", null);
            assertEquals("100", input());
            assertEquals(0, sent(t, "betButton", "99"));
            Dialog again = BaseScreen.activeDialog;
            assertEquals(Messages.get(499) + 100, again.message);
            assertEquals(0, sent(t, "betButton", "1o0"));
            assertTrue(again == BaseScreen.activeDialog);
            assertEquals(13, sent(t, "betButton", "100"));
            // The prompt is cleared from the screen after the amount is sent.
            assertNull(BaseScreen.activeDialog); // the re-prompt took the first prompt's place
            // raise: offered at the bet to match; below it asks again with it
            sent(t, "timeButton", null);
            assertEquals("300", input());
            assertEquals(0, sent(t, "raiseButton", "299"));
            assertEquals(Messages.get(499) + 300, BaseScreen.activeDialog.message);
            assertEquals(13, sent(t, "raiseButton", "300"));
            assertNull(BaseScreen.activeDialog);
            // fewer chips than the bet: offered all of them, and all of them are enough
            t.updateBets(new int[] {ann}, new int[] {250});
            sent(t, "timeButton", null);
            assertEquals("250", input());
            assertEquals(0, sent(t, "raiseButton", "200"));
            assertEquals(Messages.get(497) + "(250)", BaseScreen.activeDialog.message);
            assertEquals(13, sent(t, "raiseButton", "250"));
            // Cleared here so that no dialog is left over for the next test.
            BaseScreen.activeDialog = null;
        }
    }

    @Test
    public void everyCommandSendsItsRequest() throws Exception {
        synchronized (AppSession.lock) {
            CardTable t = table(0, 1);
            for (String button : new String[] {"standButton", "splitButton", "surrenderButton", "doubleButton",
                    "rebuyButton", "buyinButton", "sendButton", "exitCommand"}) {
                // The button's name is the assertion message, so a failure shows which command
                // sent the wrong size.
                assertEquals(button, 13, sent(t, button, null));
            }
            // The allowed range is 1 to 5000, so -5 is refused and 500 is sent.
            t.showRange(1, 5000);
            assertEquals(0, sent(t, "clearButton", "-5"));
            assertEquals(13, sent(t, "clearButton", "500"));
            t.showResult(100, "x", (byte) 0, new int[0], new Vector());
            assertEquals("100", input());
            assertEquals(0, sent(t, "insureButton", "-1"));
            assertEquals(13, sent(t, "insureButton", "100"));
            // quit asks for the room's tables (502)
            assertEquals(7, sent(t, "quitButton", null));
            BaseScreen.activeDialog = null;
        }
    }

    static void poker(int type, GameServer.Packet p) {
        new GameStateHandler().handle(new Message(type, p.data()));
    }

    static String shown() throws Exception {
        return String.join(" ", (String[]) field(BaseScreen.activeDialog, "lines"));
    }

    @Test
    public void everyPacketReachesTheTable() throws Exception {
        synchronized (AppSession.lock) {
            int ann = AppController.selectedItem.id;
            CardTable t = table(0, 1);
            // Packets go straight through GameStateHandler, outside any connection, to the table
            // set up just above.
            poker(82, p().b(12).b(1).i(999).z(true).b(2).b(5).b(6));
            assertTrue(seat(t, 999).marked);
            assertEquals(6, ((Card) seat(t, 999).hand.elementAt(1)).value);
            poker(82, p().b(19).b(3).b(9).u("m"));
            assertEquals("m", field(t, "message"));
            poker(82, p().b(29).b(3).b(9).b(0).u("n").b(1));
            assertEquals("n", shown());
            poker(82, p().b(32).b(3).b(9).i(ann));
            assertEquals(Messages.get(62), shown());
            poker(82, p().b(36).b(3).b(9).u("r").i(77).b(1).i(999).b(2).b(1).b(2));
            assertEquals("77", input());
            assertEquals(2, ((Card) seat(t, 999).hand.elementAt(1)).value);
            poker(82, p().b(41).b(3).b(9).i(1).i(9));
            assertEquals(Messages.get(240) + "(1-9)", BaseScreen.activeDialog.message);
            poker(82, p().b(39).b(3).b(9).i(250).l(5000));
            assertEquals(250, t.bet);
            assertEquals(5000, AppController.selectedItem.getMoney());
            // the result: an earlier player shows no cards, a later one shows its card
            poker(82, p().b(34).b(3).b(9).i(999).i(ann).i(0).b(0).i(999).i(50).b(1).b(7).b(0).u("w"));
            assertEquals(7, ((Card) seat(t, 999).hand.elementAt(0)).value);
            poker(1902, p().i(999).i(ann));
            assertEquals(null, seat(t, 999));
            assertEquals(ann, t.turnId);
            // the snapshot on rejoin
            t = table(1, 0);
            poker(2200, p().b(10).z(false).z(true).b(2).b(3).b(40).b(0).u("x")
                    .i(ann).i(200).b(2).b(2).b(3).b(20).z(false).b(5)
                    .i(999).i(800).i(200).z(true).u("").b(2).b(-1).b(-1)
                    .i(ann).i(900).i(100).z(false).u("").b(2).b(-1).b(40).i(-1).i(-1).i(-1));
            assertEquals(40, ((Card) ((Vector) field(t, "cards")).elementAt(1)).value);
            assertEquals(900, seat(t, ann).chips);
            assertTrue(seat(t, 999).marked && !seat(t, ann).marked);
            assertEquals(300L, field(t, "countdownMs"));
            assertEquals(ann, field(t, "activeId"));
            assertEquals(200L, field(t, "currentBet"));
            assertArrayEquals(new int[] {2, 3}, (int[]) field(t, "slotActions"));
            // The rejoin snapshot sets a deadline more than 15 s ahead of now.
            assertTrue(t.timestamp > System.currentTimeMillis() + 15000);
            BaseScreen.activeDialog = null;
        }
    }
}
