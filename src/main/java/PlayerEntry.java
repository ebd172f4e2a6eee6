/*
 * Player list item holding a hand, a chip count formatted by ArrayFiller.formatAmount, two flags
 * and a status text.
 */
import java.util.Vector;

public class PlayerEntry extends ListItem {

   public Vector hand = new Vector();
   public long chips;
   public boolean marked;
   public boolean out;
   public String statusText = "";

   public final String getChipsText() {
      return ArrayFiller.formatAmount(this.chips);
   }
}
