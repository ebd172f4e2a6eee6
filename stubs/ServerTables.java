/*
 * Part of the stand-in game server (see GameServer): rooms, tables and seats.
 *
 * Every game code has ROOMS rooms (ids 1..ROOMS), each with TABLES tables (indexes 1..TABLES).
 * A table is empty until someone creates it (1900) or is placed at it (8 quick play, 501 join);
 * it is reset when its last player leaves. The player who opened it is the host; when the host
 * leaves, the next seated player becomes host. A client is at one table at a time.
 * When the host starts a game (504) and the rules hold, the table is marked started and
 * ServerGames.started(table) deals; ServerGames calls ended(table) when the game is over.
 * A player whose connection goes while the game runs keeps the seat (away) until the game is
 * over; logging in again meanwhile brings them back to it (2201, then the 2202 snapshot).
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

final class ServerTables {

    static final int ROOMS = 3;
    static final int TABLES = 10;
    /** Game codes the game menu offers (packet 81). */
    static final byte[] GAMES = {1, 2, 3, 4, 5, 6, 8, 9, 11, 12, 13, 16, 17, 18, 20};

    static final class Table {
        final int game;
        final byte room;
        final byte index;
        int host = -1;
        int stake;
        String name = "";
        String password = "";
        /** Seated clients by seat index; null = empty seat or an away player. Length = the player count. */
        GameServer.Client[] seats;
        /** The accounts in the seats (an away player's too); null = empty seat. */
        GameServer.Account[] players;
        boolean[] ready;
        boolean started;

        Table(int game, byte room, byte index) {
            this.game = game;
            this.room = room;
            this.index = index;
            clear();
        }

        void clear() {
            seats = new GameServer.Client[maxPlayers(game)];
            players = new GameServer.Account[seats.length];
            ready = new boolean[seats.length];
            host = -1;
            stake = 0;
            name = "";
            password = "";
            started = false;
        }

        /** Seated players, away ones too. */
        int count() {
            int n = 0;
            for (GameServer.Account a : players) {
                if (a != null) {
                    n++;
                }
            }
            return n;
        }

        /** Seated players that are here (not away). */
        int present() {
            int n = 0;
            for (GameServer.Client c : seats) {
                if (c != null) {
                    n++;
                }
            }
            return n;
        }

        int seatOf(GameServer.Client client) {
            for (int i = 0; i < seats.length; i++) {
                if (seats[i] == client) {
                    return i;
                }
            }
            return -1;
        }

        int seatOf(int id) {
            for (int i = 0; i < seats.length; i++) {
                if (players[i] != null && players[i].id == id) {
                    return i;
                }
            }
            return -1;
        }

        /** Sends to every seated client except `except` (null: to all). */
        void send(GameServer.Client except, int type, GameServer.Packet packet) {
            byte[] data = packet.data();
            for (GameServer.Client c : seats) {
                if (c != null && c != except) {
                    c.send(type, data);
                }
            }
        }
    }

    /** Game code -> its rooms, each an array of tables (index 0 = table 1). */
    static final Map<Integer, Table[][]> rooms = new HashMap<Integer, Table[][]>();
    /** The game code each client chose last (61). */
    static final Map<GameServer.Client, Integer> games = new HashMap<GameServer.Client, Integer>();
    /** The table each client sits at. */
    static final Map<GameServer.Client, Table> at = new HashMap<GameServer.Client, Table>();

    /** The client's seat count for a game code: AppController.getLevelCount's numbers. */
    static int maxPlayers(int game) {
        switch (game) {
        case 2: case 3: case 11: case 12: case 13: case 16:
            return 4;
        case 4: case 17: case 18:
            return 6;
        case 6:
            return 5;
        default:
            return 2;
        }
    }

    static Table[][] roomsOf(int game) {
        Table[][] r = rooms.get(game);
        if (r == null) {
            r = new Table[ROOMS][TABLES];
            for (int i = 0; i < ROOMS; i++) {
                for (int j = 0; j < TABLES; j++) {
                    r[i][j] = new Table(game, (byte) (i + 1), (byte) (j + 1));
                }
            }
            rooms.put(game, r);
        }
        return r;
    }

    static Table table(int game, int room, int index) {
        Table[][] r = roomsOf(game);
        if (room < 1 || room > ROOMS || index < 1 || index > TABLES) {
            return null;
        }
        return r[room - 1][index - 1];
    }

    static int gameOf(GameServer.Client client) {
        Integer g = games.get(client);
        return g == null ? 0 : g.intValue();
    }

    /** The table the client sits at, or null. */
    static Table tableOf(GameServer.Client client) {
        return at.get(client);
    }

    /** ServerGames calls this when a game is over: the table waits for ready flags again. */
    static void ended(Table table) {
        table.started = false;
        ServerGames.games.remove(table); // after ServerGames.end, or when every player went away
        try {
            unready(table); // the players are told (16)
            for (int i = 0; i < table.ready.length; i++) {
                if (table.players[i] != null && table.seats[i] == null) {
                    vacate(table, i); // the away players leave now
                }
            }
        } catch (IOException e) {
        }
    }

    /** The client's connection is gone: it leaves its table, or is away from it while the game runs. */
    static void gone(GameServer.Client client) {
        Table t = tableOf(client);
        try {
            if (t != null && t.started) {
                if (t.game != 6) {
                    ServerGames.left(t, client); // a poker hand waits for its player
                }
                at.remove(client);
                int seat = t.seatOf(client);
                if (!t.started) {
                    vacate(t, seat); // the game ended with it
                } else {
                    t.seats[seat] = null;
                    if (t.present() == 0) {
                        ended(t); // nobody is left at the table
                    }
                }
            } else {
                leave(client);
            }
        } catch (IOException e) {
        }
        games.remove(client);
    }

    /** Answers one request of this area; false when the type is not one of its own. */
    static boolean handle(GameServer.Client client, int type, DataInputStream in) throws IOException {
        GameServer.Account me = client.account;
        if (me == null) {
            return false;
        }
        switch (type) {
        case 7: // after login
            rejoin(client);
            return true;
        case 81: { // the game list
            GameServer.Packet p = new GameServer.Packet();
            for (byte game : GAMES) {
                p.b(game);
            }
            client.send(81, p);
            return true;
        }
        case 61: { // game type
            byte game = in.readByte();
            games.put(client, Integer.valueOf(game));
            client.send(61, new GameServer.Packet().b(game));
            return true;
        }
        case 6: // the rooms of my game
            client.send(6, roomList(gameOf(client)));
            return true;
        case 502: { // the tables of a room
            byte room = in.readByte();
            client.send(7, boardList(gameOf(client), room));
            return true;
        }
        case 8: // quick play: an open table with players waiting
            quickPlay(client);
            return true;
        case 1900: { // create a table: kind, stake, players, name
            in.readInt();
            int stake = in.readInt();
            int players = in.readByte();
            String name = in.readUTF();
            create(client, stake, players, name);
            return true;
        }
        case 501: { // join by room and table number
            byte room = in.readByte();
            byte index = in.readByte();
            String password = in.readUTF();
            join(client, room, index, password);
            return true;
        }
        case 1301: // players to invite: online, at no table
            client.send(1301, inviteList(client));
            return true;
        case 1302: { // invite a player to my table
            invite(client, in.readInt());
            return true;
        }
        case 1201: { // kind 3, the other games: the games with a table waiting for players (78/1, labelled by code)
            in.mark(4);
            if (in.readInt() != 3) {
                in.reset();
                return false; // a ranking: ServerShop's
            }
            GameServer.Packet p = new GameServer.Packet().b(1);
            for (byte game : GAMES) {
                for (Table[] room : roomsOf(game)) {
                    if (waiting(room) > 0) {
                        p.b(game).u(String.valueOf(game));
                        break;
                    }
                }
            }
            client.send(78, p);
            return true;
        }
        case 508: { // buzz the others at my table
            Table t = tableOf(client);
            if (t != null) {
                t.send(client, 103, new GameServer.Packet().u("").u(me.nick));
            }
            return true;
        }
        case 503: case 504: case 505: case 506: case 507: case 103: case 9: case 16:
            break;
        default:
            return false;
        }
        // table requests: room, table, then the fields of the request
        byte room = in.readByte();
        byte index = in.readByte();
        Table t = tableOf(client);
        if (t == null || t.room != room || t.index != index) {
            return true;
        }
        boolean host = t.host == me.id;
        switch (type) {
        case 503: // leave
            leave(client);
            break;
        case 504: // start
            start(t, client);
            break;
        case 505: { // kick
            int id = in.readInt();
            int seat = t.seatOf(id);
            if (host && id != me.id && seat >= 0 && !t.started) {
                t.send(null, 11, new GameServer.Packet().b(t.room).b(t.index).i(id));
                GameServer.Client kicked = t.seats[seat];
                at.remove(kicked);
                t.seats[seat] = null;
                t.players[seat] = null;
                t.ready[seat] = false;
            }
            break;
        }
        case 506: { // players (stake level): seats beyond the new count must be empty
            int level = in.readInt();
            if (host && !t.started && level >= 2 && level <= maxPlayers(t.game)) {
                resize(t, level);
            }
            break;
        }
        case 507: { // bet: every guest must confirm again
            int bet = in.readInt();
            if (host && !t.started && bet >= 0) {
                t.stake = bet;
                unready(t);
            }
            break;
        }
        case 103: // host's message to the table
            t.send(client, 103, new GameServer.Packet().u(in.readUTF()).u(me.nick));
            break;
        case 9: // table chat line
            t.send(client, 9, new GameServer.Packet().b(t.room).b(t.index).i(me.id).u(in.readUTF()));
            break;
        case 16: { // ready
            boolean ready = in.readBoolean();
            if (!host && !t.started) {
                t.ready[t.seatOf(client)] = ready;
                t.send(null, 16, new GameServer.Packet().i(me.id).z(ready));
            }
            break;
        }
        }
        return true;
    }

    static GameServer.Packet roomList(int game) throws IOException {
        GameServer.Packet p = new GameServer.Packet();
        Table[][] r = roomsOf(game);
        for (int i = 0; i < r.length; i++) {
            p.b(i + 1).b(0).b(waiting(r[i])).b(TABLES);
        }
        return p;
    }

    /** Tables of a room with players and a free seat, not playing. */
    static int waiting(Table[] room) {
        int n = 0;
        for (Table t : room) {
            if (!t.started && t.count() > 0 && t.count() < t.seats.length) {
                n++;
            }
        }
        return n;
    }

    static GameServer.Packet boardList(int game, byte room) throws IOException {
        GameServer.Packet p = new GameServer.Packet().b(room);
        if (room >= 1 && room <= ROOMS) {
            for (Table t : roomsOf(game)[room - 1]) {
                p.b(t.index).b(t.count()).z(t.started).i(t.stake);
            }
        }
        return p;
    }

    /** The table as packets 8 / 1900 / 2202 carry it. */
    static GameServer.Packet snapshot(Table t) throws IOException {
        GameServer.Packet p = new GameServer.Packet().b(t.room).b(t.index).i(t.host).i(t.stake);
        for (int i = 0; i < t.seats.length; i++) {
            GameServer.Account a = t.players[i];
            if (a == null) {
                p.i(-1);
            } else {
                p.i(a.id).u(a.nick).l(a.money).s(a.rank).i(a.value).z(t.ready[i]);
            }
        }
        return p;
    }

    /** Seats the client at a free seat; the others get 12. False when the table is full. */
    static boolean sit(Table t, GameServer.Client client) throws IOException {
        for (int i = 0; i < t.seats.length; i++) {
            if (t.players[i] == null) {
                leave(client);
                GameServer.Account a = client.account;
                t.send(null, 12, new GameServer.Packet().b(i).i(a.id).u(a.nick).l(a.money).s(a.rank).i(a.value));
                t.seats[i] = client;
                t.players[i] = a;
                t.ready[i] = false;
                if (t.host == -1) {
                    t.host = a.id;
                }
                at.put(client, t);
                return true;
            }
        }
        return false;
    }

    static void create(GameServer.Client client, int stake, int players, String name) throws IOException {
        int game = gameOf(client);
        for (Table[] room : roomsOf(game)) {
            for (Table t : room) {
                if (t.count() == 0) {
                    leave(client);
                    t.clear();
                    resize(t, Math.max(2, Math.min(players, maxPlayers(game))));
                    t.stake = Math.max(0, stake);
                    t.name = name;
                    sit(t, client);
                    client.send(1900, snapshot(t));
                    return;
                }
            }
        }
    }

    static void join(GameServer.Client client, byte room, byte index, String password) throws IOException {
        int game = gameOf(client);
        Table t = table(game, room, index);
        if (t == null) {
            client.send(6, roomList(game));
        } else if (tableOf(client) == t) {
            client.send(8, snapshot(t));
        } else if (t.started || (t.count() > 0 && !t.password.equals(password)) || !sit(t, client)) {
            // not open to this player: the room's tables as they are now
            client.send(7, boardList(game, room));
        } else {
            if (t.count() == 1) {
                t.password = password;
            }
            client.send(8, snapshot(t));
        }
    }

    /** Quick play: the fullest open table of my game with a free seat; none -> 1300 with no players. */
    static void quickPlay(GameServer.Client client) throws IOException {
        int game = gameOf(client);
        Table best = null;
        for (Table[] room : roomsOf(game)) {
            for (Table t : room) {
                int n = t.count();
                if (!t.started && n > 0 && n < t.seats.length && t.password.length() == 0 && tableOf(client) != t
                        && (best == null || n > best.count())) {
                    best = t;
                }
            }
        }
        if (best == null || !sit(best, client)) {
            client.send(1300, new GameServer.Packet().i(game).b(maxPlayers(game)).b(0));
            return;
        }
        client.send(8, snapshot(best));
        if (best.count() == best.seats.length) {
            // the table is full: its players are shown to everyone at it
            GameServer.Packet p = new GameServer.Packet().i(game).b(best.seats.length).b(best.count());
            for (GameServer.Account a : best.players) {
                p.u(a.nick).i(a.value).l(a.money);
            }
            best.send(null, 1300, p);
        }
    }

    /** The host starts: at least two players, every guest ready, the host can cover the bet. */
    static void start(Table t, GameServer.Client client) throws IOException {
        if (t.started || t.host != client.account.id || t.count() < 2 || client.account.money < t.stake) {
            return;
        }
        for (int i = 0; i < t.seats.length; i++) {
            if (t.players[i] != null && t.seats[i] != client && !t.ready[i]) {
                return;
            }
        }
        t.started = true;
        ServerGames.started(t);
    }

    /** Sets the number of seats; refused while a seat at or past the new count is taken. */
    static void resize(Table t, int count) {
        if (t.game == 6) {
            return; // the poker table always has its five seats
        }
        for (int i = count; i < t.seats.length; i++) {
            if (t.players[i] != null) {
                return;
            }
        }
        GameServer.Client[] seats = new GameServer.Client[count];
        GameServer.Account[] players = new GameServer.Account[count];
        boolean[] ready = new boolean[count];
        for (int i = 0; i < count && i < t.seats.length; i++) {
            seats[i] = t.seats[i];
            players[i] = t.players[i];
            ready[i] = t.ready[i];
        }
        t.seats = seats;
        t.players = players;
        t.ready = ready;
    }

    /** Clears the guests' ready flags; each cleared flag is sent as 16. */
    static void unready(Table t) throws IOException {
        for (int i = 0; i < t.seats.length; i++) {
            if (t.ready[i]) {
                t.ready[i] = false;
                t.send(null, 16, new GameServer.Packet().i(t.players[i].id).z(false));
            }
        }
    }

    static GameServer.Packet inviteList(GameServer.Client client) throws IOException {
        GameServer.Packet p = new GameServer.Packet();
        for (GameServer.Client c : GameServer.online.values()) {
            if (c != client && tableOf(c) == null) {
                GameServer.Account a = c.account;
                p.i(a.id).u(a.nick).l(a.money).s(a.rank).i(a.value).u("");
            }
        }
        return p;
    }

    /** The invited player gets an invitation (1701 kind 4: "game/room/table"); the inviter 1302 naming them. */
    static void invite(GameServer.Client client, int id) throws IOException {
        Table t = tableOf(client);
        GameServer.Client target = GameServer.online.get(id);
        if (t == null || target == null) {
            return;
        }
        GameServer.Account me = client.account;
        target.send(1701, new GameServer.Packet().i(4).l(System.currentTimeMillis()).i(me.id).u(me.nick)
                .u(t.game + "/" + t.room + "/" + t.index));
        client.send(1302, new GameServer.Packet().u(target.account.nick));
    }

    /** Leaves the client's table: the others get 14 (who left, who is host now). */
    static void leave(GameServer.Client client) throws IOException {
        Table t = at.remove(client);
        if (t != null) {
            ServerGames.left(t, client);
            vacate(t, t.seatOf(client));
        }
    }

    /** Empties a seat: the others get 14 (who left, who is host now); the last one out resets the table. */
    static void vacate(Table t, int seat) throws IOException {
        int id = t.players[seat].id;
        t.seats[seat] = null;
        t.players[seat] = null;
        t.ready[seat] = false;
        if (t.count() == 0) {
            t.clear();
            return;
        }
        if (t.host == id) {
            for (int i = 0; i < t.seats.length; i++) {
                if (t.players[i] != null) {
                    t.host = t.players[i].id;
                    t.ready[i] = false;
                    break;
                }
            }
        }
        t.send(null, 14, new GameServer.Packet().i(id).i(t.host));
    }

    /** After login: back to the seat kept while away (2201 switches the game silently, 2202 the table). */
    static void rejoin(GameServer.Client client) throws IOException {
        for (Table[][] game : rooms.values()) {
            for (Table[] room : game) {
                for (Table t : room) {
                    int seat = t.seatOf(client.account.id);
                    if (seat >= 0 && t.seats[seat] == null) {
                        t.seats[seat] = client;
                        ServerGames.Game g = ServerGames.games.get(t);
                        if (g != null) {
                            g.players[seat] = client;
                        }
                        at.put(client, t);
                        games.put(client, t.game);
                        client.send(2201, new GameServer.Packet().b(t.game));
                        client.send(2202, snapshot(t));
                        return;
                    }
                }
            }
        }
    }
}
