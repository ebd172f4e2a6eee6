// Mode 11/17 handler: this client decodes none of this game's packets, so it handles no packet.
public final class Mode11Handler implements ModeHandler {

   /**
    * Every packet is dropped; modes 11 and 17 are claimed but never decoded.
    */
   public final void handle(Message m) {
   }

   public final boolean canHandle(byte mode) {
      return mode == 11 || mode == 17;
   }
}
