/**
 * Holds the id of the room last chosen on the room list; it starts at -1.
 */
public final class RoomState {

    public static int currentId = -1;

    private RoomState() {
    }
}
