/**
 * Holds one selected id in a static field, starting at -1.
 */
public final class LobbyState {

    public static int selectedId = -1;

    private LobbyState() {
    }
}
