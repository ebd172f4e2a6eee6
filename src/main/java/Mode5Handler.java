// Mode 5/20 handler: this client decodes none of this game's packets, so it handles no packet.
public final class Mode5Handler implements ModeHandler {

   /**
    * Every packet is dropped; modes 5 and 20 are claimed but never decoded.
    */
   public final void handle(Message m) {
   }

   public final boolean canHandle(byte mode) {
      return mode == 5 || mode == 20;
   }
}
