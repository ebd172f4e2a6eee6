/**
 * A ListItem subclass that adds no fields or methods of its own.
 */
public class RankedPlayerItem extends ListItem {
}
