/*
 * Runs the support menu commands, packets 72 and 101 from the server, and the kept pictures
 * through the running phone. It checks what reaches a bot, the record store and the platform's
 * open requests. Server packets go straight into the client's dispatcher under the session lock.
 * Open requests are caught by a MicroEmulator log appender that is in place only while the given
 * calls run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The support commands, the server's links and terms, and the pictures it hands out. */
public class SupportTest {

    /** A packet as the server sends it, through the client's own dispatcher. */
    static void receive(int type, GameServer.Packet payload) {
        // Taken here as StartTest takes it around render, so the handler cannot run while another
        // holder of the lock is working on screen state.
        synchronized (AppSession.lock) {
            MessageDispatcher.getInstance().dispatch(new Message(type, payload.data()));
        }
    }

    /** What the platform was asked to open (MicroEmulator logs it from a thread of its own). */
    static String opened(int lines, java.util.concurrent.Callable<Object> run) throws Exception {
        final StringBuffer seen = new StringBuffer();
        // Each logged message becomes one line; StringBuffer is used because the logger appends
        // from another thread.
        org.microemu.log.LoggerAppender log = event -> seen.append(event.getMessage()).append('\n');
        org.microemu.log.Logger.addAppender(log);
        try {
            run.call();
            long end = System.currentTimeMillis() + 5000;
            // Polls until the expected count of lines has arrived or five seconds have passed; an
            // empty buffer already splits into one element, so a count of 1 never waits.
            while (seen.toString().split("\n").length < lines && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
        } finally {
            // Removed in finally, so a failing call does not leave the appender collecting
            // messages from later tests.
            org.microemu.log.Logger.removeAppender(log);
        }
        return seen.toString();
    }

    /**
     * Waits up to ten seconds for the key to appear in the record store, then fails with the key
     * as its message.
     */
    static void awaitStored(String key) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (Message.loadBytes(key) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertNotNull(key, Message.loadBytes(key));
    }

    @Test
    public void supportCommandsDoWhatTheyName() throws Exception {
        ProfileTest.fresh("sue");
        // the report goes to player 5 as a private message; empty is refused
        Phone.Bot admin = new Phone.Bot("b0", "pw");
        // Creates bots b1, b2 and so on until one is given id 5, the player the report goes to.
        for (int i = 1; admin.id < 5; i++) {
            admin = new Phone.Bot("b" + i, "pw");
        }
        assertEquals(5, admin.id);
        // Command 45 opens the report input; an empty entry closes it with no dialog left open.
        ProfileTest.fire(AppController.instance, 45);
        Phone.fill(new String[] {""});
        assertNull(BaseScreen.activeDialog);
        ProfileTest.fire(AppController.instance, 45);
        Phone.fill(new String[] {"slow"});
        ProfileTest.awaitText(Messages.get(352));
        // The bot receives the report as packet 5: reporter id, nick, then the text followed by an
        // opening parenthesis.
        java.io.DataInputStream report = admin.next(5);
        assertEquals(AppController.selectedItem.id, report.readInt());
        assertEquals("sue", report.readUTF());
        assertTrue(report.readUTF().startsWith("slow("));

        // the guide code: empty refused, else sent (the stand-in knows no codes: 100/2 names it)
        ProfileTest.fire(AppController.instance, 38);
        Phone.fill(new String[] {"", "5"});
        ProfileTest.awaitText(Messages.get(282));
        ProfileTest.fire(AppController.instance, 38);
        Phone.fill(new String[] {"ABC", "5"});
        ProfileTest.awaitText("ABC");
        Phone.press(Phone.LSK);
        ProfileTest.awaitText("ABC");

        // homepage and terms: the platform is asked to open their addresses
        String seen = opened(2, () -> {
            ProfileTest.fire(AppController.instance, 35);
            ProfileTest.fire(AppController.instance, 36);
            return null;
        });
        assertTrue(seen, seen.contains(AppController.homeUrl));
        assertTrue(seen, seen.contains((String) ProfileTest.field(AppController.class, "termsUrl")));

        // clear data deletes the store of settings
        Message.saveString("question", "q");
        ProfileTest.fire(AppController.instance, 33);
        Phone.press(Phone.LSK);
        ProfileTest.awaitText(Messages.get(281));
        assertNull(Message.loadString("question"));
    }

    @Test
    public void hotlineLinksAndTermsFromTheServer() throws Exception {
        ProfileTest.fresh("tom");
        String seen = opened(4, () -> {
            // Sub-types 2, 3, 12 and 10 of packet 72 each cause one open request; 2 opens as tel:
            // and is also kept as the hotline, and 10 with empty text opens the home address.
            receive(72, new GameServer.Packet().b(2).u("1900"));
            receive(72, new GameServer.Packet().b(3).u("http://a/"));
            receive(72, new GameServer.Packet().b(12).u("http://b/"));
            receive(72, new GameServer.Packet().b(10).u(""));
            return null;
        });
        for (String url : new String[] {"tel:1900", "http://a/", "http://b/", AppController.homeUrl}) {
            assertTrue(seen, seen.contains(url));
        }
        assertEquals("1900", Message.loadString("Hotline"));
        assertEquals("1900", AppController.getHotline());
        receive(72, new GameServer.Packet().b(13).u("terms 1 2 3"));
        // Sub-type 13 shows the terms in a dialog whose first child holds the wrapped lines.
        Dialog terms = BaseScreen.activeDialog;
        assertEquals("terms 1 2 3", String.join(" ", (String[]) ProfileTest.field(terms.getChild(0), "lines")));
    }

    @Test
    public void backgroundsAndLogoAreKeptAndAnEmptyListClearsThem() throws Exception {
        ProfileTest.fresh("una");
        awaitStored("bg1");
        awaitStored("logo");
        // Each background id is stored under the key bgid followed by that id.
        assertEquals(Integer.valueOf(ServerProfiles.BACKGROUNDS[0]), Message.loadInt("bgid" + ServerProfiles.BACKGROUNDS[0]));
        // Packet 101, sub-type 18, with nothing after it clears the kept pictures.
        receive(101, new GameServer.Packet().b(18));
        assertNull(Message.loadBytes("bg1"));
    }
}
