import java.util.Vector;

/**
 * Messages kept for the message screen, newest first, by kind.
 */
public final class Inbox {

    /**
     * Static lists shared by every screen, one list per kind of message.
     */
    public static Vector privateMessages = new Vector();
    public static Vector systemMessages = new Vector();
    public static Vector friendRequests = new Vector();
    public static Vector invitations = new Vector();
    public static String lastRoomName;

    private Inbox() {
    }
}
