import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

/** The traffic box of the right soft key and its exit (AppController 100, 103). */
public class ExitTest {

    @Test
    public void trafficBoxShowsTheKilobytesAndExits() throws Exception {
        Phone.register("joe", "pw1");
        int id = AppController.selectedItem.id;
        GameServer.Client server = LoginTest.server();
        // an update notice without a link is not kept: the key shows the traffic
        server.send(2, new GameServer.Packet().u("joe 2").u(""));
        // A 3000-character notice alone adds at least 3000 received bytes, so the shown count is
        // at least 2 kilobytes.
        char[] text = new char[3000];
        Arrays.fill(text, 'j');
        server.send(4, new GameServer.Packet().u(new String(text)));
        Phone.awaitDialog(MessagePanel.class);
        Phone.press(Phone.RSK);
        Phone.await("MAINMENU");
        Phone.press(Phone.RSK);
        int kb;
        synchronized (AppSession.lock) {
            // The counters are read under the app lock. The shift by 10 turns bytes into
            // kilobytes: 3500 bytes gives 3.
            kb = Actions.transfer.sentBytes + Actions.transfer.receivedBytes >> 10;
        }
        LoginTest.awaitText(Messages.get(423) + kb + Messages.get(110));
        Phone.press(Phone.LSK);
        assertNull(AppSession.app);
        assertFalse(AppSession.running);
        // the connection is closed: the server signs the player out
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            synchronized (GameServer.class) {
                if (!GameServer.online.containsKey(id)) {
                    return;
                }
            }
        }
        throw new AssertionError("still online");
    }
}
