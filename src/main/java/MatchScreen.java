import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A popup of lines over the current screen: the results of a game (money and experience changes,
 * and the rating change once packet 85 has given it), the players of a starting match, or the
 * statistics of a player.
 */
public class MatchScreen extends Dialog {

    /**
     * The ScoreEntry rows of the last result; GameActions.updatePositions fills in pointsChange.
     */
    public static Vector results = new Vector();
    private Vector rows;
    private String[] lines = new String[0];

    public MatchScreen() {
        this((byte) 0);
    }

    public MatchScreen(Vector results) {
        this((byte) 0);
        // The rows are also stored in the static results, so GameActions.updatePositions fills
        // pointsChange on the same rows this popup paints.
        MatchScreen.results = results;
        this.rows = results;
        this.layoutLines(results.size());
    }

    /**
     * GameActions passes 3 for the match popup; the kind changes nothing.
     */
    public MatchScreen(byte kind) {
        this.rightButton = Button.okButton;
        // This relabels the shared OK button. Every dialog using Button.okButton shows this label
        // afterwards.
        Button.okButton.label = Messages.get(50);
        this.layoutLines(0);
    }

    /**
     * The player statistics of packet 34.
     */
    public MatchScreen(int playerId, String name, String date, String rank, String score, String played, String won, String lost) {
        this((byte) 0);
        this.setLines(new String[]{name, date, Messages.get(196) + ": " + rank, score, played + " / " + won + " / " + lost});
    }

    /**
     * The players of a match that is about to start, under the game name and the player count.
     */
    public void setResults(int gameType, byte playerCount, byte maxPlayers, ListItem[] players) {
        String[] text = new String[players.length + 1];
        text[0] = AppController.getMenuLabel((byte) gameType) + "  " + playerCount + "/" + maxPlayers;
        for (int i = 0; i < players.length; ++i) {
            text[i + 1] = players[i].name + "  " + players[i].amount + "  " + players[i].getDetail();
        }
        this.setLines(text);
    }

    public void popUp(boolean animate) {
        this.show(animate);
    }

    private void setLines(String[] text) {
        // Clearing rows makes paintLines keep these fixed lines instead of rebuilding result rows.
        this.rows = null;
        this.lines = text;
        this.layoutLines(text.length);
    }

    private void layoutLines(int count) {
        int width = AppSession.screenWidth - (Layout.margin << 1);
        // There is at least one line. The shift doubles pad plus margin for both edges. For
        // example, 3 lines of 12 with pad 2 and margin 3 give 36 + 10 = 46.
        int height = Resources.font.lineHeight() * Math.max(1, count) + (this.pad + this.margin << 1);
        int room = AppSession.screenHeight - Layout.barHeight - Layout.topMargin;
        // The height is capped to the space between the top margin and the bottom bar.
        if (height > room) {
            height = room;
        }
        // The popup sits just above the bottom bar, with a gap of pad.
        this.setBounds(Layout.margin, AppSession.screenHeight - Layout.barHeight - height - this.pad, width, height);
    }

    private static String signed(int value) {
        // Positive values get a leading "+", and zero gets none.
        return (value > 0 ? "+" : "") + ArrayFiller.formatAmount(value);
    }

    /**
     * Result rows are built at paint time, so a rating change that arrives later shows at once.
     */
    public void paintLines() {
        if (this.rows != null) {
            String[] text = new String[this.rows.size()];
            for (int i = 0; i < text.length; ++i) {
                ScoreEntry entry = (ScoreEntry) this.rows.elementAt(i);
                // A row without a full name falls back to the player id.
                text[i] = (entry.fullName != null && entry.fullName.length() > 0 ? entry.fullName : String.valueOf(entry.playerId)) + "  "
                        + signed(entry.moneyDelta) + "  " + signed(entry.experienceDelta)
                        + (entry.pointsChange != 0 ? "  (" + signed(entry.pointsChange) + ")" : "");
            }
            this.lines = text;
        }
        int y = 0;
        for (int i = 0; i < this.lines.length; ++i) {
            // A null line is drawn as empty, so the following lines keep their places.
            Resources.font.drawString(AppSession.graphics, this.lines[i] == null ? "" : this.lines[i], 0, y, Graphics.TOP | Graphics.LEFT);
            y += Resources.font.lineHeight();
        }
    }
}
