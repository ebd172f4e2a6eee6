/**
 * A row of the item list screen: kind 0 ranking, 1 shop or avatar list, 2 inventory.
 */
public class ListEntry {

    public byte kind;
    public int id;
    public String name = "";
    public String detail = "";
    public int count;
    public int seq;
    private int value;

    public ListEntry(byte kind) {
        this.kind = kind;
    }

    /**
     * The score of a ranking row or the price of a shop row.
     */
    public void setValue(int value) {
        // This is shared by both row kinds. Its meaning depends on kind.
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public String toString() {
        // A value of 0 counts as none, so the row shows only the name.
        return this.value != 0 ? this.name + "  " + ArrayFiller.formatAmount(this.value) : this.name;
    }
}
