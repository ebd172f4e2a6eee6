/**
 * One player's result line: id, name, avatar and the money, experience and point changes.
 */
public class ScoreEntry {

   public byte kind;
   public int playerId;
   public int moneyDelta;
   public int experienceDelta;
   public String fullName = "";
   public int avatarId;
   public int pointsChange;
}
