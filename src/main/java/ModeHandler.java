/**
 * Handler picked by mode: canHandle tests the mode byte, handle takes a Message.
 */
public interface ModeHandler {

   void handle(Message m);

   boolean canHandle(byte mode);
}
