/*
 * A list item that also holds a card player's hand, empty at first, and per-player numbers.
 */
import java.util.Vector;

public class CardPlayerItem extends ListItem {

   public Vector hand = new Vector();
   public byte state;
   public byte flag;
   public int stake;
}
