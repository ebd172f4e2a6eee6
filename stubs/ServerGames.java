/*
 * Part of the stand-in game server (see GameServer): dealing and the moves of the games whose
 * packets the client decodes: poker (game 6, GameStateHandler), 2 (PacketDispatcher), 9
 * (PacketHandler) and 16 (TurnPacketHandler). A plain stand-in, not a rules engine: it deals from
 * a shuffled deck (or the starting board), keeps whose turn it is, the bets, the pot and who
 * folded, and answers each poker action (request 82) with the packets GameStateHandler decodes.
 * Games 2, 9 and 16 have no moves in the client: they are dealt and shown, and snapshot (2200).
 *
 * Poker round: 2 hole cards each (82/38); each player shows one of them (request 82/43, answered
 * 82/43); then a betting round (82/37 names the player to act), one more card each (82/7), a
 * second betting round, and the result (82/34): the last player not folded, else the highest card.
 * Chips are the account's money. A player whose connection goes keeps its place and hand for the
 * round (by account) and gets them back on rejoin; it is folded if its turn comes while it is away.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ServerGames {

    static final int TURN_SECONDS = 20;
    static final int STREETS = 2;

    /** One dealt game at a table; seats by the table's seat index. */
    static final class Game {
        final ServerTables.Table table;
        final GameServer.Client[] players;
        /** The players' accounts: a player whose connection goes keeps its place (ServerTables.rejoin). */
        final GameServer.Account[] accounts;
        final List<List<Integer>> cards = new ArrayList<List<Integer>>();
        final List<Integer> deck = new ArrayList<Integer>();
        int turn = -1;
        // poker
        final int[] chips;
        final int[] in;
        final int[] put;
        final int[] shown;
        final boolean[] folded;
        final boolean[] acted;
        int highest;
        int pot;
        int street;
        boolean choosing = true;
        long deadline;

        Game(ServerTables.Table table) {
            this.table = table;
            players = table.seats.clone();
            accounts = table.players.clone();
            int n = players.length;
            chips = new int[n];
            in = new int[n];
            put = new int[n];
            shown = new int[n];
            folded = new boolean[n];
            acted = new boolean[n];
            for (int v = 0; v < 52; v++) {
                deck.add(v);
            }
            Collections.shuffle(deck);
            for (int i = 0; i < n; i++) {
                cards.add(new ArrayList<Integer>());
                shown[i] = -1;
                folded[i] = players[i] == null;
                if (players[i] != null) {
                    chips[i] = (int) Math.min(Integer.MAX_VALUE, players[i].account.money);
                }
            }
        }

        void deal(int count) {
            for (int i = 0; i < players.length; i++) {
                for (int k = 0; players[i] != null && k < count; k++) {
                    cards.get(i).add(deck.remove(deck.size() - 1));
                }
            }
        }

        int id(int seat) {
            return accounts[seat] == null ? -1 : accounts[seat].id;
        }

        int minBet() {
            return Math.max(1, table.stake);
        }

        /** Still in the round: seated since the deal (here or away), not folded, not gone. */
        boolean live(int seat) {
            return !folded[seat] && table.players[seat] == accounts[seat];
        }

        int liveCount() {
            int n = 0;
            for (int i = 0; i < players.length; i++) {
                if (live(i)) {
                    n++;
                }
            }
            return n;
        }

        GameServer.Packet head(int sub) throws IOException {
            return new GameServer.Packet().b(sub).b(table.room).b(table.index);
        }
    }

    static final Map<ServerTables.Table, Game> games = new HashMap<ServerTables.Table, Game>();

    /** A table's game has started (ServerTables, after the host's 504 passed its rules): deal. */
    static void started(ServerTables.Table table) throws IOException {
        Game g = new Game(table);
        switch (table.game) {
        case 6: {
            games.put(table, g);
            g.deal(2);
            g.deadline = System.currentTimeMillis() + TURN_SECONDS * 1000L;
            table.send(null, 20, new GameServer.Packet().b(table.room).b(table.index).b(TURN_SECONDS).i(g.minBet()));
            table.send(null, 82, chips(g));
            for (int i = 0; i < g.players.length; i++) {
                if (g.players[i] != null) {
                    g.players[i].send(82, g.head(38).b(g.cards.get(i).get(0)).b(g.cards.get(i).get(1)));
                }
            }
            break;
        }
        case 2: {
            games.put(table, g);
            g.deal(2);
            g.turn = next(g, -1);
            for (int i = 0; i < g.players.length; i++) {
                if (g.players[i] != null) {
                    g.players[i].send(20, new GameServer.Packet().b(table.room).b(table.index).i(table.stake)
                            .b(TURN_SECONDS).b(g.cards.get(i).get(0)).b(g.cards.get(i).get(1)));
                }
            }
            table.send(null, 24, new GameServer.Packet().b(table.room).b(table.index).i(g.id(g.turn)).i(TURN_SECONDS));
            break;
        }
        case 9: {
            games.put(table, g);
            // the host plays first and owns the side drawn at the bottom of its own screen
            g.turn = table.seatOf(table.host);
            int other = next(g, g.turn);
            g.cards.set(g.turn, board(6, 7));
            g.cards.set(other, board(1, 0));
            table.send(null, 20, new GameServer.Packet().b(table.room).b(table.index).i(0).i(table.host)
                    .i(table.stake).i(table.stake));
            for (int i = 0; i < g.players.length; i++) {
                if (g.players[i] != null) {
                    g.players[i].send(2200, snapshot(g, g.players[i]));
                }
            }
            break;
        }
        case 16: {
            games.put(table, g);
            g.deal(13);
            g.turn = table.seatOf(table.host);
            for (int i = 0; i < g.players.length; i++) {
                if (g.players[i] != null) {
                    GameServer.Packet p = new GameServer.Packet().b(20).b(g.turn).b(1).b(g.turn);
                    for (int card : g.cards.get(i)) {
                        p.b(card);
                    }
                    g.players[i].send(47, p.b(-1));
                }
            }
            table.send(null, 47, new GameServer.Packet().b(30).i(TURN_SECONDS));
            break;
        }
        default:
            break;
        }
    }

    /** A player is leaving a table (ServerTables, before the seat is cleared). */
    static void left(ServerTables.Table table, GameServer.Client client) throws IOException {
        Game g = games.get(table);
        int seat = table.seatOf(client);
        if (g == null || seat < 0 || g.players[seat] != client) {
            return;
        }
        if (table.game != 6) {
            end(g);
            return;
        }
        g.folded[seat] = true;
        table.send(client, 1902, new GameServer.Packet().i(g.id(seat)).i(table.host));
        if (g.liveCount() <= 1) {
            settle(g);
        } else if (g.choosing) {
            bet(g);
        } else if (g.turn == seat) {
            advance(g);
        }
    }

    /** Betting starts once every player still in has shown a card. */
    static void bet(Game g) throws IOException {
        for (int i = 0; i < g.players.length; i++) {
            if (g.live(i) && g.shown[i] == -1) {
                return;
            }
        }
        g.choosing = false;
        g.turn = next(g, -1);
        prompt(g);
    }

    /** Answers one request of this area; false when the type is not one of its own. */
    static boolean handle(GameServer.Client client, int type, DataInputStream in) throws IOException {
        ServerTables.Table table = ServerTables.tableOf(client);
        switch (type) {
        case 82: // poker actions at a poker table
            if (table == null || table.game != 6) {
                return false;
            }
            poker(client, in);
            return true;
        case 2202: // rejoined: the state of the table
            if (table == null || table.game != 2 && table.game != 6 && table.game != 9 && table.game != 16) {
                return false;
            }
            client.send(2200, snapshot(games.get(table) != null ? games.get(table) : new Game(table), client));
            return true;
        default:
            return false;
        }
    }

    // ---- poker

    static GameServer.Packet chips(Game g) throws IOException {
        GameServer.Packet p = new GameServer.Packet().b(10).b(g.table.count());
        for (int i = 0; i < g.players.length; i++) {
            if (g.table.seats[i] != null) {
                boolean dealt = g.table.seats[i] == g.players[i];
                p.i(g.table.seats[i].account.id).i(dealt ? g.chips[i] : (int) g.table.seats[i].account.money);
            }
        }
        return p;
    }

    static void poker(GameServer.Client client, DataInputStream in) throws IOException {
        byte room = in.readByte();
        byte index = in.readByte();
        byte action = in.readByte();
        ServerTables.Table table = ServerTables.tableOf(client);
        if (table.room != room || table.index != index || client.account == null) {
            return;
        }
        Game g = games.get(table);
        int seat = table.seatOf(client);
        switch (action) {
        case 43: { // the hole card to show
            byte value = in.readByte();
            if (g == null || !g.choosing || !g.live(seat) || !g.cards.get(seat).contains((int) value)) {
                return;
            }
            g.shown[seat] = value;
            table.send(null, 82, new GameServer.Packet().b(43).i(client.account.id).b(value));
            bet(g);
            return;
        }
        case 41: // the range the table's bet may be set in
            in.readInt();
            client.send(82, new GameServer.Packet().b(41).b(room).b(index).i(1).i((int) Math.min(Integer.MAX_VALUE, client.account.money)));
            return;
        case 39: { // set the table's bet (host, between games)
            int amount = in.readInt();
            if (table.host != client.account.id || table.started || amount < 1 || amount > client.account.money) {
                return;
            }
            table.stake = amount;
            for (GameServer.Client c : table.seats) {
                if (c != null) {
                    c.send(82, new GameServer.Packet().b(39).b(room).b(index).i(amount).l(c.account.money));
                }
            }
            return;
        }
        case 19:
        case 30: // buy-in / rebuy: the amount dialog, filled with the table's bet
            in.readInt();
            client.send(82, new GameServer.Packet().b(36).b(room).b(index).u(String.valueOf(client.account.money))
                    .i(Math.max(1, table.stake)).b(0));
            return;
        case 36: { // the buy-in amount: chips are the account's money; everyone's chips are answered
            int amount = in.readInt();
            if (amount >= 0 && amount <= client.account.money) {
                table.send(null, 82, chips(g != null ? g : new Game(table)));
            }
            return;
        }
        case 13: // left the round's result
            in.readInt();
            return;
        default:
            break;
        }
        int amount = in.readInt();
        if (g == null || g.choosing || seat != g.turn || !g.live(seat)) {
            return;
        }
        int toCall = g.highest - g.in[seat];
        int put;
        switch (action) {
        case 1: // bet: nothing to call yet
            if (toCall != 0 || amount < g.minBet() || amount > g.chips[seat]) {
                return;
            }
            put = amount;
            break;
        case 2: // raise: at least the call plus the minimum, or all the chips
            if (amount > g.chips[seat] || amount <= toCall || amount < toCall + g.minBet() && amount != g.chips[seat]) {
                return;
            }
            put = amount;
            break;
        case 3: // call / check
            put = Math.min(toCall, g.chips[seat]);
            break;
        case 4: // all in
            put = g.chips[seat];
            break;
        case 5: // fold
            put = 0;
            g.folded[seat] = true;
            break;
        default:
            return;
        }
        g.chips[seat] -= put;
        g.in[seat] += put;
        g.put[seat] += put;
        g.pot += put;
        g.acted[seat] = true;
        if (g.in[seat] > g.highest) {
            g.highest = g.in[seat];
            for (int i = 0; i < g.players.length; i++) {
                g.acted[i] = i == seat;
            }
        }
        table.send(null, 82, new GameServer.Packet().b(action).b(room).b(index).i(client.account.id)
                .u(put > 0 ? String.valueOf(put) : "").i(put).i(g.chips[seat]));
        table.send(null, 82, g.head(35).i(g.pot));
        advance(g);
    }

    /** The next player to act, the next card, or the result. */
    static void advance(Game g) throws IOException {
        if (g.liveCount() <= 1) {
            settle(g);
            return;
        }
        for (int k = 1; k <= g.players.length; k++) {
            int i = (g.turn + k) % g.players.length;
            if (g.live(i) && g.chips[i] > 0 && (!g.acted[i] || g.in[i] < g.highest)) {
                g.turn = i;
                prompt(g);
                return;
            }
        }
        if (++g.street >= STREETS) {
            settle(g);
            return;
        }
        g.deal(1);
        GameServer.Packet p = g.head(7);
        for (int i = 0; i < g.players.length; i++) {
            g.in[i] = 0;
            g.acted[i] = false;
            if (g.live(i)) {
                List<Integer> hand = g.cards.get(i);
                p.i(g.id(i)).b(hand.get(hand.size() - 1));
            }
        }
        g.highest = 0;
        g.table.send(null, 82, p);
        g.turn = next(g, -1);
        prompt(g);
    }

    /** 82/37: who acts, the least a raise may be, the time, and the actions offered. */
    static void prompt(Game g) throws IOException {
        if (g.table.seats[g.turn] == null) { // away when its turn comes: folded
            g.folded[g.turn] = true;
            g.table.send(null, 82, g.head(5).i(g.id(g.turn)).u("").i(0).i(g.chips[g.turn]));
            advance(g);
            return;
        }
        int toCall = g.highest - g.in[g.turn];
        g.deadline = System.currentTimeMillis() + TURN_SECONDS * 1000L;
        GameServer.Packet p = g.head(37).i(g.id(g.turn)).l(toCall + g.minBet()).b(TURN_SECONDS);
        for (int action : actions(g)) {
            p.b(action);
        }
        g.table.send(null, 82, p);
    }

    static int[] actions(Game g) {
        return g.highest - g.in[g.turn] == 0 ? new int[] {1, 3} : new int[] {2, 3, 4};
    }

    /** 82/34: the winner takes the pot; after a showdown every hand is shown. */
    static void settle(Game g) throws IOException {
        int winner = -1;
        boolean showdown = g.liveCount() > 1;
        for (int i = 0; i < g.players.length; i++) {
            if (g.live(i) && (winner < 0 || best(g.cards.get(i)) > best(g.cards.get(winner)))) {
                winner = i;
            }
        }
        GameServer.Packet p = g.head(34).i(g.id(winner));
        for (int i = 0; i < g.players.length; i++) {
            if (g.players[i] == null) {
                continue;
            }
            int won = i == winner ? g.pot : 0;
            g.chips[i] += won;
            g.accounts[i].money = g.chips[i];
            int[] rounds = g.accounts[i].rounds.get(g.table.game);
            if (rounds == null) {
                g.accounts[i].rounds.put(g.table.game, rounds = new int[2]);
            }
            rounds[0]++;
            rounds[1] += i == winner ? 1 : 0;
            p.i(g.id(i)).i(won);
            if (showdown) {
                p.b(g.cards.get(i).size());
                for (int card : g.cards.get(i)) {
                    p.b(card);
                }
                p.b(0).u(String.valueOf(won - g.put[i]));
            } else {
                p.b(0);
            }
        }
        g.table.send(null, 82, p);
        // each player's money now; who has no chips left is out
        for (int i = 0; i < g.players.length; i++) {
            if (g.players[i] != null && g.table.seats[i] == g.players[i]) {
                g.players[i].send(82, g.head(39).i(g.minBet()).l(g.chips[i]));
                if (g.chips[i] == 0) {
                    g.table.send(null, 82, g.head(32).i(g.id(i)));
                }
            }
        }
        end(g);
    }

    /** Highest card: rank first (value % 13), then suit. */
    static int best(List<Integer> hand) {
        int best = -1;
        for (int v : hand) {
            best = Math.max(best, v % 13 * 4 + v / 13);
        }
        return best;
    }

    static void end(Game g) {
        ServerTables.ended(g.table); // which forgets the game
    }

    /** The next seat after `seat` still in the game (seat -1: the first). */
    static int next(Game g, int seat) {
        for (int k = 1; k <= g.players.length; k++) {
            int i = (seat + k + g.players.length) % g.players.length;
            if (g.live(i)) {
                return i;
            }
        }
        return -1;
    }

    // ---- game 9: the starting board, pieces 1 pawn .. 6 king, coordinates row * 10 + col

    static final int[] BACK = {4, 2, 3, 5, 6, 3, 2, 4};

    static List<Integer> board(int pawns, int back) {
        List<Integer> pieces = new ArrayList<Integer>();
        for (int col = 0; col < 8; col++) {
            pieces.add((pawns * 10 + col) * 10 + 1);
            pieces.add((back * 10 + col) * 10 + BACK[col]);
        }
        return pieces;
    }

    // ---- 2200: the table's state for one player (2202 on rejoin; game 9 also at the start)

    static GameServer.Packet snapshot(Game g, GameServer.Client to) throws IOException {
        ServerTables.Table t = g.table;
        boolean running = games.get(t) == g;
        int me = t.seatOf(to);
        GameServer.Packet p = new GameServer.Packet();
        switch (t.game) {
        case 6: {
            boolean inRound = running && me >= 0 && g.players[me] == to;
            long left = Math.max(0, (g.deadline - System.currentTimeMillis()) / 1000);
            p.b((int) left).z(true).z(inRound);
            if (inRound) {
                p.b(g.cards.get(me).size());
                for (int card : g.cards.get(me)) {
                    p.b(card);
                }
                p.i(g.choosing ? -1 : g.id(g.turn)).i(g.choosing ? 0 : g.highest - g.in[g.turn] + g.minBet());
                int[] actions = g.choosing ? new int[0] : actions(g);
                p.b(actions.length);
                for (int action : actions) {
                    p.b(action);
                }
                p.b((int) left).z(g.choosing && g.shown[me] == -1);
            }
            p.b(t.seats.length);
            for (int i = 0; i < t.seats.length; i++) {
                if (t.seats[i] == null) {
                    p.i(-1);
                    continue;
                }
                boolean dealt = running && g.players[i] == t.seats[i];
                p.i(t.seats[i].account.id).i(dealt ? g.chips[i] : (int) t.seats[i].account.money)
                        .i(dealt ? g.put[i] : 0).z(dealt && g.folded[i]).u("");
                List<Integer> hand = dealt ? g.cards.get(i) : new ArrayList<Integer>();
                p.b(hand.size());
                for (int k = 0; k < hand.size(); k++) {
                    // hole cards stay hidden, but for the one the player showed
                    int card = hand.get(k);
                    p.b(k < 2 && card != g.shown[i] ? -1 : card);
                }
            }
            return p;
        }
        case 2: {
            p.i(t.seats.length).z(running);
            if (running) {
                List<Integer> mine = me >= 0 ? g.cards.get(me) : new ArrayList<Integer>();
                p.z(false).i(t.stake).i(TURN_SECONDS).i(g.id(g.turn)).i(mine.size());
                for (int card : mine) {
                    p.b(card);
                }
            }
            for (int i = 0; i < t.seats.length; i++) {
                if (t.seats[i] == null) {
                    p.i(-1);
                    continue;
                }
                p.i(t.seats[i].account.id).b(0).i(0);
                if (running) {
                    int n = g.players[i] == t.seats[i] ? g.cards.get(i).size() : 0;
                    p.i(n);
                    for (int k = 0; k < n; k++) {
                        p.b(i == me ? g.cards.get(i).get(k) : -1);
                    }
                }
            }
            return p;
        }
        case 9: {
            if (!running) {
                return p;
            }
            int owner = g.turn;
            int other = next(g, owner);
            // the other side first (its amount is the opponent's), then the player's own
            int first = me == owner ? other : owner;
            int second = first == owner ? other : owner;
            p.i(g.id(owner)).i(g.liveCount()).i(0).i(0);
            for (int side : new int[] {first, second}) {
                List<Integer> pieces = g.cards.get(side);
                p.i(g.id(side)).i(t.stake).b(pieces.size());
                for (int code : pieces) {
                    p.b(code / 10).b(code % 10);
                }
            }
            return p;
        }
        case 16: {
            if (!running || me < 0) {
                return p.b(-1).b(running ? g.turn : -1).b(running ? g.turn : -1);
            }
            p.b(16);
            for (int card : g.cards.get(me)) {
                p.b(card);
            }
            return p.b(g.turn).b(g.turn).b(-1);
        }
        default:
            return p;
        }
    }
}
