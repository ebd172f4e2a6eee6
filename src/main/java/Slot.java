/**
 * A table of the board list (packet 7); count is its stake.
 */
public class Slot {

    public byte index;
    public byte state;
    public boolean active;
    public int count;

    public Slot() {
    }

    public String toString() {
        // Index 3 with stake 1000 gives the message, then 3, two spaces and the formatted 1000.
        return Messages.get(22) + this.index + "  " + ArrayFiller.formatAmount(this.count);
    }
}
