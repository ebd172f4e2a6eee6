/*
 * Builds and sends every client request as a typed packet. Each public method writes its fields in
 * order into one shared DataOutputStream, then send(type) takes the bytes, clears the buffer and
 * hands them to the current Transport. Because the buffer is shared, writing the fields and
 * sending must happen inside one synchronized method, so fields from two threads never mix. login,
 * failed, stop and reset manage the single open Transport and pick servers in turn from the
 * Server-List application property. sendSms is the exception: it sends a phone text message on its
 * own thread and reports back under AppSession.lock.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Every request the client sends. A request is one packet: its type, then its fields in order.
 */
public final class Actions {

    /** The open transport; connection and transfer always hold the same object. */
    public static Transport connection;
    public static Transport transfer;
    public static CommandHandler pendingHandler;
    public static Vector serverList;
    public static int provider;
    /**
     * Index of the next server to try. It only ever grows, and login takes it modulo the list
     * size.
     */
    private static int server;

    /**
     * Scratch buffer for the packet being built. send empties it after each packet, so between
     * sends it holds the fields of only one request.
     */
    private static final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private static final DataOutputStream out = new DataOutputStream(buffer);

    private Actions() {}

    // ---- packet building

    private static void writeByte(int v) {
        try {
            // Only the low 8 bits of v are written, so 200 and -56 give the same byte.
            out.writeByte(v);
        } catch (IOException e) {
        }
    }

    private static void writeInt(int v) {
        try {
            out.writeInt(v);
        } catch (IOException e) {
        }
    }

    private static void writeUTF(String v) {
        try {
            // A null string is written as an empty one, so the field is always present and the
            // packet layout does not change.
            out.writeUTF(v == null ? "" : v);
        } catch (IOException e) {
        }
    }

    private static void writeLong(long v) {
        try {
            out.writeLong(v);
        } catch (IOException e) {
        }
    }

    private static void writeBoolean(boolean v) {
        try {
            out.writeBoolean(v);
        } catch (IOException e) {
        }
    }

    private static void writeShort(int v) {
        // Only the low 16 bits of v are written.
        try {
            out.writeShort(v);
        } catch (IOException e) {
        }
    }

    /** Sends the fields written since the last send as one packet of the given type. */
    private static void send(int type) {
        // The buffer is copied and cleared before the connection is checked. With no connection
        // the fields are dropped instead of leaking into the next packet.
        byte[] data = buffer.toByteArray();
        buffer.reset();
        // Read once into a local so that a concurrent stop, which nulls connection, cannot cause a
        // null dereference between the check and the call.
        Transport t = connection;
        if (t != null) {
            t.send(type, data);
        }
    }

    /**
     * Shared layout of room requests: the room type byte, the room index byte, then the packet.
     */
    private static void send(int type, int roomType, int roomIndex) {
        writeByte(roomType);
        writeByte(roomIndex);
        send(type);
    }

    // ---- connection and account

    public static boolean isReady() {
        // True only once the transport reports that it is connected, not while it is still
        // opening.
        return connection != null && connection.connected;
    }

    /** Opens the connection unless one is open or opening; Lifecycle.onConnected follows on success. */
    public static void login() {
        // A transport that exists and is not closed is either connected or still opening, so a
        // second one is not made.
        if (connection != null && !connection.isClosed()) {
            return;
        }
        // The list is read from the application property only when there is none yet, so a list
        // set earlier is kept.
        if (serverList == null || serverList.isEmpty()) {
            serverList = parseServerList(AppSession.app.midlet.getAppProperty("Server-List"));
        }
        // A missing or empty property leaves nothing to connect to, so the dispatcher is told at
        // once instead of waiting for a socket failure.
        if (serverList.isEmpty()) {
            MessageDispatcher.getInstance().onConnectFailed();
            return;
        }
        // Servers are tried in turn. With three entries and server at 4, 4 % 3 = 1 picks the
        // second entry. connection and transfer are set to the same new object.
        connection = transfer = new Transport("socket://" + serverList.elementAt(server % serverList.size()));
        connection.open();
    }

    public static void onFailure() {
        login();
    }

    /** Called by the transport when its socket cannot be opened: the next try uses the next server. */
    static void failed(Transport t) {
        // Only the current transport is cleared. A stale transport that fails after a newer one
        // was opened leaves the newer one in place.
        if (connection == t) {
            connection = transfer = null;
        }
        // Advanced even for a stale transport, so the next login (for example from onFailure)
        // moves on to the next server.
        server++;
    }

