/**
 * An entry of the money list: type is the action GameActions.dispatchAction runs with command as
 * its value; detail is shown before it runs.
 */
public class MenuItem2 {

    public byte type;
    public byte subtype;
    public String label = "";
    public String command;
    public String detail;

    public MenuItem2(byte type) {
        this.type = type;
    }

    public String toString() {
        return this.label;
    }
}
