public class Tile {

    public byte id;
    public String label;
    public byte kind;
    public byte x;
    public byte y;

    public Tile() {
    }
}
