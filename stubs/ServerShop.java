/*
 * Part of the stand-in game server (see GameServer): rankings, shop, money, SMS top-up and lotto.
 * The shop sells items 1..ITEMS (price 100 x id) and avatars AVATAR..AVATAR+AVATARS-1 (one price);
 * names are the ids. What each account owns is kept here; balances are the accounts' money.
 * Lotto: a round is drawn once it has ROUND_TICKETS tickets; its number walks the first range by
 * a fixed step (nextDraw), matching tickets win PRIZE. SMS are only recorded (no credit).
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ServerShop {

    static final int ITEMS = 4;
    static final int AVATAR = 100;
    static final int AVATARS = 3;
    static final int AVATAR_PRICE = 500;

    /** One owned item: its number in the owner's list and the item id. */
    static final class Owned {
        final int seq;
        final int item;

        Owned(int seq, int item) {
            this.seq = seq;
            this.item = item;
        }
    }

    /** Lotto: the ranges on sale, a ticket's price, a winner's prize, tickets per round. */
    static final int[][] RANGES = {{1, 9}, {10, 99}};
    static final int TICKET = 100;
    static final int PRIZE = 1000;
    static final int ROUND_TICKETS = 2;

    /** A lotto ticket: who bought which number. */
    static final class Ticket {
        final GameServer.Account account;
        final int number;

        Ticket(GameServer.Account account, int number) {
            this.account = account;
            this.number = number;
        }
    }

    static final List<Ticket> tickets = new ArrayList<Ticket>();
    /** The numbers drawn so far, one per round (round n is draws.get(n - 1)). */
    static final List<Integer> draws = new ArrayList<Integer>();

    /** The number the next round draws: it walks the first range by a fixed step. */
    static int nextDraw() {
        int[] range = RANGES[0];
        return range[0] + (draws.size() * 7) % (range[1] - range[0] + 1);
    }

    static final Map<GameServer.Account, List<Owned>> owned = new HashMap<GameServer.Account, List<Owned>>();
    private static int nextSeq = 1;

    static int price(int item) {
        return item >= AVATAR ? AVATAR_PRICE : 100 * item;
    }

    static List<Owned> items(GameServer.Account account) {
        List<Owned> list = owned.get(account);
        if (list == null) {
            list = new ArrayList<Owned>();
            owned.put(account, list);
        }
        return list;
    }

    static Owned add(GameServer.Account account, int item) {
        Owned o = new Owned(nextSeq++, item);
        items(account).add(o);
        return o;
    }

    /** Answers one request of this area; false when the type is not one of its own. */
    static boolean handle(GameServer.Client client, int type, DataInputStream in) throws IOException {
        GameServer.Account me = client.account;
        if (me == null) {
            return false;
        }
        switch (type) {
        case 1201: { // I kind, B page, B sub: 12 the ranking (by money), 2 my inventory (1010)
            int kind = in.readInt();
            byte page = in.readByte();
            byte sub = in.readByte();
            if (kind == 2) {
                List<Owned> mine = items(me);
                GameServer.Packet packet = new GameServer.Packet().i(mine.size());
                for (Owned o : mine) {
                    packet.i(o.seq).i(o.item).u(String.valueOf(o.item)).u(String.valueOf(price(o.item)));
                }
                client.send(1010, packet);
            } else {
                List<GameServer.Account> all = new ArrayList<GameServer.Account>(GameServer.accounts.values());
                all.sort((a, b) -> Long.compare(b.money, a.money));
                GameServer.Packet packet = new GameServer.Packet().i(sub);
                for (int i = page * 10; i < all.size() && i < page * 10 + 10; i++) {
                    GameServer.Account a = all.get(i);
                    packet.i(a.id).u(a.nick).i((int) a.money).i(0).i(i + 1);
                }
                client.send(1201, packet);
            }
            return true;
        }
        case 521: { // the shop -> 101/2 [I 0, B 0, I page 0, *(I id, U name, I price, U detail, b)]
            GameServer.Packet packet = new GameServer.Packet().b(2).i(0).b(0).i(0);
            for (int item = 1; item <= ITEMS; item++) {
                packet.i(item).u(String.valueOf(item)).i(price(item)).u(String.valueOf(price(item))).z(false);
            }
            client.send(101, packet);
            return true;
        }
        case 523: { // I page, I kind: the avatars -> 101/3 [I page, B kind, I price, *(I -, I id, U, I n, U, b)]
            int page = in.readInt();
            int kind = in.readInt();
            GameServer.Packet packet = new GameServer.Packet().b(3).i(page).b(kind).i(AVATAR_PRICE);
            for (int id = AVATAR; page == 0 && id < AVATAR + AVATARS; id++) {
                packet.i(0).i(id).u(String.valueOf(id)).i(0).u(String.valueOf(AVATAR_PRICE)).z(false);
            }
            client.send(101, packet);
            return true;
        }
        case 530: { // I id: buys an item (101/6) or an avatar (1202); too little money: 101/6 [1, price] and 44
            int item = in.readInt();
            int price = price(item);
            if (item < 1 || item > ITEMS && (item < AVATAR || item >= AVATAR + AVATARS)) {
                return true;
            }
            if (me.money < price) {
                client.send(101, new GameServer.Packet().b(6).b(1).u(String.valueOf(price)));
                topUpOptions(client, price);
                return true;
            }
            me.money -= price;
            if (item >= AVATAR) {
                ServerProfiles.Profile p = ServerProfiles.of(me);
                p.avatar = ServerProfiles.picture(40, 50, 0x404080 + item);
                p.avatarVersion = item;
                client.send(1202, new GameServer.Packet().i(item));
            } else {
                add(me, item);
                client.send(101, new GameServer.Packet().b(6).b(0).i(price));
            }
            return true;
        }
        case 531: { // B rt, B ri, I item, *I targets: gives the item to each target, paid by the sender
            in.readByte();
            in.readByte();
            int item = in.readInt();
            List<GameServer.Account> targets = new ArrayList<GameServer.Account>();
            GameServer.Packet shown = new GameServer.Packet().b(7).b(0).i(me.id).i(item);
            while (in.available() > 0) {
                GameServer.Account a = GameServer.find(in.readInt());
                if (a != null) {
                    targets.add(a);
                    shown.i(a.id);
                }
            }
            int total = price(item) * targets.size();
            if (item < 1 || item > ITEMS || targets.isEmpty()) {
                return true;
            }
            if (me.money < total) {
                client.send(101, new GameServer.Packet().b(7).b(1).u(String.valueOf(total)));
                return true;
            }
            me.money -= total;
            for (GameServer.Account a : targets) {
                add(a, item);
            }
            client.send(101, new GameServer.Packet().b(6).b(0).i(total));
            ServerTables.Table table = ServerTables.tableOf(client);
            if (table != null) {
                table.send(null, 101, shown);
            } else {
                client.send(101, shown);
            }
            return true;
        }
        case 510: // U number, U text: a sent SMS, recorded only (no credit: billing is not rebuilt)
            sms.add(new String[] {me.nick, in.readUTF(), in.readUTF()});
            return true;
        case 1402: { // the lotto ranges on sale
            GameServer.Packet packet = new GameServer.Packet();
            for (int[] range : RANGES) {
                packet.i(range[0]).i(range[1]).z(true);
            }
            client.send(1402, packet);
            return true;
        }
        case 1403: { // I number: a ticket -> 1403 [b ok, I price, U number]; a full round is drawn
            int number = in.readInt();
            boolean ok = me.money >= TICKET && inRange(number);
            if (!ok) {
                client.send(1403, new GameServer.Packet().z(false).i(0).u(String.valueOf(TICKET)));
                return true;
            }
            me.money -= TICKET;
            tickets.add(new Ticket(me, number));
            client.send(1403, new GameServer.Packet().z(true).i(TICKET).u(String.valueOf(number)));
            if (tickets.size() >= ROUND_TICKETS) {
                draw();
            }
            return true;
        }
        case 1401: // the numbers drawn
            client.send(1401, drawn());
            return true;
        default:
            return false;
        }
    }

    /** SMS the clients reported sent: nick, number, text. */
    static final List<String[]> sms = new ArrayList<String[]>();

    /** The ways to top up (44): one SMS entry whose syntax names the player and the amount. */
    static void topUpOptions(GameServer.Client client, int amount) throws IOException {
        client.send(44, new GameServer.Packet().b(1).b(0).u(String.valueOf(amount))
                .u(client.account.nick + " " + amount).u(""));
    }

    static boolean inRange(int number) {
        for (int[] range : RANGES) {
            if (number >= range[0] && number <= range[1]) {
                return true;
            }
        }
        return false;
    }

    static GameServer.Packet drawn() throws IOException {
        GameServer.Packet packet = new GameServer.Packet();
        for (int round = draws.size(); round > 0; round--) {
            packet.i(draws.get(round - 1)).u(String.valueOf(round));
        }
        return packet;
    }

    /** Draws the round: each holder online hears 1404, the numbers (1401), the round (1400); winners get 17. */
    static void draw() throws IOException {
        int number = nextDraw();
        draws.add(number);
        int round = draws.size();
        List<Ticket> holders = new ArrayList<Ticket>(tickets);
        tickets.clear();
        for (Ticket t : holders) {
            if (t.number == number) {
                t.account.money += PRIZE;
            }
        }
        List<GameServer.Client> told = new ArrayList<GameServer.Client>();
        for (Ticket t : holders) {
            GameServer.Client c = GameServer.online.get(t.account.id);
            if (c == null || told.contains(c)) {
                continue;
            }
            told.add(c);
            c.send(1404, new GameServer.Packet().i(round).u(String.valueOf(number)));
            c.send(1401, drawn());
            c.send(1400, new GameServer.Packet().i(round));
            for (Ticket w : holders) {
                if (w.account == t.account && w.number == number) {
                    c.send(17, new GameServer.Packet().l(t.account.money).u(String.valueOf(PRIZE)));
                    break;
                }
            }
        }
    }
}
