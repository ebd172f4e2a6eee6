import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Mode 9 table (chess). board[x][y] holds 0 for an empty square, piece + 10 for the owner's pieces
 * and piece + 20 for the other player's, already turned so the local player sits at the bottom.
 * The board changes only with the server's snapshot (packet 2200); moves are only recorded.
 */
public final class BoardScreen extends PlainTable {

   public byte gameId;
   public byte seatId;
   public byte phase;
   public byte subState;
   public boolean waiting;
   public boolean dirty;
   public Button message;
   public int duration = 1;
   /**
    * Indexed board[x][y]. A fresh table starts with all 64 squares empty.
    */
   private byte[][] board = new byte[8][8];
   private int ownerId = -1;
   private int score;
   private int round;
   private int players;
   private int state;
   private int activeId = -1;
   private int lastMove = -1;
   private int myAmount;
   private int otherAmount;
   private String status;

   public BoardScreen() {
      this.title = "COVUA";
      this.message = new Button(40, Messages.get(241), this);
   }

   public final void setupRoom(byte roomType, byte roomIndex, int turnId, int bet, Vector seats, int option) {
      super.setupRoom(roomType, roomIndex, turnId, bet, seats, option);
      this.gameId = roomType;
      this.seatId = roomIndex;
      this.setupSeats();
   }

   public final void updateScore(int score) {
      this.score = score;
   }

   /** The other player's amount. */
   public final void setPot(int amount) {
      this.otherAmount = amount;
   }

   /** The local player's amount; unlike TableScreen.setBet it leaves the ready flags alone. */
   public final void setBet(int amount) {
      this.myAmount = amount;
   }

   public final void showRound(int round, boolean waiting) {
      this.round = round;
      this.waiting = waiting;
   }

   /** A game starts with playerId to move. */
   public final void setPlayers(int playerId, int state) {
      // The board is cleared here, and pieces appear again only once a snapshot arrives through
      // update.
      this.board = new byte[8][8];
      this.state = state;
      this.activeId = playerId;
      this.lastMove = -1;
      this.status = null;
      this.phase = 0;
      this.gameStarted = true;
      this.middleCommand = null;
      this.dismissActiveDialog();
      this.refreshCommands();
   }

   public final void reset() {
      this.phase = 0;
      this.subState = 0;
      this.waiting = false;
   }

   public final void setPhase(byte phase) {
      this.phase = phase;
   }

   /** playerId moved with move; the turn passes to the other seated player. */
   public final void showState(int move, byte gameId, byte seatId, int playerId) {
      // Moves for another table (a different gameId or seatId) are ignored.
      if(gameId == this.gameId && seatId == this.seatId) {
         this.lastMove = move;
         this.activeId = -1;
         // Seats with id -1 are skipped. The last seated id other than playerId gets the turn, and
         // activeId stays -1 when nobody else is seated.
         for(int index = 0; index < this.seats.size(); ++index) {
            ListItem seat = (ListItem)this.seats.elementAt(index);
            if(seat.id != -1 && seat.id != playerId) {
               this.activeId = seat.id;
            }
         }
      }
   }

   public final void setStatus(String status) {
      this.status = status;
   }

   /** The game is over: the status, when there is one, is shown and the table waits again. */
   public final void close() {
      if(this.status != null) {
         Dialog.showMessage(this.status, true);
      }

      this.activeId = -1;
      this.waiting = false;
      this.exitScreen();
   }

   /** Snapshot after reconnecting; a null board keeps the current one. */
   public final void update(int phase, int round, int players, byte[][] board, int ownerId) {
      this.phase = (byte)phase;
      this.round = round;
      this.players = players;
      this.ownerId = ownerId;
      if(board != null) {
         this.board = board;
         // A snapshot that carries a board means a game is running, so the commands are switched
         // the same way as in setPlayers.
         this.gameStarted = true;
         this.middleCommand = null;
         this.refreshCommands();
      }
   }

   public final void update() {
      super.update();
      // dirty is set from outside. The seats are rebuilt once, on the next update.
      if(this.dirty) {
         this.dirty = false;
         this.setupSeats();
      }
   }

   public final void paintContent() {
      Graphics g = AppSession.graphics;
      // Three large text lines plus 4 pixels, and at least 44 pixels. The same margin is kept
      // below the board.
      int top = Math.max(Resources.fontLarge.getHeight() * 3 + 4, 44);
      // Example: a 240x320 screen, barHeight 20 and top 44 give min(236, 212) >> 3 = 26 per
      // square. left is then (240 - 208) >> 1 = 16, and top grows by (212 - 208) >> 1 = 2.
      int size = Math.min(AppSession.width - 4, AppSession.height - Layout.barHeight - 2 * top) >> 3;
      int left = AppSession.width - 8 * size >> 1;
      top += AppSession.height - Layout.barHeight - 2 * top - 8 * size >> 1;
      Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
      g.setFont(font);
      for(int x = 0; x < 8; ++x) {
         for(int y = 0; y < 8; ++y) {
            // Parsed as (x + y) & 1, so a square is light when x + y is even.
            g.setColor((x + y & 1) == 0 ? 0xEED8B0 : 0xA07040);
            g.fillRect(left + x * size, top + y * size, size, size);
            // A null column, as a snapshot may send, draws as empty squares.
            int piece = this.board[x] == null ? 0 : this.board[x][y];
            // Values outside 10..29 draw as empty squares. The digit shown is piece % 10.
            if(piece >= 10 && piece < 30) {
               boolean owner = piece < 20;
               g.setColor(owner ? 0xFFFFFF : 0x202020);
               g.fillArc(left + x * size + 2, top + y * size + 2, size - 4, size - 4, 0, 360);
               g.setColor(owner ? 0x202020 : 0xFFFFFF);
               // The outline is one pixel smaller because drawArc covers width + 1 pixels.
               g.drawArc(left + x * size + 2, top + y * size + 2, size - 5, size - 5, 0, 360);
               g.drawString(String.valueOf(piece % 10), left + x * size + (size >> 1), top + y * size + (size - font.getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);
            }
         }
      }

      // check (phase 1) and mate (phase 2) frame the board in red
      g.setColor(this.phase == 0 ? 0 : 0xE00000);
      g.drawRect(left - 1, top - 1, 8 * size + 1, 8 * size + 1);
      if(this.phase == 2) {
         g.drawRect(left - 2, top - 2, 8 * size + 3, 8 * size + 3);
      }

      this.paintSeats();
      if(this.gameStarted) {
         // Anchor 24 is TOP|RIGHT, under the board. Anchor 36 on the next line is BOTTOM|LEFT,
         // above the board.
         Resources.smallFont.drawString(g, ArrayFiller.formatAmount(this.myAmount), AppSession.width - 2, top + 8 * size + 2, 24);
         Resources.smallFont.drawString(g, ArrayFiller.formatAmount(this.otherAmount), 2, top - 2, 36);
         // the player to move gets a dot beside the board on their side
         if(this.activeId != -1) {
            g.setColor(0xE00000);
            // The dot goes below the board when activeId equals AppController.selectedItem.id, and
            // above it otherwise.
            g.fillArc((AppSession.width >> 1) - 3, this.activeId == AppController.selectedItem.id ? top + 8 * size + 2 : top - 8, 6, 6, 0, 360);
         }
      }

      // Painted last, so whatever super draws covers the board.
      super.paintContent();
   }

   public final void onCommand(Object arg) {
      // Button 40, the message command, only closes the dialog.
      if(((Button)((Object[])arg)[0]).id == 40) {
         this.dismissActiveDialog();
      } else {
         super.onCommand(arg);
      }
   }
}
