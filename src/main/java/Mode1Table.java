import java.util.Vector;

// Mode 1 table: this client decodes none of this game's packets, so the table has the shared table functions only.
public final class Mode1Table extends PlainTable {

   public Mode1Table() {
      this.title = "CARO";
   }

   public final void setupRoom(byte roomType, byte roomIndex, int turnId, int bet, Vector seats, int option) {
      super.setupRoom(roomType, roomIndex, turnId, bet, seats, option);
      this.setupSeats();
   }

   /**
    * Seats are painted first, so the shared table content is drawn over them.
    */
   public final void paintContent() {
      this.paintSeats();
      super.paintContent();
   }
}
