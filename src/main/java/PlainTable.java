import java.util.Vector;

/**
 * The table functions every game shares, for the tables of the games whose own packets the
 * client does not decode, and under the tables that add a game's own view.
 */
public abstract class PlainTable extends TableScreen {

   /**
    * Shared seat handling for the tables: the seat list is taken as given, the local player is
    * rotated to position 0 and the soft keys follow the host and ready state.
    */
   protected final void setupSeats() {
      // Seats are rotated first, since the commands depend on the settled seats.
      this.rotateSeats();
      this.refreshCommands();
   }

   /** While a game runs the middle key belongs to the game; otherwise host and ready keys. */
   protected final void refreshCommands() {
      if(this.gameStarted) {
         // During a game the left key takes the default command and the right key is cleared.
         this.leftCommand = this.defaultCommand;
         this.rightCommand = null;
      } else {
         this.updateRoleCommands();
      }
   }

   /**
    * Draws every distinct seat once over the four positions, the host marked, then the bet line.
    */
   protected final void paintSeats() {
      // seatOrder may repeat an index; seatAtSlot gives null for a repeat, so each seat is drawn
      // once.
      for(int slot = 0; slot < this.seatOrder.length; ++slot) {
         this.drawSeat(this.gameStarted, slot, this.seatAtSlot(slot), 0, this.turnId);
      }

      if(!this.gameStarted) {
         // Anchor 17 is HCENTER | TOP; the bet line shows only before a game.
         Resources.smallFont.drawString(AppSession.graphics, Messages.get(60) + ArrayFiller.formatAmount(this.bet) + " " + Messages.get(395), AppSession.width >> 1, AppSession.height - Layout.barHeight - 15, 17);
      }
   }

   /** The seat drawn at a screen position, or null when the position repeats an earlier one. */
   protected final ListItem seatAtSlot(int slot) {
      for(int before = 0; before < slot; ++before) {
         // An index already used at an earlier position is not drawn again.
         if(this.seatOrder[before] == this.seatOrder[slot]) {
            return null;
         }
      }

      // An index past the end of the seat list, e.g. with fewer players than positions, gives
      // null.
      return this.seatOrder[slot] < this.seats.size() ? (ListItem)this.seats.elementAt(this.seatOrder[slot]) : null;
   }

   /** Screen position 0 to 3 of a player, or -1 when the player is not seated. */
   protected final int positionOf(int playerId) {
      for(int slot = 0; slot < this.seatOrder.length; ++slot) {
         if(this.seatAtSlot(slot) != null && this.seatAtSlot(slot).id == playerId) {
            return slot;
         }
      }

      return -1;
   }

   /** Centre of the avatar drawSeat paints for the player; the screen centre when not seated. */
   public final int[] seatPosition(int playerId) {
      switch(this.positionOf(playerId)) {
      case 0:
         return new int[]{this.slotX + 20, AppSession.height - this.slotY - 20};
      case 1:
         return new int[]{AppSession.width - this.slotX - 20, AppSession.height - this.slotY - 20};
      case 2:
         return new int[]{AppSession.width - this.slotX - 20, 21};
      case 3:
         return new int[]{this.slotX + 20, 21};
      default:
         return new int[]{AppSession.width >> 1, AppSession.height >> 1};
      }
   }

   /** Shows a chat line beside the player's seat. */
   public final void showSeatMessage(int playerId, String text) {
      // An empty text shows no bubble.
      if(!"".equals(text)) {
         // Bubble anchors by position: 0 left, 1 right, 2 top right, 3 top left.
         int[] anchors = {3, 1, 9, 11};
         int position = this.positionOf(playerId);
         Popup popup;
         (popup = new Popup()).setText(text);
         // Shown for 80 updates; an unseated player's bubble goes to the centre (anchor 4).
         popup.showAt(80, position < 0 ? 4 : anchors[position]);
      }
   }

   /** A new player takes a seat index; an index past the end extends the list with empty seats. */
   public final void setSeatEntry(int index, ListItem seat) {
      // Empty seats from createPlayerItem fill the gap, so setSeat never goes out of range.
      while(this.seats.size() <= index) {
         this.seats.addElement(GameActions.createPlayerItem());
      }

      this.setSeat(index, seat);
      this.setupSeats();
   }

   /** A player left and hostId names the host from now on. */
   public final void setSeatValue(int playerId, int hostId) {
      // The seat is cleared before the host changes; seats are then rotated again.
      this.clearSeat(playerId);
      this.setTurn(hostId);
      this.setupSeats();
   }

   public final void setSeatFlag(int playerId, boolean ready) {
      // A dialog is closed only when the change concerns the local player.
      if(playerId == AppController.selectedItem.id) {
         this.dismissActiveDialog();
      }

      this.setReady(playerId, ready);
      this.refreshCommands();
   }

   /** Asks the server to toggle the local player's ready state. */
   protected final void refreshRoom() {
      ListItem seat = this.findSeat(AppController.selectedItem.id);
      // Nothing is sent when the local player has no seat.
      if(seat != null) {
         // Asks for the opposite of the seat's current ready flag.
         Actions.perform(this.roomType, this.roomIndex, !seat.ready);
      }
   }

   /** The game menu: host commands before the game, then help, giving an item, buzz and leave. */
   protected final void goBack() {
      int count = 0;
      for(int index = 0; index < this.seats.size(); ++index) {
         // Id -1 marks an empty seat; only real players are counted.
         if(((ListItem)this.seats.elementAt(index)).id != -1) {
            ++count;
         }
      }

      Vector menu = new Vector();
      boolean host = this.turnId == AppController.selectedItem.id;
      if(host && !this.gameStarted) {
         menu.addElement(this.leaveCommand);
         // Inviting and buzzing need someone besides the local player at the table.
         if(count > 1) {
            menu.addElement(this.inviteCommand);
         }
         menu.addElement(this.startGameCommand);
         menu.addElement(this.sortCommand);
      }

      menu.addElement(this.helpCommand);
      menu.addElement(this.refreshCommand);
      if(count > 1) {
         menu.addElement(this.buzzCommand);
      }

      menu.addElement(this.backCommand);
      this.showMenu(menu, 0);
   }

   /** Back to the waiting room after a game. */
   protected void exitScreen() {
      // The game flag is cleared first, so the role commands are built for the waiting room.
      this.gameStarted = false;
      this.resetReadyState();
      this.updateRoleCommands();
   }
}
