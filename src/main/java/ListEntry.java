public class ListEntry {

    public byte kind;
    public int id;
    public String name;
    public String detail;
    public int count;
    public int seq;
    private int value;

    public ListEntry(byte kind) {
        this.kind = kind;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
