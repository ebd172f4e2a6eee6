/**
 * One message: a private or system message, a friend request or an invitation (kind 2, 0, 3/10,
 * 4), or a line block of a conversation.
 */
public final class ChatMessage {

    public int id;
    public String sender;
    public String text;
    public int kind;
    public long timestamp;
    public boolean sessionOnly;
    /**
     * ChatScreen joins these lines with spaces only when text is null.
     */
    public String[] lines;

    public ChatMessage() {
    }

    public ChatMessage(String sender, String[] lines, long timestamp) {
        this.sender = sender;
        this.lines = lines;
        this.timestamp = timestamp;
    }
}
