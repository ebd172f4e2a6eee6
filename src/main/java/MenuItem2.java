public class MenuItem2 {

    public byte type;
    public byte subtype;
    public String label;
    public String command;
    public String detail;

    public MenuItem2(byte type) {
        this.type = type;
    }
}
