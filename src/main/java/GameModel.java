/*
 * Holds the state of a trick-taking table and paints it. Server calls set bids, the turn, the
 * local hand and its values, the trump suit, the countdown and the round results, and restoreState
 * rebuilds them after reconnecting. dealHand starts a round and showResults ends it, freezing the
 * table with results on screen until exitScreen clears it. paintContent draws bids and a turn dot
 * per seat, fans the local hand along the bottom, shows the trump suit and countdown, and overlays
 * the results panel when shownState is RESULTS.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Mode 16 table: four seats, 13 cards each, bids, a trump suit and round results. Seat numbers
 * in the packets are indexes into seats.
 */
public final class GameModel extends PlainTable {

   public static final int WAITING = 0;
   public static final int PLAYING = 1;
   public static final int RESULTS = 2;
   /**
    * roomId and tableId copy the room type and index given to setupRoom.
    */
   public byte roomId;
   public byte tableId;
   /**
    * Incremented on every update() and reset to 0 by dealHand.
    */
   public int counter;
   /**
    * Set by showResults and cleared by dealHand and exitScreen; not read in the code shown here.
    */
   public boolean frozen;
   /**
    * Only RESULTS changes painting here; defaultState records PLAYING or WAITING beside it.
    */
   public int shownState = WAITING;
   public int defaultState = WAITING;
   private Vector hand = new Vector();
   /**
    * An index into seats, not a player id; -1 means no seat is to play.
    */
   private byte turnSeat = -1;
   private byte dealerSeat = -1;
   private byte trump = -1;
   private int round;
   private int tableValue;
   private Vector results;

   public GameModel() {
      this.title = "TIENLEN";
   }

   public final void setupRoom(byte roomType, byte roomIndex, int turnId, int bet, Vector seats, int option) {
      super.setupRoom(roomType, roomIndex, turnId, bet, seats, option);
      this.roomId = roomType;
      this.tableId = roomIndex;
      this.setupSeats();
   }

   public final void updateTable(int value) {
      this.tableValue = value;
   }

   /** The seat to play; unlike TableScreen.setTurn(int) it leaves the host alone. */
   public final void setTurn(byte seat) {
      this.turnSeat = seat;
   }

   public final void setBid(byte seat, byte bid) {
      // Out-of-range seats, including negative ones, and non-BoardPlayerItem entries are ignored.
      if(seat >= 0 && seat < this.seats.size() && this.seats.elementAt(seat) instanceof BoardPlayerItem) {
         ((BoardPlayerItem)this.seats.elementAt(seat)).bid = bid;
      }
   }

   /** A new round: the local hand, the seat that leads and the trump suit (-1 none). */
   public final void dealHand(byte dealer, byte round, Vector hand, byte leader, byte trump) {
      // A bid of -1 hides every seat's bid label, since paint draws only bids of 0 or more.
      for(int index = 0; index < this.seats.size(); ++index) {
         if(this.seats.elementAt(index) instanceof BoardPlayerItem) {
            ((BoardPlayerItem)this.seats.elementAt(index)).bid = -1;
         }
      }

      this.dealerSeat = dealer;
      this.round = round;
      // The Vector is kept as given; setHandValues later writes into these same Card objects.
      this.hand = hand;
      this.turnSeat = leader;
      this.trump = trump;
      this.results = null;
      this.frozen = false;
      this.gameStarted = true;
      this.shownState = this.defaultState = PLAYING;
      this.counter = 0;
      this.middleCommand = null;
      this.refreshCommands();
   }

   public final void setHandValues(byte[] values) {
      // Pairs values with cards by position; extra values or extra cards are left alone.
      for(int index = 0; index < values.length && index < this.hand.size(); ++index) {
         ((Card)this.hand.elementAt(index)).value = values[index];
      }
   }

   public final void setTimeLeft(int seconds) {
      // 20 seconds gives now + 20000 ms; 0 or less removes the countdown.
      this.timestamp = seconds > 0 ? System.currentTimeMillis() + seconds * 1000L : 0L;
   }

   /** Element 0 sums the round; the others are the seats' results. They stay up until exit. */
   public final void showResults(Vector results) {
      this.results = results;
      this.shownState = RESULTS;
      this.frozen = true;
      // Clears the turn marker and the countdown, and offers exit as the middle command.
      this.turnSeat = -1;
      this.timestamp = 0L;
      this.middleCommand = this.exitCommand;
   }

   /** Snapshot after reconnecting; gameType -1 means no round is running. */
   public final void restoreState(byte gameType, Vector hand, byte dealer, byte turn, byte trump) {
      this.dealerSeat = dealer;
      this.turnSeat = turn;
      this.trump = trump;
      this.gameStarted = gameType != -1;
      // A null hand becomes empty so paintContent can size it.
      this.hand = hand == null ? new Vector() : hand;
      this.shownState = this.defaultState = this.gameStarted ? PLAYING : WAITING;
      this.middleCommand = null;
      this.refreshCommands();
   }

