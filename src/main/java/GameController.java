/*
 * Holds the per-seat state of a card table and paints it from that state. Server updates arrive
 * through the public methods: a deal resets every occupied seat, later calls change one player's
 * state, flag, cards or stake, and result or board calls replace hands with revealed cards.
 * applyRoomState rebuilds the same fields after reconnecting. paintContent reads the shared fields
 * on each frame: activeId, roundOver, gameStarted and timestamp, a deadline in milliseconds where
 * 0 means no countdown.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Mode 2 table (xi dach). Seats are CardPlayerItems whose hands the server deals and reveals;
 * the local hand is the one dealt to the local player.
 */
public final class GameController extends PlainTable {

   /**
    * Id of the player to act, or -1 for none; paintHand outlines the hand whose seat id equals it,
    * and seats with id -1 are never painted.
    */
   private int activeId = -1;
   /**
    * Set only by showRoundResult; while true every card is drawn in style 0, even for seats whose
    * state is nonzero.
    */
   private boolean roundOver;

   public GameController() {
      this.title = "GAME_XIZACH";
   }

   public final void setupRoom(byte roomType, byte roomIndex, int turnId, int bet, Vector seats, int option) {
      super.setupRoom(roomType, roomIndex, turnId, bet, seats, option);
      // Runs after super.setupRoom, once the room's seats have been handed over.
      this.setupSeats();
   }

   /**
    * A round starts: the local player gets the two dealt cards, everyone else two hidden ones.
    * timeout is the turn time in seconds and bet the round's bet.
    */
   public final void dealRound(Vector cards, byte timeout, int bet) {
      // Only CardPlayerItem seats with an id other than -1 are reset; seatAt returns null for any
      // other entry.
      for(int index = 0; index < this.seats.size(); ++index) {
         CardPlayerItem seat = this.seatAt(index);
         if(seat != null && seat.id != -1) {
            seat.state = 0;
            seat.flag = 0;
            seat.stake = 0;
            seat.hand = new Vector();
            if(seat.id == AppController.selectedItem.id) {
               // Keeps the caller's Vector itself, so later addCards calls for the local player
               // append to that same object.
               seat.hand = cards;
            } else {
               // Two placeholder cards with value -1 stand in for each other player's unseen hand.
               seat.hand.addElement(new Card((byte)-1, true));
               seat.hand.addElement(new Card((byte)-1, true));
            }
         }
      }

      this.bet = bet;
      // A timeout of 0 or less clears the countdown rather than starting one.
      this.startTimer(timeout);
      this.roundOver = false;
      this.activeId = -1;
      this.gameStarted = true;
      // Clears the exit command a previous result may have set before the commands are rebuilt.
      this.middleCommand = null;
      this.refreshCommands();
   }

   public final void setPlayerState(int playerId, byte state) {
      CardPlayerItem seat = this.findPlayer(playerId);
      if(seat != null) {
         seat.state = state;
      }
   }

   public final void setPlayerFlag(int playerId, byte flag) {
      CardPlayerItem seat = this.findPlayer(playerId);
      if(seat != null) {
         seat.flag = flag;
      }
   }

   /** More cards for a player. */
   public final void addCards(int playerId, Vector cards) {
      // Unknown players are ignored; the cards are appended in order after the existing hand.
      CardPlayerItem seat = this.findPlayer(playerId);
      if(seat != null) {
         for(int index = 0; index < cards.size(); ++index) {
            seat.hand.addElement(cards.elementAt(index));
         }
      }
   }

   /** playerId is to act, for seconds. */
   public final void setActivePlayer(int playerId, int seconds) {
      this.activeId = playerId;
      this.startTimer(seconds);
   }

   /** The round's result: every row is a player id, a card count and the cards. */
   public final void showRoundResult(byte count, int[][] rows) {
      // Revealed hands replace the current ones, and a timestamp of 0 hides the countdown.
      this.showRows(count, rows);
      this.roundOver = true;
      this.activeId = -1;
      this.timestamp = 0L;
      this.middleCommand = this.exitCommand;
   }

   /** Hands shown before the result. */
   public final void setBoardState(byte slot, byte count, int[][] rows) {
      this.showRows(count, rows);
   }

   /** A player's amount won or lost. */
   public final void updateBoardCell(int playerId, int amount) {
      CardPlayerItem seat = this.findPlayer(playerId);
      if(seat != null) {
         seat.stake = amount;
         // The sign is added by hand: 50 shows "+50", -20 shows "-20", and 0 shows "+0".
         this.showBubble(playerId, amount >= 0 ? "+" + amount : "" + amount, null);
      }
   }

   public final void setPlayerName(int playerId, String name) {
      CardPlayerItem seat = this.findPlayer(playerId);
      if(seat != null) {
         seat.setName(name);
      }
   }

   /**
    * Snapshot after reconnecting. rows[i] is seat i: id, state, card count, cards. With details a
    * round is running: cards is the local hand, activeId the player to act and seconds the time.
    */
   public final void applyRoomState(int bet, int seconds, Vector cards, int activeId, int[][] rows, int[] amounts, int count, boolean details, boolean flag) {
      // Bounded by both count and the seat list, so extra rows are ignored; a seat whose id
      // differs from its row's id keeps its old state.
      for(int index = 0; index < count && index < this.seats.size(); ++index) {
         CardPlayerItem seat = this.seatAt(index);
         if(seat != null && seat.id != -1 && seat.id == rows[index][0]) {
            seat.state = (byte)rows[index][1];
            seat.stake = amounts[index];
            seat.hand = new Vector();
            // Cards start at column 3, limited by both the declared count and the row length: row
            // {7, 1, 3, 12, 40} gives cards 12 and 40. Without details the hand stays empty.
            for(int card = 0; details && card < rows[index][2] && card + 3 < rows[index].length; ++card) {
               seat.hand.addElement(new Card((byte)rows[index][card + 3], true));
            }

            // The local seat's hand is replaced by the given cards only when details is set and
            // cards is not null.
            if(details && seat.id == AppController.selectedItem.id && cards != null) {
               seat.hand = cards;
            }
         }
      }

      // Without details the bet, activeId and timer keep their old values.
      this.gameStarted = details;
      this.roundOver = false;
      if(details) {
         this.bet = bet;
         this.activeId = activeId;
         this.startTimer(seconds);
      }

      this.middleCommand = null;
      this.refreshCommands();
   }

