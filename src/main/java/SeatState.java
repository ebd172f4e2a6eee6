/*
 * One seat at a table: its player, scores, bid, tricks, bonus, penalty, rank and the cards it
 * holds.
 */
import java.util.Vector;

public class SeatState {

   public int playerId;
   public int score;
   public int totalScore;
   public int points;
   public byte seat;
   public byte bid;
   public byte tricks;
   public byte bonus;
   public byte penalty;
   public byte rank;
   public Vector cards = new Vector();
}
