import java.util.Vector;

public class MatchScreen extends Dialog {

    public static Vector results = new Vector();

    public MatchScreen() {
        super();
    }

    public MatchScreen(Vector results) {
        super();
        MatchScreen.results = results;
    }

    public MatchScreen(byte kind) {
        super();
    }

    public MatchScreen(int playerId, String name, String date, String rank, String score, String played, String won, String lost) {
        super();
    }

    public void setResults(int gameType, byte playerCount, byte maxPlayers, ListItem[] players) {
    }

    public void popUp(boolean b) {
        this.show(b);
    }
}
