/*
 * Owns the single full-screen GameCanvas. create builds it and fills the static screen metrics;
 * start shows it and starts one loop thread. About every 50 ms, that thread updates and renders
 * the active BaseScreen under lock, then flushes to the display. Key and pointer callbacks from
 * the platform run under the same lock, so frames, input and screen switches never interleave.
 * Keys are first normalized to a small set of negative codes, and when a text input takes a press,
 * its release is swallowed. sizeChanged recomputes the metrics and layout when the display size
 * changes.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.midlet.MIDlet;

/**
 * The one full-screen canvas: screen metrics, the game loop and key/pointer routing to the
 * current BaseScreen. Everything that paints uses the static graphics.
 */
public final class AppSession extends GameCanvas implements Runnable {

    /**
     * Monitor shared by the loop, the input callbacks, screen switches and the SMS callbacks in
     * Actions. Java monitors are reentrant, so code that already holds it may call
     * setCurrentScreen.
     */
    public static final Object lock = new Object();

    /**
     * app and instance refer to the same object, set together in create.
     */
    public static AppSession app;
    public static AppSession instance;
    public static boolean running;
    public static boolean paused;

    public static Graphics graphics;

    /**
     * The width, height and centre groups below are aliases that setMetrics keeps equal.
     */
    public static int screenWidth;
    public static int width;
    public static int displayWidth;
    public static int screenHeight;
    public static int height;
    public static int displayHeight;
    public static int centerX;
    public static int displayCenterX;
    public static int x;
    public static int centerY;
    public static int displayBottom;
    public static int bottomY;
    public static int y;
    public static int imageX;
    public static int imageY;
    public static int buttonSlot;
    public static int rightSlot;
    public static int dialogWidth;
    public static int dialogHeight;
    public static int platform;

    /**
     * Incremented once per frame the loop runs; frame, animFrame and tickCount are copies of it.
     */
    public static int frameCounter;
    public static int frame;
    public static int animFrame;
    public static int tickCount;

    public static BaseScreen activeScreen;

    public static final int KEY_UP = -1;
    public static final int KEY_DOWN = -2;
    public static final int KEY_LEFT = -3;
    public static final int KEY_RIGHT = -4;
    public static final int KEY_SELECT = -5;
    public static final int KEY_LEFT_SOFT = -6;
    public static final int KEY_RIGHT_SOFT = -7;

    public MIDlet midlet;
    public int vibrateDuration;
    private Thread loop;
    /**
     * True when the last press went to a text input, so its release is not dispatched to the
     * screen.
     */
    private boolean pressRouted;

    private AppSession(MIDlet midlet) {
        // Passing false keeps the normal key callbacks coming to keyPressed, keyRepeated and
        // keyReleased.
        super(false);
        this.midlet = midlet;
        // Full-screen mode is set before the graphics and size are read, so the metrics cover the
        // whole display.
        setFullScreenMode(true);
        graphics = getGraphics();
        platform = detectPlatform(System.getProperty("microedition.platform"));
        setMetrics(getWidth(), getHeight());
    }

    public static AppSession create(MIDlet midlet) {
        app = instance = new AppSession(midlet);
        Resources.initFonts();
        Layout.init();
        return app;
    }

    public void start() {
        Display.getDisplay(this.midlet).setCurrent(this);
        running = true;
        if (this.loop == null) {
            this.loop = new Thread(this);
            this.loop.start();
        }
    }

    public void back() {
        Display.getDisplay(this.midlet).setCurrent(this);
    }

    /**
     * Returns 3 or 6 for the two vendor names matched below, and 0 for everything else, including
     * null and Nokia.
     */
    private static int detectPlatform(String name) {
        if (name == null) {
            return 0;
        }
        if (name.indexOf("Nokia") != -1) {
            return 0;
        }
        if (name.indexOf("SonyEricsson") != -1) {
            return 3;
        }
        if (name.indexOf("BlackBerry") != -1 || name.indexOf("RIM") != -1) {
            return 6;
        }
        return 0;
    }

    private static void setMetrics(int w, int h) {
        screenWidth = width = displayWidth = w;
        screenHeight = height = displayHeight = h;
        centerX = displayCenterX = x = w >> 1;
        centerY = displayBottom = bottomY = y = h >> 1;
        imageX = w >> 1;
        imageY = h >> 1;
        buttonSlot = w / 3;
        rightSlot = (w << 1) / 3;
        // On wide screens dialogs leave an eighth of the width free: w = 240 gives 240 - 30 = 210,
        // while w = 128 or less gives the full width. With h = 320 the half-height values are 160,
        // and buttonSlot and rightSlot split 240 into thirds at 80 and 160.
        dialogWidth = w > 128 ? w - (w >> 3) : w;
        dialogHeight = h >> 1;
    }

    public static BaseScreen getCurrentScreen() {
        return activeScreen;
    }

    public static BaseScreen currentScreen() {
        return activeScreen;
    }

    public static BaseScreen topScreen() {
        return activeScreen;
    }

    public static BaseScreen getScreen() {
        return activeScreen;
    }

    public static BaseScreen getTopScreen() {
        return activeScreen;
    }

    public static BaseScreen getDisplay() {
        return activeScreen;
    }

