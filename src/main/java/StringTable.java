import java.util.Vector;

/**
 * A label the server names by a small key (rank and class names), and the table of them.
 */
public final class StringTable {

    public static Vector table = new Vector();

    public int key;
    public String value;

    /**
     * The label for key, or the key's own digits when there is none.
     */
    public static String lookup(int key) {
        // The table is read once into a local, and a null table gives the fallback.
        Vector entries = table;
        if (entries != null) {
            // A linear scan: with duplicate keys the first entry wins.
            for (int i = 0; i < entries.size(); i++) {
                StringTable entry = (StringTable) entries.elementAt(i);
                if (entry.key == key) {
                    return entry.value;
                }
            }
        }
        // With no entry, key 7 gives "7".
        return String.valueOf(key);
    }

    public static String getName(int key) {
        return lookup(key);
    }
}
