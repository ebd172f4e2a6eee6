/*
 * Starts the phone, waits for the login screen, renders it under the session lock, then checks
 * that frames keep advancing and that screen stays current.
 */
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void startsOnTheLoginScreen() throws Exception {
        Phone.start();
        BaseScreen screen = Phone.await("LOGIN");
        synchronized (AppSession.lock) {
            screen.render();
        }
        int frames = AppSession.frameCounter;
        Thread.sleep(300);
        assertTrue(AppSession.frameCounter > frames);
        assertSame(screen, AppSession.getCurrentScreen());
    }
}
