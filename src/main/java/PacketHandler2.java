public interface PacketHandler2 {

   void handle(Message m);

   boolean canHandle(byte mode);
}
