/*
 * Stand-in for the game server, which cannot be had. A plain Java SE program that speaks the
 * client's framing (short type, int length, payload; big-endian) on 127.0.0.1 and answers each
 * request with the packets the client decodes, computed from its in-memory state: accounts
 * (nick -> password, id, money, rank, value), who is online, and private messages kept for
 * players who are offline. Packet layouts: those MessageDispatcher and the game handlers decode;
 * requests: as Actions sends them. Each area of the portal answers in a class of its own
 * (ServerTables, ServerGames, ServerSocial, ServerProfiles, ServerShop).
 *
 *   java GameServer [port]        (default 5500)
 *
 * Tests may call GameServer.start(port) (0 picks a free port; the bound port is returned) and stop().
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class GameServer {

    static final long START_MONEY = 10000;

    static final class Account {
        final int id;
        final String nick;
        String password;
        long money = START_MONEY;
        short rank;
        int value;
        final List<byte[]> offline = new ArrayList<byte[]>();
        /** Ids of the players this account added as friends (ServerSocial). */
        final List<Integer> friends = new ArrayList<Integer>();
        /** Rounds settled at the stand-in's tables, by game code: {played, won} (ServerGames). */
        final Map<Integer, int[]> rounds = new HashMap<Integer, int[]>();

        Account(int id, String nick, String password) {
            this.id = id;
            this.nick = nick;
            this.password = password;
        }
    }

    private static ServerSocket server;
    static final Map<String, Account> accounts = new HashMap<String, Account>();
    static final Map<Integer, Client> online = new HashMap<Integer, Client>();
    private static final List<Client> clients = new ArrayList<Client>();
    private static int nextId = 1;

    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 5500);
        System.out.println("GameServer listening on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    /** Listens on 127.0.0.1:port in a background thread; answers the bound port. */
    public static synchronized int start(int port) throws IOException {
        if (server != null) {
            throw new IllegalStateException("already running");
        }
        final ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true); // a restart binds the port again at once
        socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        server = socket;
        Thread accept = new Thread("GameServer-accept") {
            public void run() {
                try {
                    while (true) {
                        Client client = new Client(socket.accept());
                        synchronized (GameServer.class) {
                            if (server != socket) {
                                client.close();
                                return;
                            }
                            clients.add(client);
                        }
                        client.start();
                    }
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        };
        accept.setDaemon(true);
        accept.start();
        return socket.getLocalPort();
    }

    /** Closes every connection; the accounts stay, for a start() again. */
    public static synchronized void stop() {
        if (server != null) {
            try {
                server.close();
            } catch (IOException e) {
            }
            server = null;
        }
        for (Client client : new ArrayList<Client>(clients)) {
            client.close();
        }
        clients.clear();
        online.clear();
    }

    public static synchronized int port() {
        return server == null ? -1 : server.getLocalPort();
    }

    /** Builds a payload with DataOutputStream. */
    static final class Packet {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);

        Packet b(int v) throws IOException { out.writeByte(v); return this; }
        Packet z(boolean v) throws IOException { out.writeBoolean(v); return this; }
        Packet s(int v) throws IOException { out.writeShort(v); return this; }
        Packet i(int v) throws IOException { out.writeInt(v); return this; }
        Packet l(long v) throws IOException { out.writeLong(v); return this; }
        Packet u(String v) throws IOException { out.writeUTF(v); return this; }

        byte[] data() {
            return bytes.toByteArray();
        }
    }

    /** One connected client: a reader thread; every request is handled under the GameServer lock. */
    static final class Client extends Thread {
        private final Socket socket;
        private final DataOutputStream out;
        private final DataInputStream in;
        Account account;

        Client(Socket socket) throws IOException {
            super("GameServer-client");
            setDaemon(true);
            this.socket = socket;
            this.in = new DataInputStream(socket.getInputStream());
            this.out = new DataOutputStream(socket.getOutputStream());
        }

        public void run() {
            try {
                while (true) {
                    int type = in.readShort();
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    synchronized (GameServer.class) {
                        handle(this, type, new DataInputStream(new java.io.ByteArrayInputStream(data)));
                    }
                }
            } catch (IOException e) {
            } finally {
                close();
                synchronized (GameServer.class) {
                    clients.remove(this);
                    signOut(this);
                }
            }
        }

        void send(int type, byte[] data) {
            try {
                synchronized (out) {
                    out.writeShort(type);
                    out.writeInt(data.length);
                    out.write(data);
                    out.flush();
                }
            } catch (IOException e) {
                close();
            }
        }

        void send(int type, Packet packet) {
            send(type, packet.data());
        }

        void close() {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    static void signOut(Client client) {
        ServerTables.gone(client);
        if (client.account != null && online.get(client.account.id) == client) {
            online.remove(client.account.id);
        }
        client.account = null;
    }

    static void signIn(Client client, Account account) throws IOException {
        signOut(client);
        client.account = account;
        online.put(account.id, client);
        client.send(3, new Packet().i(account.id).l(account.money).s(account.rank).i(account.value));
    }

    static Account find(int id) {
        for (Account account : accounts.values()) {
            if (account.id == id) {
                return account;
            }
        }
        return null;
    }

    /** Answers one request (types and fields as Actions sends them). */
    static void handle(Client client, int type, DataInputStream in) throws IOException {
        switch (type) {
        case 220: { // handshake: provider, version
            in.readInt();
            in.readUTF();
            client.send(220, new Packet().b(1));
            break;
        }
        case 1: { // login: nick, password
            String nick = in.readUTF();
            String password = in.readUTF();
            Account account = accounts.get(nick);
            if (account == null) {
                // unknown nick: the client offers to register it
                client.send(1100, new Packet().u(nick));
            } else if (!account.password.equals(password)) {
                client.send(35, new Packet().u(nick).z(false).u("").u("").u(""));
            } else {
                signIn(client, account);
            }
            break;
        }
        case 1100: { // register: nick, password
            String nick = in.readUTF().trim();
            String password = in.readUTF();
            if (nick.length() == 0 || accounts.containsKey(nick)) {
                client.send(35, new Packet().u(nick).z(false).u("").u("").u(""));
            } else {
                Account account = new Account(nextId++, nick, password);
                accounts.put(nick, account);
                signIn(client, account);
            }
            break;
        }
        case 500: // logout
            signOut(client);
            break;
        case 5: { // private message: recipient id, text
            int to = in.readInt();
            String text = in.readUTF();
            Account from = client.account;
            Account target = find(to);
            if (from == null || target == null) {
                break;
            }
            Client recipient = online.get(to);
            if (recipient != null) {
                recipient.send(5, new Packet().i(from.id).u(from.nick).u(text));
            } else {
                target.offline.add(new Packet().i(2).l(System.currentTimeMillis()).i(from.id).u(from.nick).u(text).data());
            }
            break;
        }
        case 1703: { // after login: messages kept while offline, one 1701 each
            if (client.account != null) {
                for (byte[] message : client.account.offline) {
                    client.send(1701, message);
                }
                client.account.offline.clear();
            }
            break;
        }
        default:
            // 11 (after the handshake), 1702 (handshake accepted), 7 and 3 (after login): nothing
            // in the client waits for an answer.
            if (!ServerTables.handle(client, type, in) && !ServerGames.handle(client, type, in)
                    && !ServerSocial.handle(client, type, in)
                    && !ServerProfiles.handle(client, type, in)) {
                ServerShop.handle(client, type, in);
            }
            break;
        }
    }
}
