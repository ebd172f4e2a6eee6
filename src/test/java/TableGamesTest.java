/*
 * Checks games 2, 9 and 16 in two ways. One way joins a live table with a bot and waits for the
 * deal. The other builds a table in room 3, table 9 and feeds packets straight to each game's
 * handler. Those handler tests show that a packet for another table or room is ignored while one
 * for room 3, table 9 is applied, and that packet 2200 rebuilds a game in progress. All tests
 * share one account and one bot, both created in login.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** Games 2, 9 and 16: the stand-in deals and the tables show it; their handlers keep to their own table. */
public class TableGamesTest {

    /**
     * Shared by every test as the opponent; created once in login.
     */
    static Phone.Bot bot;

    @BeforeClass
    public static void login() throws Exception {
        Phone.register("ann", "pw");
        bot = new Phone.Bot("bob", "pw");
    }

    /**
     * Reads private fields by reflection through PokerTest.
     */
    static Object field(Object owner, String name) throws Exception {
        return PokerTest.field(owner, name);
    }

    static GameServer.Packet p() {
        return new GameServer.Packet();
    }

    static Vector hand(TableScreen t, int id) {
        // Casts the seat with that id to CardPlayerItem; the cast fails for seats of other types.
        return ((CardPlayerItem) t.findSeat(id)).hand;
    }

    static void handle(ModeHandler handler, int type, GameServer.Packet p) {
        // Calls the handler directly, not through the dispatcher, so only the handler's own room
        // and table check decides whether the packet applies.
        handler.handle(new Message(type, p.data()));
    }

    /** A table the server does not know (room 3, table 9): seat 0 the MIDlet, seat 1 player 999. */
    static TableScreen table(TableScreen t, Class seat, int count) throws Exception {
        // Seat 0 gets the phone's own id, seat 1 player 999 and every further seat -1.
        Vector seats = new Vector();
        for (int i = 0; i < count; i++) {
            seats.addElement(seat.newInstance());
            ((ListItem) seats.lastElement()).id = i == 0 ? AppController.selectedItem.id : i == 1 ? 999 : -1;
        }
        // Room 3, table 9, the phone as host, bet 100; the screen is also made current so the
        // handlers find it.
        t.setupRoom((byte) 3, (byte) 9, AppController.selectedItem.id, 100, seats, 8);
        return (TableScreen) (AppController.currentScreen = t);
    }

    @Test
    public void xizachDealsTwoCardsEach() throws Exception {
        // Game 2 with the bot as opponent; waits until the phone holds two cards and the bot is to
        // act.
        GameController t = (GameController) PokerTest.join(2, "game2Command", "GAME_XIZACH", bot);
        int ann = AppController.selectedItem.id;
        PokerTest.until(() -> t.gameStarted && hand(t, ann).size() == 2
                && field(t, "activeId").equals(bot.id));
        assertTrue(((Card) hand(t, ann).elementAt(0)).value >= 0);
        // The opponent's cards arrive hidden as -1, while the phone's own hold real values.
        assertEquals(-1, ((Card) hand(t, bot.id).elementAt(0)).value);
    }

