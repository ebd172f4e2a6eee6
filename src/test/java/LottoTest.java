import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A lotto round from the lotto command to its draw, won, lost and refused. */
public class LottoTest {

    /**
     * false waits for the buying screen and true for the draw's result. This polls for 10 seconds
     * without the lock.
     */
    static LottoScreen awaitLotto(boolean result) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            BaseScreen screen = AppSession.getCurrentScreen();
            if (screen instanceof LottoScreen && (Boolean) ProfileTest.field(screen, "result") == result) {
                return (LottoScreen) screen;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no lotto screen " + result + "; showing " + AppSession.getCurrentScreen());
    }

    /** Picks the first range on sale and buys this number. */
    static void buy(int number) throws Exception {
        ProfileTest.fire(AppController.instance, 50);
        LottoScreen lotto = awaitLotto(false);
        synchronized (AppSession.lock) {
            // Boxes are cleared so SELECT picks the first range on sale.
            lotto.clearDialogs();
        }
        Phone.press(Phone.SELECT);
        Phone.fill(new String[] {String.valueOf(number)});
    }

    @Test
    public void aRoundIsWonLostAndRefusedByItsDraw() throws Exception {
        ProfileTest.fresh("lou");
        GameServer.Account me = GameServer.accounts.get("lou");
        Phone.Bot other = new Phone.Bot("lea", "pw");
        // nextDraw is the number the coming draw picks, so buying it wins.
        int win = ServerShop.nextDraw();
        buy(win);
        ShopTest.awaitMoney(GameServer.START_MONEY - ServerShop.TICKET);

        // the round is drawn when another player buys: off the lotto screen its result shows
        synchronized (AppSession.lock) {
            AppSession.getCurrentScreen().clearDialogs();
        }
        Phone.press(Phone.RSK);
        Phone.await("MAINMENU");
        // The other player buys win + 1, not the winning number.
        other.send(1403, new GameServer.Packet().i(win + 1));
        LottoScreen result = awaitLotto(true);
        Option drawn = (Option) ShopTest.rows(result).elementAt(0);
        assertEquals(win, drawn.value);
        assertEquals(Messages.get(472) + " 1", result.caption);
        ShopTest.awaitMoney(GameServer.START_MONEY - ServerShop.TICKET + ServerShop.PRIZE);
        assertEquals(me.money, ShopTest.money());

        // lost, while on the lotto screen: the draw is fetched, the result not shown over it
        synchronized (AppSession.lock) {
            result.clearDialogs();
        }
        Phone.press(Phone.RSK);
        Phone.await("MAINMENU");
        // This is never the drawn number: 9 gives 1 and 4 gives 5, always within 1 to 9.
        int lose = ServerShop.nextDraw() % 9 + 1;
        buy(lose);
        ShopTest.awaitMoney(me.money);
        other.send(1403, new GameServer.Packet().i(lose));
        long end = System.currentTimeMillis() + 10000;
        // This polls without the lock until two draws are listed and ignoreNext is clear.
        while (((java.util.Vector) ProfileTest.field(LottoScreen.class, "numbers")).size() < 2 || LottoScreen.ignoreNext) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        awaitLotto(false);
        assertEquals(GameServer.START_MONEY - 2 * ServerShop.TICKET + ServerShop.PRIZE, ShopTest.money());

        // too little money: refused by the server, nothing taken
        synchronized (GameServer.class) {
            // Money is changed under the server's lock. The refusal below shows the ticket price.
            me.money = 50;
        }
        long before = ShopTest.money();
        buy(win);
        ProfileTest.awaitText(String.valueOf(ServerShop.TICKET));
        assertEquals(before, ShopTest.money());
        // Closing the socket signs the other player out.
        other.socket.close();
    }
}
