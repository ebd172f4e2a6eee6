/**
 * The client's texts by id. The texts themselves are not part of this project: each id answers a
 * placeholder that names the language and the id.
 */
public final class Messages {

    /** 0 Vietnamese, 1 English. */
    public static int language;

    private Messages() {
    }

    public static String get(int id) {
        // Any language but 1 gives the Vietnamese form, so id 7 with language 0 gives VI#7.
        return (language == 1 ? "EN#" : "VI#") + id;
    }

    public static String text(int id) {
        return get(id);
    }

    public static String getMessage(int id) {
        return get(id);
    }
}