    @Test
    public void chessBoardStartsWithTheMidletAtTheBottom() throws Exception {
        BoardScreen t = (BoardScreen) PokerTest.join(9, "game9Command", "COVUA", bot);
        PokerTest.until(() -> t.gameStarted && field(t, "board") != null);
        // the host bot owns the game (+10, top); the MIDlet's pieces (+20): back rank row 7, pawns row 6
        PokerTest.until(() -> ((byte[][]) field(t, "board"))[0][7] == 24 && ((byte[][]) field(t, "board"))[3][6] == 21);
        byte[][] board = (byte[][]) field(t, "board");
        // The board is indexed [column][row]: the bot's +10 pieces hold row 0, so 16 sits at
        // column 4 there, and the centre square 4,4 is empty.
        assertEquals(16, board[4][0]);
        assertEquals(0, board[4][4]);
        assertEquals(bot.id, field(t, "activeId"));
        // leaving during the game asks first: the menu's last row (help, give, buzz, back), then leave
        Phone.press(Phone.LSK);
        Thread.sleep(100);
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.SELECT);
        assertEquals(Messages.get(88), TableTest.text(Phone.awaitDialog(MessagePanel.class)));
        Phone.press(Phone.LSK);
        // Confirming the leave sends packet 14 to the bot carrying the phone's id.
        assertEquals(AppController.selectedItem.id, bot.next(14).readInt());
    }

    @Test
    public void tienlenDealsThirteenCards() throws Exception {
        GameModel t = (GameModel) PokerTest.join(16, "game16Command", "TIENLEN", bot);
        // Thirteen cards are dealt, each checked to lie in 0 to 51.
        PokerTest.until(() -> t.gameStarted && ((Vector) field(t, "hand")).size() == 13);
        for (Object card : (Vector) field(t, "hand")) {
            assertTrue(((Card) card).value >= 0 && ((Card) card).value < 52);
        }
        // The turn starts at seat 0.
        assertEquals((byte) 0, field(t, "turnSeat"));
    }

    @Test
    public void xizachKeepsToItsTableAndRestores() throws Exception {
        // Each handler test holds the session lock, so the UI thread cannot change the current
        // screen while packets are applied.
        synchronized (AppSession.lock) {
            int ann = AppController.selectedItem.id;
            GameController t = (GameController) table(new GameController(), CardPlayerItem.class, 4);
            // Packet 21 for table 8 leaves seat 999 at state 0; the same packet for table 9 sets
            // it to 1.
            handle(new PacketDispatcher(), 21, p().b(3).b(8).b(0).i(999).b(1));
            assertEquals(0, ((CardPlayerItem) t.findSeat(999)).state);
            handle(new PacketDispatcher(), 21, p().b(3).b(9).b(0).i(999).b(1));
            assertEquals(1, ((CardPlayerItem) t.findSeat(999)).state);
            // Packet 2200 rebuilds the running game; among its fields are the bet 500 and the
            // phone's cards, whose second value, 25, is read back below.
            handle(new PacketDispatcher(), 2200, p().i(2).z(true).z(false).i(500).i(20)
                    .i(ann).i(2).b(12).b(25).i(ann).b(0).i(0).i(2).b(-1).b(-1).i(999).b(2).i(40).i(3).b(-1).b(-1).b(-1));
            assertTrue(t.gameStarted);
            assertEquals(500, t.bet);
            assertEquals(ann, field(t, "activeId"));
            assertEquals(25, ((Card) hand(t, ann).elementAt(1)).value);
        }
    }

    @Test
    public void chessKeepsToItsTableAndTurnsTheOwnersBoard() throws Exception {
        synchronized (AppSession.lock) {
            int ann = AppController.selectedItem.id;
            BoardScreen t = (BoardScreen) table(new BoardScreen(), BoardPlayerItem.class, 2);
            // Packet 19 for table 8 leaves the score at 0; for table 9 it sets the score to 7.
            handle(new PacketHandler(), 19, p().b(3).b(8).i(7));
            assertEquals(0, field(t, "score"));
            handle(new PacketHandler(), 19, p().b(3).b(9).i(7));
            assertEquals(7, field(t, "score"));
            // the MIDlet owns the game: both sides are mirrored, its own (+10) to the bottom
            handle(new PacketHandler(), 2200, p().i(ann).i(2).i(0).i(3)
                    .i(999).i(40).b(1).b(2).b(6).i(ann).i(60).b(2).b(74).b(6).b(61).b(1));
            byte[][] board = (byte[][]) field(t, "board");
            // The owner's pieces take the +10 values, so here the phone's 16 sits on bottom row 7
            // and the guest's 26 on top row 0, the reverse of the live chess test.
            assertEquals(26, board[5][0]);
            assertEquals(16, board[3][7]);
            assertEquals(11, board[6][6]);
        }
    }

    @Test
    public void tienlenKeepsToItsTableAndTheHost() throws Exception {
        synchronized (AppSession.lock) {
            int ann = AppController.selectedItem.id;
            GameModel t = (GameModel) table(new GameModel(), BoardPlayerItem.class, 4);
            // Room 4, table 9 is a different room, so tableValue stays 0; only room 3, table 9
            // applies.
            handle(new TurnPacketHandler(), 19, p().b(4).b(9).i(7));
            assertEquals(0, field(t, "tableValue"));
            handle(new TurnPacketHandler(), 19, p().b(3).b(9).i(7));
            assertEquals(7, field(t, "tableValue"));
            // a turn names a seat; the host stays
            handle(new TurnPacketHandler(), 47, p().b(10).b(1));
            assertEquals((byte) 1, field(t, "turnSeat"));
            assertEquals(ann, t.turnId);
            GameServer.Packet p = p().b(16);
            for (int i = 0; i < 13; i++) {
                // Cards 0, 4, 8 and so on up to 48, so the thirteenth card, at index 12, is 48.
                p.b(i * 4);
            }
            // Three more bytes follow the thirteen cards; after this packet the trump reads 2.
            handle(new TurnPacketHandler(), 2200, p.b(1).b(0).b(2));
            assertTrue(t.gameStarted);
            assertEquals(48, ((Card) ((Vector) field(t, "hand")).elementAt(12)).value);
            assertEquals((byte) 2, field(t, "trump"));
        }
    }
}
