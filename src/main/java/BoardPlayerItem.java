/**
 * A list item that also carries a byte bid, -1 until set.
 */
public class BoardPlayerItem extends ListItem {

   public byte bid = -1;
}
