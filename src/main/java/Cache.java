import java.util.Vector;

/**
 * Server data kept between screens that depends on the session or the language.
 */
public final class Cache {

    private Cache() {
    }

    public static void clear() {
        // A new empty vector replaces the old one. Holders of the old reference keep its contents.
        StringTable.table = new Vector();
    }
}