    /**
     * The outgoing screen releases what it loaded, the incoming one reloads. Fonts a screen
     * released are made again, since widgets read them without checking.
     */
    public static void setCurrentScreen(BaseScreen screen) {
        synchronized (lock) {
            BaseScreen old = activeScreen;
            // Setting the same screen again does nothing: no onHide, no font reload and no
            // refreshDialog.
            if (old == screen) {
                return;
            }
            if (old != null) {
                old.onHide();
            }
            // Fonts are reloaded between the outgoing onHide and the incoming refreshDialog, so
            // the new screen always finds them present.
            Resources.initFonts();
            activeScreen = screen;
            if (screen != null) {
                screen.refreshDialog();
            }
        }
    }

    public static boolean isActiveScreen(BaseScreen screen) {
        return activeScreen == screen;
    }

    public static boolean isDisplayed(BaseScreen screen) {
        return activeScreen == screen;
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            if (!paused && activeScreen != null) {
                // A runtime error ends only this frame; the loop keeps going.
                try {
                    synchronized (lock) {
                        frameCounter++;
                        frame = animFrame = tickCount = frameCounter;
                        BaseScreen screen = activeScreen;
                        screen.update();
                        // update may switch screens, so render runs only if the same screen is
                        // still active. A screen that was just hidden is never drawn.
                        if (activeScreen == screen) {
                            screen.render();
                        }
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                // Flushing happens outside the lock, so input is not held up while the display is
                // copied.
                flushGraphics();
            }
            // Aims at a 50 ms frame and always sleeps at least 10 ms. A frame that takes 20 ms
            // sleeps 30 ms; one that takes 45 ms sleeps 10 ms.
            long rest = 50 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 10 ? rest : 10);
            } catch (InterruptedException e) {
                return;
            }
        }
        // Clearing the thread lets a later start create a new loop after running was set to false.
        this.loop = null;
    }

    /**
     * Maps vendor codes to -1..-7 (up, down, left, right, select, left soft, right soft). Digits,
     * '*' and '#' keep their positive codes so text input still gets them.
     */
    public int normalizeKey(int keyCode) {
        // Soft keys and select are matched first by fixed codes of either sign, so positive 20, 21
        // and 22 are mapped too instead of passing through.
        switch (keyCode) {
            case -6:
            case -21:
            case 21:
                return KEY_LEFT_SOFT;
            case -7:
            case -22:
            case 22:
                return KEY_RIGHT_SOFT;
            case -5:
            case -20:
            case 20:
                return KEY_SELECT;
        }
        // Other non-negative codes, such as digits, '*' and '#', are returned unchanged.
        if (keyCode >= 0) {
            return keyCode;
        }
        int action = 0;
        try {
            // getGameAction throws IllegalArgumentException for codes that are not valid key
            // codes. Those count as no action, and the raw code is returned.
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            action = 0;
        }
        switch (action) {
            case Canvas.UP:
                return KEY_UP;
            case Canvas.DOWN:
                return KEY_DOWN;
            case Canvas.LEFT:
                return KEY_LEFT;
            case Canvas.RIGHT:
                return KEY_RIGHT;
            case Canvas.FIRE:
                return KEY_SELECT;
        }
        return keyCode;
    }

    protected void keyPressed(int keyCode) {
        int key = normalizeKey(keyCode);
        synchronized (lock) {
            BaseScreen screen = activeScreen;
            // Reset on every press, so a flag left from an earlier press never swallows this key's
            // release.
            this.pressRouted = false;
            if (screen == null) {
                return;
            }
            try {
                if (screen.routeKeyToInput(key)) {
                    this.pressRouted = true;
                } else {
                    screen.dispatchKey(1, key);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    protected void keyRepeated(int keyCode) {
        int key = normalizeKey(keyCode);
        // Only the four direction keys auto-repeat. Repeats are sent as presses and leave
        // pressRouted alone.
        if (key < -4 || key > -1) {
            return;
        }
        synchronized (lock) {
            BaseScreen screen = activeScreen;
            if (screen == null) {
                return;
            }
            try {
                if (!screen.routeKeyToInput(key)) {
                    screen.dispatchKey(1, key);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    protected void keyReleased(int keyCode) {
        int key = normalizeKey(keyCode);
        synchronized (lock) {
            BaseScreen screen = activeScreen;
            // Checked before the null-screen test, so the flag is cleared even if the screen has
            // gone.
            if (this.pressRouted) {
                this.pressRouted = false;
                return;
            }
            if (screen == null) {
                return;
            }
            try {
                screen.dispatchKey(0, key);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    protected void pointerPressed(int px, int py) {
        synchronized (lock) {
            if (activeScreen != null) {
                try {
                    activeScreen.onPointerPressed(px, py);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void pointerDragged(int px, int py) {
        synchronized (lock) {
            if (activeScreen != null) {
                try {
                    activeScreen.onPointerMoved(px, py);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void pointerReleased(int px, int py) {
        synchronized (lock) {
            if (activeScreen != null) {
                try {
                    activeScreen.onPointerReleased(px, py);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void sizeChanged(int w, int h) {
        synchronized (lock) {
            // Graphics, metrics and Layout are redone in this order before the screen lays out, so
            // the layout reads the new values.
            graphics = getGraphics();
            setMetrics(w, h);
            Layout.init();
            if (activeScreen != null) {
                activeScreen.layout();
            }
        }
    }

    protected void hideNotify() {
        synchronized (lock) {
            if (activeScreen != null) {
                // Runs under the lock, so onPause cannot overlap a frame.
                activeScreen.onPause();
            }
        }
    }
}
