import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;

import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once per test class (surefire forks a JVM for each) in MicroEmulator
 * without a window, on the system class loader so the tests see its state, with the stand-in game
 * server on a free loopback port, and drives it through the canvas as the keypad does.
 */
final class Phone {

    /**
     * Key codes handed straight to the MIDlet's keyPressed and keyReleased; the soft keys, select
     * and the arrows all use negative codes.
     */
    static final int LSK = -6;
    static final int RSK = -7;
    static final int SELECT = -5;
    static final int UP = -1;
    static final int DOWN = -2;
    static final int RIGHT = -4;
    static final int LEFT = -3;

    static int port;

    /**
     * Synchronized and guarded by AppSession.app, so the server and MIDlet start only once per JVM
     * however many tests call it; later calls return at once without waiting for anything.
     */
    static synchronized void start() throws Exception {
        if (AppSession.app == null) {
            // MicroEmulator's files of this JVM's own: nothing remembered from another run
            System.setProperty("user.home", java.nio.file.Files.createTempDirectory("phone").toString());
            // Port 0 lets any free port be bound; the one returned is what the descriptor and the
            // bots use.
            port = GameServer.start(0);
            // the shipped descriptor, its server list pointed at this run's port
            java.nio.file.Path jad = java.nio.file.Files.createTempFile("portal", ".jad");
            // ".*" stops at a line break, so only the rest of the Server-List line is replaced,
            // with a single loopback entry; a descriptor without that line is copied unchanged.
            // portal.jad is read relative to the working directory.
            java.nio.file.Files.write(jad, new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("portal.jad")),
                "UTF-8").replaceAll("Server-List: .*", "Server-List: 127.0.0.1:" + port).getBytes("UTF-8"));
            // The system class loader makes the MIDlet's statics (AppSession, AppController,
            // BaseScreen) the same ones the tests read.
            Headless.main(new String[] {"--usesystemclassloader", "--device",
                "org/microemu/device/default/camera-device.xml", "--propertiesjad", jad.toString(), "GameMIDlet"});
            await("LOGIN");
        }
    }

    /** Waits until the screen with this title is the current one, and answers it. */
    static BaseScreen await(String title) throws InterruptedException {
        // Polls every 20 ms for up to 10 s; each check holds AppSession.lock, the lock the tests
        // also take when they call into the app.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            synchronized (AppSession.lock) {
                BaseScreen screen = AppSession.getCurrentScreen();
                if (screen != null && title.equals(screen.title)) {
                    return screen;
                }
            }
            Thread.sleep(20);
        }
        // Read outside the lock, and only to word the failure.
        throw new AssertionError("no " + title + " screen; showing " + AppSession.getCurrentScreen());
    }

    /** Waits until a dialog of this class is the active one, and answers it. */
    static Dialog awaitDialog(Class type) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            synchronized (AppSession.lock) {
                // isInstance is false for null, so having no active dialog keeps the loop waiting.
                if (type.isInstance(BaseScreen.activeDialog)) {
                    return BaseScreen.activeDialog;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + type.getName() + "; active dialog " + BaseScreen.activeDialog);
    }

    /**
     * Press and release run one right after the other on the caller's thread, with no wait for the
     * app to react.
     */
    static void press(int key) {
        AppSession.app.keyPressed(key);
        AppSession.app.keyReleased(key);
    }

    /** Fills the fields of the open form, in order, and presses its OK (left soft key). */
    static void fill(String[] values) throws InterruptedException {
        // More values than fields throws ArrayIndexOutOfBoundsException; with fewer values, the
        // remaining fields keep their text.
        InputDialog form = (InputDialog) awaitDialog(InputDialog.class);
        synchronized (AppSession.lock) {
            for (int i = 0; i < values.length; i++) {
                form.fields[i].setText(values[i]);
            }
        }
        press(LSK);
    }

    /** The start screen's login command with this nick and password, up to the main menu. */
    static BaseScreen login(String nick, String password) throws Exception {
        start();
        // Only the first start() waits for this screen, so the wait is repeated here; the login
        // command assumes the start screen is showing.
        await("LOGIN");
        press(LSK);
        fill(new String[] {nick, password});
        return await("MAINMENU");
    }

    /** The start screen's account command: registers the nick, which logs it in. */
    static BaseScreen register(String nick, String password) throws Exception {
        start();
        BaseScreen start = await("LOGIN");
        synchronized (AppSession.lock) {
            // The account command is delivered the way a component hands it over: the command
            // first, then the screen it came from.
            AppController.instance.onCommand(new Object[] {AppController.accountCommand, start});
        }
        fill(new String[] {nick, password});
        return await("MAINMENU");
    }

    /**
     * A second player: a plain socket client of the stand-in server speaking the client's framing
     * (short type, int length, payload), for jobs that need two users.
     */
    static final class Bot {
        final Socket socket;
        final DataOutputStream out;
        final DataInputStream in;
        int id;

        Bot(String nick, String password) throws IOException {
            socket = new Socket("127.0.0.1", port);
            // A 10 s read timeout makes next() throw SocketTimeoutException rather than hang when
            // an expected packet never comes.
            socket.setSoTimeout(10000);
            out = new DataOutputStream(socket.getOutputStream());
            in = new DataInputStream(socket.getInputStream());
            // Login request 1100 carries the nick and password; the first int of reply type 3 is
            // this player's id.
            send(1100, new GameServer.Packet().u(nick).u(password));
            id = next(3).readInt();
        }

        void send(int type, GameServer.Packet packet) throws IOException {
            byte[] data = packet.data();
            out.writeShort(type);
            out.writeInt(data.length);
            out.write(data);
            out.flush();
        }

        /** The payload of the next packet of this type; packets of other types are skipped. */
        DataInputStream next(int type) throws IOException {
            while (true) {
                int t = in.readShort();
                // Skipped packets are consumed and lost to later next() calls. A negative length
                // throws NegativeArraySizeException.
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                if (t == type) {
                    return new DataInputStream(new java.io.ByteArrayInputStream(data));
                }
            }
        }
    }
}
