// Mode 1 handler: this client decodes none of this game's packets, so it handles no packet.
public final class Mode1Handler implements ModeHandler {

   /**
    * Every packet is dropped; mode 1 is claimed but never decoded.
    */
   public final void handle(Message m) {
   }

   public final boolean canHandle(byte mode) {
      return mode == 1;
   }
}
