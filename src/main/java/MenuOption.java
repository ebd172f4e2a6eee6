/**
 * A game code and its name.
 */
public final class MenuOption {

    public int id;
    public String name;

    public MenuOption(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * The name is the text a Menu shows for this option.
     */
    public String toString() {
        return this.name;
    }
}
