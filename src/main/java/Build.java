/**
 * Client build data sent to the server.
 */
public final class Build {

    public static String version = "";

    /**
     * Drops what the last session learned from the server.
     */
    public void reset() {
        // Only the cache is cleared; version is left as it is.
        Cache.clear();
    }
}