   private void showRows(int count, int[][] rows) {
      for(int row = 0; row < count; ++row) {
         CardPlayerItem seat = this.findPlayer(rows[row][0]);
         // A row is skipped when its player is not found or its card count is negative; cards
         // start at column 2, so {5, 2, 10, 33} gives cards 10 and 33.
         if(seat != null && rows[row][1] >= 0) {
            seat.hand = new Vector();
            for(int card = 0; card < rows[row][1] && card + 2 < rows[row].length; ++card) {
               seat.hand.addElement(new Card((byte)rows[row][card + 2], true));
            }
         }
      }
   }

   private void startTimer(int seconds) {
      // 15 seconds gives now + 15000 ms; the long multiplier keeps large values from overflowing
      // int.
      this.timestamp = seconds > 0 ? System.currentTimeMillis() + seconds * 1000L : 0L;
   }

   private CardPlayerItem seatAt(int index) {
      Object seat = this.seats.elementAt(index);
      return seat instanceof CardPlayerItem ? (CardPlayerItem)seat : null;
   }

   private CardPlayerItem findPlayer(int playerId) {
      ListItem seat = this.findSeat(playerId);
      // A player id of -1 never yields a seat, even if findSeat returns one.
      return seat instanceof CardPlayerItem && playerId != -1 ? (CardPlayerItem)seat : null;
   }

   public final void paintContent() {
      this.paintSeats();
      if(this.gameStarted) {
         // Hands are drawn only while a round is running, after the seats and before
         // super.paintContent, which draws on top.
         for(int slot = 0; slot < this.seatOrder.length; ++slot) {
            ListItem seat = this.seatAtSlot(slot);
            if(seat instanceof CardPlayerItem && seat.id != -1) {
               this.paintHand((CardPlayerItem)seat, slot);
            }
         }

         // Integer division truncates, so 2500 ms left shows "2".
         long left = this.timestamp - System.currentTimeMillis();
         if(this.timestamp != 0L && left > 0L) {
            Resources.smallFont.drawString(AppSession.graphics, String.valueOf(left / 1000L), AppSession.width >> 1, AppSession.height >> 1, Graphics.TOP | Graphics.HCENTER);
         }
      }

      super.paintContent();
   }

   /** Hands fan out by half a card from a point inside each seat's corner. */
   private void paintHand(CardPlayerItem seat, int slot) {
      int x;
      int y;
      switch(slot) {
      // Each slot has its own anchor: slot 0 sits above the bar at the bottom center, slot 1 near
      // the right edge, and slot 2 and every other slot near the top at two thirds or one third of
      // the width.
      case 0:
         x = AppSession.width >> 1;
         y = AppSession.height - Layout.barHeight - 70;
         break;
      case 1:
         x = AppSession.width - 50;
         y = AppSession.height >> 1;
         break;
      case 2:
         x = AppSession.width * 2 / 3;
         y = 80;
         break;
      default:
         x = AppSession.width / 3;
         y = 80;
      }

      int count = seat.hand.size();
      // Shifts left by half the fan's span so the fan is centered on the anchor; with 3 cards and
      // WIDTH 20 the span is 2 * 10 = 20, so x moves 10 left.
      x -= (count - 1) * (Card.WIDTH >> 1) >> 1;
      for(int index = 0; index < count; ++index) {
         Card card = (Card)seat.hand.elementAt(index);
         card.posX = x + index * (Card.WIDTH >> 1);
         card.posY = y;
         // Style 2 marks seats with a nonzero state while the round is still open.
         card.setStyle(seat.state != 0 && !this.roundOver ? 2 : 0);
      }

      Graphics g = AppSession.graphics;
      if(seat.id == this.activeId) {
         g.setColor(0xE00000);
         // The box reaches half a card past the first and last card positions, with 2 pixels of
         // padding around them.
         g.drawRect(x - (Card.WIDTH >> 1) - 2, y - (Card.HEIGHT >> 1) - 2, (count - 1) * (Card.WIDTH >> 1) + Card.WIDTH + 3, Card.HEIGHT + 3);
      }

      if(seat.flag != 0) {
         // The chip is anchored on its right edge, 4 pixels left of the fan.
         g.drawImage(Resources.chipImage, x - (Card.WIDTH >> 1) - 4, y, Graphics.RIGHT | Graphics.VCENTER);
      }

      if(seat.stake != 0) {
         // The stake is centered under the middle of the fan, just below the cards.
         Resources.smallFont.drawString(g, ArrayFiller.formatAmount(seat.stake), x + ((count - 1) * (Card.WIDTH >> 1) >> 1), y + (Card.HEIGHT >> 1) + 2, Graphics.TOP | Graphics.HCENTER);
      }
   }


   protected final void exitScreen() {
      // Cleared before leaving so the next round does not start with revealed styling.
      this.roundOver = false;
      super.exitScreen();
   }
}
