import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import org.junit.Test;
import org.microemu.app.ui.MessageListener;

/** The update offer of packet 2 behind the right soft key (AppController 100, 101). */
public class UpdateTest {

    /**
     * Packet 2 carries the offer text and the link; accepting the offer must hand the link to the
     * platform and close the app.
     */
    @Test
    public void updateOfferOpensTheLinkAndExits() throws Exception {
        Phone.register("kim", "pw1");
        String link = "http://127.0.0.1/kim";
        LoginTest.server().send(2, new GameServer.Packet().u("kim 2").u(link));
        // kept in the record store: offered on the start screen too
        while (!link.equals(Message.loadString("link"))) {
            Thread.sleep(20);
        }
        LoginTest.toStart();
        final StringBuffer requested = new StringBuffer();
        // MicroEmulator's headless platformRequest reports the URL as a message
        org.microemu.app.ui.Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable e) {
                synchronized (requested) {
                    requested.append(text);
                }
            }
        });
        Phone.press(Phone.RSK);
        LoginTest.awaitText("kim 2");
        Phone.press(Phone.LSK);
        // The app is gone at once, but the URL report may come later, hence the wait below.
        assertNull(AppSession.app);
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            synchronized (requested) {
                if (requested.indexOf(link) >= 0) {
                    return;
                }
            }
        }
        // Reached only after ten seconds without the link; fails showing whatever was reported.
        assertEquals(link, requested.toString());
    }
}
