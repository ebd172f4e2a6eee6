/**
 * What the canvas calls on the current screen.
 */
public interface Controller {

    /**
     * render paints; update is the separate step that ChatScreen and BoardScreen extend to refresh
     * their state.
     */
    void render();

    void update();

    boolean dispatchKey(int phase, int key);

    boolean routeKeyToInput(int key);

    void onPointerPressed(int x, int y);

    void onPointerMoved(int x, int y);

    void onPointerReleased(int x, int y);

    void sendPointerEvent(int x, int y);

    void layout();

    void onPause();

    void onHide();

    /**
     * Dialog has a method of this name that reactivates a box.
     */
    void refreshDialog();
}
