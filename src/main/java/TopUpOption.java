/**
 * A way to top up, an entry of the money list: type is the action GameActions.dispatchAction
 * runs with command as its value; detail is shown before it runs.
 */
public class TopUpOption {

    public byte type;
    public byte subtype;
    public String label = "";
    public String command;
    public String detail;

    public TopUpOption(byte type) {
        // Only type is fixed here; the label, command and detail are set afterwards.
        this.type = type;
    }

    public String toString() {
        return this.label;
    }
}
