import java.util.Vector;

/**
 * Lists of the shop replies 101/14 and 101/15.
 */
public final class ListScreens {

    private ListScreens() {
    }

    /**
     * Each entry is {count, name}; they are shown one per line in a scrolling text box.
     */
    public static void showNamedList(Vector items) {
        // An empty list shows a message instead of an empty text box.
        if (items.isEmpty()) {
            Dialog.show(Messages.get(213), true);
            return;
        }
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < items.size(); i++) {
            String[] item = (String[]) items.elementAt(i);
            // Newlines go only between entries, so there is no trailing blank line.
            if (i > 0) {
                text.append('\n');
            }
            // Each line is "count name". For example, {"3", "Rose"} gives "3 Rose".
            text.append(item[0]).append(' ').append(item[1]);
        }
        AppController.showTerms(text.toString());
    }

    /**
     * The rooms for sale, shown like the 101/3 page.
     */
    public static void showRoomList(int id, int price, Vector rooms) {
        GameActions.showRoomListPage(rooms, id, price, (byte) 1);
    }
}
