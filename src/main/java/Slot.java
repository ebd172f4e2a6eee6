public class Slot {

    public byte index;
    public byte state;
    public boolean active;
    public int count;

    public Slot() {
    }
}
