/*
 * Plain record of public fields with no behaviour.
 */
import java.util.Vector;

public final class GameInfo {
   /**
    * index starts at -1 and the four boolean flags start true; every other field keeps the Java
    * default.
    */
   public int index = -1;
   public Vector members;
   public boolean enabled = true;
   public boolean visible = true;
   public boolean active = true;
   public boolean joinable = true;
   public byte status;
   public byte type;
   public int seats;
   public String name;
   public String description;
   public String host;
   public String version;
   public String address;
   public String notes;
   public long timestamp;
   public String owner;
   public String region;
   public short port;
   public byte level;
   public String token;
   public byte rank;
   public int count;
   public int score;
}
