/**
 * Holds one player as shown in lists and seats: a display name with a shortened form, a money
 * value with its formatted text, and an experience count from which a level is derived. Every
 * money setter and adder, whatever its name, goes through setMoney, so amount is rewritten on each
 * change to money; setValue and setExperience both write experience. A null name becomes empty,
 * and a name longer than 8 characters keeps its first 7 plus a dot, so "abcdefghij" gives
 * "abcdefg.". getRank counts levels up from 1: experience 350 passes 100 and 300 but not 600,
 * giving level 3, which getDetail returns as text.
 */
public class ListItem {

   public int id = -1;
   public String name = "";
   public String shortName = "";
   public String amount = "0";
   public int rank;
   public boolean ready;
   public GameInfo info;
   public String extra = "";
   public String dateText = "";
   public int points;
   public int slot;
   public TextPanel panel;
   public int imageIndex;
   private long money;
   private int experience;

   public void setName(String name) {
      this.name = name == null ? "" : name;
      // narrow screens show at most 8 characters next to a seat
      this.shortName = this.name.length() > 8 ? this.name.substring(0, 7) + "." : this.name;
   }

   public final void setLabel(String name) {
      this.setName(name);
   }

   public final String getName() {
      return this.name;
   }

   public final void setMoney(long money) {
      this.money = money;
      this.amount = ArrayFiller.formatAmount(money);
   }

   public final long getMoney() {
      return this.money;
   }

   public final void setTimestamp(long money) {
      this.setMoney(money);
   }

   public final long getTimestamp() {
      return this.money;
   }

   public final void setTimer(long money) {
      this.setMoney(money);
   }

   public final long getBalance() {
      return this.money;
   }

   public final void setScore(int money) {
      this.setMoney((long)money);
   }

   public final void addMoney(int delta) {
      this.setMoney(this.money + (long)delta);
   }

   public final void adjustValue(int delta) {
      this.addMoney(delta);
   }

   public final void addScore(int delta) {
      this.addMoney(delta);
   }

   public final void setValue(int experience) {
      this.experience = experience;
   }

   public final int getValue() {
      return this.experience;
   }

   public final void setExperience(int experience) {
      this.experience = experience;
   }

   public final int getExperience() {
      return this.experience;
   }

   /** Level from experience: level n starts at 100 * n * (n - 1) / 2 points. */
   public final int getRank() {
      int level = 1;
      while((long)this.experience >= 50L * level * (level + 1)) {
         ++level;
      }
      return level;
   }

   public String getDetail() {
      return String.valueOf(this.getRank());
   }

   public String toString() {
      return this.name;
   }
}
