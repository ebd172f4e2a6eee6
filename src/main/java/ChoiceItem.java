/**
 * An entry of the profile's item list (packet 101/16): id, a second number from the server
 * (kind), a name and a status text.
 */
public class ChoiceItem {

    public int id;
    public int kind;
    public String name;
    public String status = "";

    public ChoiceItem(int kind, String name) {
        this.kind = kind;
        // A null name becomes empty, so toString never returns null.
        this.name = name == null ? "" : name;
    }

    public String toString() {
        return this.name;
    }
}
