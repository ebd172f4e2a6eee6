/*
 * Tests rankings, the shop, the inventory, avatar buying and money top-up through the MIDlet
 * against the in-process server. Each step checks both the client's list rows and balance and the
 * server's Account and ServerShop records. awaitList waits for an ItemListScreen of a given kind
 * with rows loaded, and choose selects the focused row and accepts its confirm box. Client state
 * is read under AppSession.lock, and server state is changed under the GameServer class lock. Sent
 * SMS messages are checked in the emulator's Connection.sent, where each entry's first string is
 * the address and its second is the text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

import org.microemu.cldc.sms.Connection;

/** Rankings, the shop and the inventory, money and SMS top-up. */
public class ShopTest {

    /**
     * As used here, kind 0 is the ranking, 1 the avatars, 2 the inventory and 3 the shop.
     * Requiring a non-empty menu waits for the server's rows, not just for the screen to open.
     */
    static ItemListScreen awaitList(int kind) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            BaseScreen screen = AppSession.getCurrentScreen();
            if (screen instanceof ItemListScreen && ((ItemListScreen) screen).kind == kind
                    && !((Menu) ProfileTest.field(screen, "menu")).items.isEmpty()) {
                return (ItemListScreen) screen;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no list of kind " + kind + "; showing " + AppSession.getCurrentScreen());
    }

    /** Chooses the selected row of the list and confirms (the list's own confirm box). */
    static void choose(BaseScreen screen) throws Exception {
        synchronized (AppSession.lock) {
            // Clearing first makes the awaited MessagePanel the confirm box raised by this SELECT
            // rather than a leftover one, and LSK accepts it.
            screen.clearDialogs();
        }
        Phone.press(Phone.SELECT);
        Phone.awaitDialog(MessagePanel.class);
        Phone.press(Phone.LSK);
    }

    static Vector rows(BaseScreen screen) throws Exception {
        // The private menu's items Vector holds the rows in display order, so index 0 is the first
        // row.
        return ((Menu) ProfileTest.field(screen, "menu")).items;
    }

    static long money() {
        synchronized (AppSession.lock) {
            return AppController.selectedItem.getMoney();
        }
    }

    /**
     * The final assert after the loop makes a timeout fail with the expected and actual balance.
     */
    static void awaitMoney(long value) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (money() != value && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(value, money());
    }

    @Test
    public void rankingListsPlayersByMoneyAndOpensTheirProfile() throws Exception {
        ProfileTest.fresh("rik");
        Phone.Bot rich = new Phone.Bot("rich", "pw");
        synchronized (GameServer.class) {
            // Set on the server before the ranking is requested, so this player sorts to the top.
            // Id 11 opens the ranking list.
            GameServer.accounts.get("rich").money = 99999;
        }
        ProfileTest.fire(AppController.instance, 11);
        ItemListScreen list = awaitList(0);
        ListEntry first = (ListEntry) rows(list).elementAt(0);
        assertEquals("rich", first.name);
        assertEquals(99999, first.getValue());
        // SELECT on the focused first row opens that player's profile, whose index must be the
        // bot's id.
        Phone.press(Phone.SELECT);
        ProfileForm form = (ProfileForm) Phone.await("PROFILE");
        assertEquals(rich.id, form.profile.index);
        rich.socket.close();
    }

