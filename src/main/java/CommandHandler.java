/**
 * Receives button commands as an Object array whose element 0 is the Button.
 */
public interface CommandHandler {

    void onCommand(Object args);
}