    /** Closes the connection on purpose (no "connection lost" follows). */
    public static void stop() {
        Transport t = connection;
        // The fields are cleared before close, so from this point isReady is false and send drops
        // any packet.
        connection = transfer = null;
        if (t != null) {
            t.close();
        }
    }

    /** Logs out and closes the connection. */
    public static synchronized void reset() {
        // The logout packet must reach the transport before stop runs, because stop nulls
        // connection and send would then drop it.
        send(500);
        stop();
    }

    /** "host:port" entries separated by commas, semicolons or white space; others are skipped. */
    public static Vector parseServerList(String text) {
        Vector list = new Vector();
        if (text == null) {
            return list;
        }
        int start = 0;
        // Runs one index past the end so the last entry, which has no trailing separator, is also
        // taken.
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || ",; \t\r\n".indexOf(text.charAt(i)) >= 0) {
                String entry = text.substring(start, i);
                // Requires a ':' after at least one character. Empty pieces between adjacent
                // separators, bare hosts and ':port' are skipped, so "a:1, b:2" gives "a:1" and
                // "b:2".
                if (entry.indexOf(':') > 0) {
                    list.addElement(entry);
                }
                start = i + 1;
            }
        }
        return list;
    }

    /** The first packet on a new connection: client provider and version. Answered by 220. */
    public static synchronized void sendHandshake() {
        // The provider int comes first, then the version string; a null version goes out as an
        // empty string.
        writeInt(provider);
        writeUTF(Build.version);
        send(220);
    }

    /** A packet with no fields; type 1 is the login and carries the nick and password. */
    public static synchronized void sendCommand(int type) {
        // Only type 1 carries fields; every other type is sent with an empty body.
        if (type == 1) {
            writeUTF(UserSession.nick);
            writeUTF(UserSession.password);
        }
        send(type);
    }

    /**
     * signal, request, sendRequest and perform(int) all send the same packet as sendCommand.
     */
    public static void signal(int type) {
        sendCommand(type);
    }

    public static void request(int type) {
        sendCommand(type);
    }

    public static void sendRequest(int type) {
        sendCommand(type);
    }

    public static void perform(int type) {
        sendCommand(type);
    }

    public static synchronized void register(String nick, String password) {
        writeUTF(nick);
        writeUTF(password);
        send(1100);
    }

    public static synchronized void recordSms(String number, String text) {
        writeUTF(number);
        writeUTF(text);
        send(510);
    }

    /** Sends a text message through the phone, off the calling thread; then onSent or onFail runs. */
    public static void sendSms(final String text, final String url, final CommandHandler onSent, final CommandHandler onFail) {
        // A new thread runs the blocking messaging calls, so the caller, which may be the game
        // loop or a key handler, never stalls.
        new Thread() {
            public void run() {
                boolean sent = false;
                MessageConnection conn = null;
                try {
                    // The url both opens the messaging connection and is set as the message
                    // address.
                    conn = (MessageConnection) Connector.open(url);
                    TextMessage message = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);
                    message.setAddress(url);
                    message.setPayloadText(text);
                    conn.send(message);
                    // Set only after send returns. Any Throwable before this point, including a
                    // failed open or cast, leaves sent false and selects onFail.
                    sent = true;
                } catch (Throwable e) {
                } finally {
                    // The connection is closed whether or not the send worked. A failure to close
                    // is ignored and does not change the outcome.
                    if (conn != null) {
                        try {
                            conn.close();
                        } catch (Exception e) {
                        }
                    }
                }
                // Handlers run under the same lock as the game loop and input, so they can change
                // screens without racing a frame.
                synchronized (AppSession.lock) {
                    CommandHandler handler = sent ? onSent : onFail;
                    if (handler != null) {
                        // The handler receives null as its argument.
                        handler.onCommand(null);
                    }
                }
            }
        }.start();
    }

    // ---- game type, lobby, tables

    public static synchronized void setGameType(byte mode) {
        writeByte(mode);
        send(61);
    }

    /**
     * The cast keeps the low 8 bits, which is what writeByte sends anyway.
     */
    public static void setGameType(int mode) {
        setGameType((byte) mode);
    }

    public static void openPath(byte mode) {
        setGameType(mode);
    }

    /** Quick play: a free table of the current game. */
    public static synchronized void connect() {
        send(8);
    }

    public static synchronized void createTable(int kind, int stake, byte players, String name) {
        writeInt(kind);
        writeInt(stake);
        writeByte(players);
        writeUTF(name);
        send(1900);
    }

    /**
     * Packet 501 carries the room type, the room index, then the password string (empty when
     * null).
     */
    public static synchronized void transfer(byte roomType, byte roomIndex, String password) {
        writeByte(roomType);
        writeByte(roomIndex);
        writeUTF(password);
        send(501);
    }

    public static synchronized void rejoin() {
        send(6);
    }

    public static void openRoomList() {
        rejoin();
    }

    public static synchronized void openBoardList(byte roomType) {
        writeByte(roomType);
        send(502);
    }

    /**
     * Chosen over perform(int) only by argument type. A byte argument sends packet 502 with a room
     * type; an int argument sends a bare command.
     */
    public static void perform(byte roomType) {
        openBoardList(roomType);
    }

    public static synchronized void leaveRoom(byte roomType, byte roomIndex) {
        send(503, roomType, roomIndex);
    }

    public static synchronized void startGame(byte roomType, byte roomIndex) {
        send(504, roomType, roomIndex);
    }

    public static synchronized void kickFromRoom(byte roomType, byte roomIndex, int id) {
        writeByte(roomType);
        writeByte(roomIndex);
        writeInt(id);
        send(505);
    }

    public static synchronized void setStake(byte roomType, byte roomIndex, int level) {
        writeByte(roomType);
        writeByte(roomIndex);
        writeInt(level);
        send(506);
    }

    public static synchronized void setBet(byte roomType, byte roomIndex, int value) {
        writeByte(roomType);
        writeByte(roomIndex);
        writeInt(value);
        send(507);
    }

    public static synchronized void sendChat(byte roomType, byte roomIndex, String text) {
        writeByte(roomType);
        writeByte(roomIndex);
        writeUTF(text);
        send(103);
    }

    public static synchronized void sendTableChat(byte roomType, byte roomIndex, String text) {
        writeByte(roomType);
        writeByte(roomIndex);
        writeUTF(text);
        send(9);
    }

    public static synchronized void buzz() {
        send(508);
    }

    public static synchronized void kickPlayer(int id) {
        writeInt(id);
        send(509);
    }

    /** A move at the table; the server answers with 82 and the same action. */
    public static synchronized void perform(byte roomType, byte roomIndex, byte action, int amount) {
        writeByte(roomType);
        writeByte(roomIndex);
        writeByte(action);
        writeInt(amount);
        send(82);
    }

    /**
     * Uses the same packet type 82 as the move perform, but the last field is one byte instead of
     * a four-byte int.
     */
    public static synchronized void sendValue(byte roomType, byte roomIndex, byte action, byte value) {
        writeByte(roomType);
        writeByte(roomIndex);
        writeByte(action);
        writeByte(value);
        send(82);
    }

    /** Ready or not at the table. */
    public static synchronized void perform(byte roomType, byte roomIndex, boolean ready) {
        writeByte(roomType);
        writeByte(roomIndex);
        // Written as one byte, 1 for ready and 0 for not, as DataOutputStream writes booleans.
        writeBoolean(ready);
        send(16);
    }

    // ---- users, friends, messages

    /** A player's profile (-1: my own). */
    public static synchronized void navigate(int id) {
        writeInt(id);
        send(1005);
    }

    public static void openItem(int id) {
        navigate(id);
    }

    public static synchronized void openList(int kind) {
        writeByte(kind);
        send(29);
    }

    public static void refreshList() {
        // refreshList() and refresh() both ask for list kind 1.
        openList(1);
    }

    public static void refresh() {
        openList(1);
    }

    public static synchronized void loadUsers(int page, byte listType) {
        writeByte(listType);
        // The list type goes before the page, the reverse of the argument order, and the page is
        // written as one byte.
        writeByte(page);
        send(30);
    }

    public static void connect(int page, byte listType) {
        loadUsers(page, listType);
    }

    public static void refreshList(byte listType) {
        loadUsers(0, listType);
    }

    public static synchronized void joinRoom(int page) {
        // Only the low byte of page is written, so pages above 255 wrap around.
        writeByte(page);
        send(31);
    }

    public static void loadPage(int page) {
        joinRoom(page);
    }

    public static void reloadList() {
        joinRoom(0);
    }

    public static synchronized void requestGames() {
        send(81);
    }

    public static synchronized void requestList(int kind, byte page, byte sub) {
        writeInt(kind);
        writeByte(page);
        writeByte(sub);
        send(1201);
    }

    public static void requestList(int kind) {
        requestList(kind, (byte) 0, (byte) 0);
    }

    /** Invites the player to my table. */
    public static synchronized void invitePlayer(int id) {
        writeInt(id);
        send(1302);
    }

    /** Looks a player up by name; answered by 36. */
    public static synchronized void searchPlayers(String name) {
        writeUTF(name);
        send(36);
    }

    /** Adds a friend; answered by 32. */
    public static synchronized void addFriend(int id, String name) {
        writeInt(id);
        writeUTF(name);
        send(32);
    }

    /** Removes a friend; answered by 33. */
    public static synchronized void removeFriend(int id) {
        writeInt(id);
        send(33);
    }

    public static synchronized void sendText(int id, String text) {
        writeInt(id);
        writeUTF(text);
        send(5);
    }

    public static void sendMessage(int id, String text) {
        sendText(id, text);
    }

    /** A top-up code and its amount. */
    public static synchronized void redeemCode(String code, int amount) {
        writeUTF(code);
        writeInt(amount);
        send(1006);
    }

    // ---- profile, shop, images

    public static synchronized void requestItems() {
        send(520);
    }

    public static synchronized void requestStats() {
        send(521);
    }

    public static synchronized void requestDetails() {
        send(522);
    }

    public static synchronized void requestScreen(int page, int kind) {
        writeInt(page);
        writeInt(kind);
        send(523);
    }

    public static synchronized void requestPage(int id, byte page, int offset) {
        writeInt(id);
        writeByte(page);
        writeInt(offset);
        send(1011);
    }

    public static synchronized void selectOption(int id, byte option) {
        writeInt(id);
        writeByte(option);
        send(511);
    }

    /** A packet of the given type with three bytes. */
    public static synchronized void sendAction(short type, byte a, byte b, byte c) {
        // Fields a, b and c are written in that order, then the packet goes out with the given
        // type.
        writeByte(a);
        writeByte(b);
        writeByte(c);
        send(type);
    }

    public static synchronized void buyItem(int id) {
        writeInt(id);
        send(530);
    }

    /** Throws an item at the players whose Integer ids are in targets. */
    public static synchronized void sendItem(byte roomType, byte roomIndex, int id, Vector targets) {
        writeByte(roomType);
        writeByte(roomIndex);
        writeInt(id);
        // Each target id follows as an int, with no count written before them. The list must hold
        // only Integer elements.
        for (int i = 0; i < targets.size(); i++) {
            writeInt(((Integer) targets.elementAt(i)).intValue());
        }
        send(531);
    }

    public static synchronized void buyLotto(int number) {
        writeInt(number);
        send(1403);
    }

    public static synchronized void requestClassList(int kind) {
        writeByte(kind);
        send(78);
    }

    /** The own profile, its fields in the order of packet 1005. */
    public static synchronized void updateProfile(GameInfo p) {
        // The order of these writes is the wire layout; reordering or adding a field changes the
        // packet the server reads.
        writeInt(p.index);
        writeUTF(p.name);
        writeLong(p.timestamp);
        writeUTF(p.address);
        writeByte(p.type);
        writeBoolean(p.enabled);
        // The port goes out as a two-byte short.
        writeShort(p.port);
        writeUTF(p.description);
        writeUTF(p.owner);
        writeBoolean(p.active);
        writeUTF(p.host);
        writeUTF(p.token);
        writeByte(p.rank);
        writeByte(p.level);
        writeByte(p.status);
        writeBoolean(p.visible);
        writeInt(p.score);
        writeBoolean(p.joinable);
        writeUTF(p.notes);
        writeInt(p.count);
        writeUTF(p.version);
        writeInt(p.seats);
        writeUTF(p.region);
        send(512);
    }

    public static synchronized void updateTags(String tags) {
        writeUTF(tags);
        send(513);
    }

    public static synchronized void changePassword(String current, String next) {
        writeUTF(current);
        writeUTF(next);
        send(1003);
    }

    public static synchronized void uploadAvatar(byte[] image) {
        // The length prefix tells the reader where the raw image bytes end.
        writeInt(image.length);
        try {
            out.write(image);
        } catch (IOException e) {
        }
        send(1000);
    }

    public static synchronized void sendFriendRequest(int id) {
        writeInt(id);
        send(104);
    }

    public static synchronized void deleteItem(int index) {
        writeInt(index);
        send(1009);
    }

    public static synchronized void requestBackground(Integer id) {
        // A fixed first byte of 5 comes before the id. The Integer is unboxed, so it must not be
        // null.
        writeByte(5);
        writeInt(id.intValue());
        send(79);
    }
}