    @Test
    public void buyingTakesThePriceAndTooLittleMoneyIsRefusedWithTopUpBySms() throws Exception {
        ProfileTest.fresh("bea");
        GameServer.Account me = GameServer.accounts.get("bea");
        ProfileForm form = ProfileTest.openOwnProfile();
        // Command 8 opens the shop. Choosing its first row buys item 1: price(1) leaves both the
        // client's and the server's balance, and one item is stored.
        ProfileTest.fire(form, 8);
        ItemListScreen shop = awaitList(3);
        choose(AppSession.getCurrentScreen());
        awaitMoney(GameServer.START_MONEY - ServerShop.price(1));
        assertEquals(GameServer.START_MONEY - ServerShop.price(1), me.money);
        assertEquals(1, ServerShop.items(me).size());

        // the inventory lists it; deleting removes it
        synchronized (GameServer.class) {
            ServerShop.add(me, 3);
        }
        synchronized (AppSession.lock) {
            // navigateTo(null) returns to the profile. Command 9 then opens the inventory, which
            // now lists the bought item and the one added on the server.
            shop.navigateTo(null);
        }
        Phone.await("PROFILE");
        ProfileTest.fire(form, 9);
        ItemListScreen inventory = awaitList(2);
        assertEquals(2, rows(inventory).size());
        // Choosing deletes the focused first row, so the row left is item 3 and the server keeps
        // one item.
        choose(AppSession.getCurrentScreen());
        long end = System.currentTimeMillis() + 10000;
        while (rows(inventory).size() != 1 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(3, ((ListEntry) rows(inventory).elementAt(0)).id);
        assertEquals(1, ServerShop.items(me).size());

        // an avatar: 1202, the list's one price taken from the balance
        synchronized (AppSession.lock) {
            inventory.navigateTo(null);
        }
        Phone.await("PROFILE");
        // Command 33 lists avatars. Buying one costs AVATAR_PRICE and sets the player's rank field
        // to ServerShop.AVATAR.
        ProfileTest.fire(form, 33);
        ItemListScreen avatars = awaitList(1);
        long before = money();
        choose(AppSession.getCurrentScreen());
        awaitMoney(before - ServerShop.AVATAR_PRICE);
        assertEquals(ServerShop.AVATAR, AppController.selectedItem.rank);

        // too little money: the server refuses and offers its top-up options
        synchronized (GameServer.class) {
            // With 50 left, the same purchase as before is refused. The MONEY screen opens with a
            // message containing the price and a single top-up row, and the balance stays at 50.
            me.money = 50;
        }
        synchronized (AppSession.lock) {
            avatars.navigateTo(null);
        }
        Phone.await("PROFILE");
        ProfileTest.fire(form, 8);
        awaitList(3);
        choose(AppSession.getCurrentScreen());
        BaseScreen options = Phone.await("MONEY");
        ProfileTest.awaitText(String.valueOf(ServerShop.price(1)));
        synchronized (AppSession.lock) {
            options.clearDialogs();
        }
        assertEquals(50, me.money);
        assertEquals(1, rows(options).size());

        // its SMS entry: the number typed opens the send, which the SMS service records
        int sent = Connection.sent.size();
        Phone.press(Phone.SELECT);
        InputDialog sms = (InputDialog) Phone.awaitDialog(InputDialog.class);
        Phone.press('8');
        Phone.press('1');
        synchronized (AppSession.lock) {
            sms.fields[1].setText("top");
        }
        Phone.press(Phone.LSK);
        ProfileTest.awaitText(Messages.get(315));
        String[] last = (String[]) Connection.sent.elementAt(sent);
        assertEquals("sms://81", last[0]);
        assertEquals("top\nbea " + ServerShop.price(1), last[1]);
        end = System.currentTimeMillis() + 10000;
        // The server notes the SMS on its own thread, so the test polls until ServerShop.sms has
        // an entry. Its second element holds the number, and the balance is unchanged.
        while (ServerShop.sms.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals("81", ServerShop.sms.get(0)[1]);
        assertEquals(50, me.money);
    }

    @Test
    public void anSmsWithoutANumberIsRefused() throws Exception {
        ProfileTest.fresh("cid");
        // Packet 72 opens an SMS form, and LSK goes to the contacts list. The number picked there
        // fills field 0, and emptying that field before sending gives message 221 with nothing
        // added to Connection.sent.
        SupportTest.receive(72, new GameServer.Packet().b(1).u("pay"));
        Phone.awaitDialog(InputDialog.class);
        Phone.press(Phone.LSK);
        Phone.await("CONTACTS");
        Phone.press(Phone.LSK);
        Phone.fill(new String[] {"456"});
        Phone.press(Phone.SELECT);
        InputDialog form = (InputDialog) Phone.awaitDialog(InputDialog.class);
        assertEquals("456", form.getValue(0));
        int sent = Connection.sent.size();
        synchronized (AppSession.lock) {
            form.fields[0].setText("");
        }
        Phone.press(Phone.LSK);
        ProfileTest.awaitText(Messages.get(221));
        assertEquals(sent, Connection.sent.size());
    }

    @Test
    public void serverPushedSmsMoneyAndRewardPackets() throws Exception {
        ProfileTest.fresh("dan");
        // 73: the charge SMS, its template up to '?' and the login name
        int sent = Connection.sent.size();
        // The template PAY?x keeps PAY and appends the nick, so dan gives PAYdan. It is sent to
        // the number that follows in the packet.
        SupportTest.receive(73, new GameServer.Packet().b(1).u("PAY?x").u("999"));
        ProfileTest.awaitText(Messages.get(315));
        assertEquals("sms://999", ((String[]) Connection.sent.elementAt(sent))[0]);
        assertEquals("PAYdan", ((String[]) Connection.sent.elementAt(sent))[1]);

        // 35 (SMS registration): the offer's SMS goes to the number given
        SupportTest.receive(35, new GameServer.Packet().u("").z(true).u("REG").u("888").u("offer"));
        ProfileTest.awaitText("offer");
        Phone.press(Phone.SELECT);
        ProfileTest.awaitText(Messages.get(206));
        assertEquals("sms://888", ((String[]) Connection.sent.elementAt(sent + 1))[0]);
        assertEquals("REG 1", ((String[]) Connection.sent.elementAt(sent + 1))[1]); // the descriptor's Refcode

        // 48 and 45/2: a link offered; 45/4 a confirm; 45/3 effects; 45/1 a loading text
        SupportTest.receive(48, new GameServer.Packet().u("link").u("http://x/"));
        ProfileTest.awaitText("link");
        SupportTest.receive(45, new GameServer.Packet().b(2).u("link2").u("http://y/"));
        ProfileTest.awaitText("link2");
        SupportTest.receive(45, new GameServer.Packet().b(4).u("sure"));
        ProfileTest.awaitText("sure");
        int effects = ((Vector) ProfileTest.field(BaseScreen.class, "activeTickers")).size();
        // The 45/3 packet carries two id and text pairs, and each pair adds one ticker.
        SupportTest.receive(45, new GameServer.Packet().b(3).i(1).u("a").i(2).u("b"));
        assertEquals(effects + 2, ((Vector) ProfileTest.field(BaseScreen.class, "activeTickers")).size());

        // 17, 1006 and 101/17: the balance set, credited, a reward shown
        SupportTest.receive(17, new GameServer.Packet().l(12345).u("won"));
        // Packet 17 sets the balance outright, then 1006 adds 55 to it: 12345 + 55 = 12400.
        assertEquals(12345, money());
        SupportTest.receive(1006, new GameServer.Packet().i(55).u("gift"));
        assertEquals(12400, money());
        SupportTest.receive(101, new GameServer.Packet().b(17).b(0).u("bonus").i(7));
        ProfileTest.awaitText(Messages.get(14) + 7);

        // 2703/2: a second list of SMS ways over the money list, back returns to the first
        SupportTest.receive(44, new GameServer.Packet().b(3).u("web").u("http://z/").u(""));
        BaseScreen options = Phone.await("MONEY");
        // 2703 holds a count followed by that many name and text pairs. Two pairs replace the
        // single row, and RSK restores the first list.
        SupportTest.receive(2703, new GameServer.Packet().i(2).u("s1").u("c1").u("s2").u("c2"));
        assertEquals(2, rows(options).size());
        synchronized (AppSession.lock) {
            options.clearDialogs();
        }
        Phone.press(Phone.RSK);
        assertEquals(1, rows(options).size());
    }
}
