import org.microemu.app.Headless;

/**
 * Starts the real MIDlet once per test run in MicroEmulator without a window, on the system class
 * loader so the tests see its state, and drives it through the canvas as the keypad does.
 */
final class Phone {

    static synchronized void start() throws Exception {
        if (AppSession.app == null) {
            Headless.main(new String[] {"--usesystemclassloader", "--device",
                "org/microemu/device/default/camera-device.xml", "--propertiesjad", "portal.jad", "GameMIDlet"});
        }
    }

    /** Waits until the screen with this title is the current one, and answers it. */
    static BaseScreen await(String title) throws InterruptedException {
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
        throw new AssertionError("no " + title + " screen; showing " + AppSession.getCurrentScreen());
    }

    static void press(int key) {
        AppSession.app.keyPressed(key);
        AppSession.app.keyReleased(key);
    }
}
