/**
 * A room of the room list (packet 6).
 */
public class Tile {

    public byte id;
    /**
     * Starts empty, so the list shows a blank row until it is set.
     */
    public String label = "";
    public byte kind;
    public byte x;
    public byte y;

    public Tile() {
    }

    public String toString() {
        return this.label;
    }
}