   public final void update() {
      super.update();
      ++this.counter;
   }

   public final void paintContent() {
      Graphics g = AppSession.graphics;
      this.paintSeats();
      if(this.gameStarted) {
         for(int slot = 0; slot < this.seatOrder.length; ++slot) {
            ListItem seat = this.seatAtSlot(slot);
            if(seat != null && seat.id != -1) {
               int[] at = this.seatPosition(seat.id);
               int index = this.seats.indexOf(seat);
               // Labels go 34 pixels above the seat for slots 0 and 1, and 34 below for the
               // others.
               int y = slot < 2 ? at[1] - 34 : at[1] + 34;
               if(seat instanceof BoardPlayerItem && ((BoardPlayerItem)seat).bid >= 0) {
                  Resources.smallFont.drawString(g, String.valueOf(((BoardPlayerItem)seat).bid), at[0], y, Graphics.TOP | Graphics.HCENTER);
               }

               // Compared with the seat's position in seats, since turnSeat is an index.
               if(index == this.turnSeat) {
                  g.setColor(0xE00000);
                  g.fillArc(at[0] - 3, y - 8, 6, 6, 0, 360);
               }
            }
         }

         int count = this.hand.size();
         // Cards overlap only when a full width does not fit: a screen 240 wide with WIDTH 30 and
         // 13 cards gives (240 - 34) / 12 = 17. Fewer than 2 cards gives a step of 0.
         int step = count < 2 ? 0 : Math.min(Card.WIDTH, (AppSession.width - Card.WIDTH - 4) / (count - 1));
         // Centers the fan: with the numbers above, x = 120 - (12 * 17 >> 1) = 18.
         int x = (AppSession.width >> 1) - ((count - 1) * step >> 1);
         for(int index = 0; index < count; ++index) {
            Card card = (Card)this.hand.elementAt(index);
            card.posX = x + index * step;
            card.posY = AppSession.height - Layout.barHeight - 50 - (Card.HEIGHT >> 1);
            card.setStyle(0);
         }

         if(this.trump >= 0) {
            // Suits 1 and 2 are drawn red; any other suit is drawn black.
            g.setColor(this.trump == 1 || this.trump == 2 ? 0xD00000 : 0);
            Card.drawSuit(g, this.trump, AppSession.width >> 1, AppSession.height >> 1);
         }

         long left = this.timestamp - System.currentTimeMillis();
         if(this.timestamp != 0L && left > 0L) {
            Resources.smallFont.drawString(g, String.valueOf(left / 1000L), AppSession.width >> 1, (AppSession.height >> 1) + 10, Graphics.TOP | Graphics.HCENTER);
         }
      }

      if(this.shownState == RESULTS && this.results != null) {
         this.paintResults(g);
      }

      super.paintContent();
   }

   /** One line per seat: name, bid/tricks, bonus, penalty, points and total. */
   private void paintResults(Graphics g) {
      int lineHeight = Resources.smallFont.getHeight() + 2;
      // One line per element, including the total in element 0, plus 4 pixels, centered
      // vertically.
      int height = lineHeight * this.results.size() + 4;
      int y = (AppSession.height - height) >> 1;
      g.setColor(0x202040);
      g.fillRect(4, y, AppSession.width - 8, height);
      g.setColor(0xFFFFFF);
      g.drawRect(4, y, AppSession.width - 9, height - 1);
      // Starts at 1 because element 0 holds the total; a seat that cannot be found prints a blank
      // name.
      for(int index = 1; index < this.results.size(); ++index) {
         SeatState state = (SeatState)this.results.elementAt(index);
         ListItem seat = this.findSeat(state.playerId);
         String text = (seat == null ? "" : seat.shortName) + " " + state.bid + "/" + state.tricks + " +" + state.bonus + " -" + state.penalty + " " + state.points + " " + state.totalScore;
         Resources.smallFont.drawString(g, text, 8, y + 2 + (index - 1) * lineHeight, Graphics.TOP | Graphics.LEFT);
      }

      SeatState total = (SeatState)this.results.elementAt(0);
      // The total goes right-aligned on the last line, just after the last seat line.
      Resources.smallFont.drawString(g, String.valueOf(total.points), AppSession.width - 8, y + 2 + (this.results.size() - 1) * lineHeight, Graphics.TOP | Graphics.RIGHT);
   }


   protected final void exitScreen() {
      // Drops results and the hand so the next table opens in WAITING with nothing drawn.
      this.results = null;
      this.frozen = false;
      this.shownState = this.defaultState = WAITING;
      this.hand = new Vector();
      super.exitScreen();
   }
}
