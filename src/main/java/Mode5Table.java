import java.util.Vector;

// Mode 5/20 table: this client decodes none of this game's packets, so the table has the shared table functions only.
public final class Mode5Table extends PlainTable {

   public Mode5Table() {
      this.title = "COTUONG";
   }

   public final void setupRoom(byte roomType, byte roomIndex, int turnId, int bet, Vector seats, int option) {
      super.setupRoom(roomType, roomIndex, turnId, bet, seats, option);
      // Runs after super.setupRoom, which stores the seat list and host that setupSeats rotates.
      this.setupSeats();
   }

   public final void paintContent() {
      // Seats are painted first, so the shared table content draws over them.
      this.paintSeats();
      super.paintContent();
   }
}
