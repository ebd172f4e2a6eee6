/**
 * The lobby of the current game, the room list a player returns to from a table.
 */
public final class Lobby {

    private static Lobby instance;

    private Lobby() {
    }

    public static Lobby getInstance() {
        // The instance is created on first use, and every later call returns the same one.
        if (instance == null) {
            instance = new Lobby();
        }
        return instance;
    }

    /**
     * Asks for the room list again; its reply (6) shows the room list screen.
     */
    public void refresh(boolean wait) {
        // With wait set, the waiting dialog is shown before the request goes out.
        if (wait) {
            Dialog.showWaiting(true);
        }
        Actions.openRoomList();
    }
}
