import java.util.Vector;

// Mode 8 table: the first commit holds none of this game's packets, so it has the shared table functions only.
public final class Mode8Table extends TableScreen {

   public Mode8Table() {
      this.title = "MODE8";
   }

   public final void setupRoom(byte roomType, byte roomIndex, int turnId, int bet, Vector seats, int option) {
      super.setupRoom(roomType, roomIndex, turnId, bet, seats, option);
      this.setupSeats();
   }

   public final void paintContent() {
      this.paintSeats();
      super.paintContent();
   }

   protected final void goBack() {
      this.showGameMenu();
   }

   protected final void exitScreen() {
      this.endGame();
   }

   protected final void refreshRoom() {
      this.toggleReady();
   }

   public final int[] seatPosition(int playerId) {
      return this.defaultSeatPosition(playerId);
   }

   public final void setSeatName(int playerId, String text) {
      this.showSeatText(playerId, text);
   }

   public final void setSeatEntry(int index, ListItem seat) {
      this.placeSeat(index, seat);
   }

   public final void setSeatValue(int playerId, int host) {
      this.seatLeft(playerId, host);
   }

   public final void setSeatFlag(int playerId, boolean ready) {
      this.seatReady(playerId, ready);
   }
}
