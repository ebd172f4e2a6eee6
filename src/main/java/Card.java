import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A playing card drawn with Graphics primitives, centred on posX, posY. value -1 is an unknown
 * card and is drawn as its back. set is the game mode whose rank order the labels follow.
 */
public class Card {

   public static final int WIDTH = 24;
   public static final int HEIGHT = 32;
   private static final String[] LABELS = {"2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "A"};
   public byte value;
   public byte set;
   public boolean faceUp;
   public int posX;
   public int posY;

   public Card(byte value, byte set) {
      this.value = value;
      this.set = set;
      // A negative value means the card is unknown, so it starts face down.
      this.faceUp = value >= 0;
   }

   public Card(byte value, boolean faceUp) {
      this.value = value;
      // This constructor always uses set 2, which keeps the plain rank order.
      this.set = 2;
      this.faceUp = faceUp;
   }

   /** Paints the card: style 0 normal, style 2 dimmed. A card with no known value shows its back. */
   public final void setStyle(int style) {
      Graphics g = AppSession.graphics;
      int x = this.posX - (WIDTH >> 1);
      int y = this.posY - (HEIGHT >> 1);
      // The back is painted for any negative value.
      if(this.value < 0) {
         g.setColor(style == 2 ? 0x303070 : 0x2040A0);
         g.fillRoundRect(x, y, WIDTH, HEIGHT, 4, 4);
         g.setColor(0xFFFFFF);
         // The outline is one pixel smaller because drawRoundRect covers width + 1 pixels.
         g.drawRoundRect(x, y, WIDTH - 1, HEIGHT - 1, 4, 4);
         g.drawRect(x + 3, y + 3, WIDTH - 7, HEIGHT - 7);
         return;
      }

      g.setColor(style == 2 ? 0xA0A0A0 : 0xFFFFFF);
      g.fillRoundRect(x, y, WIDTH, HEIGHT, 4, 4);
      g.setColor(0);
      g.drawRoundRect(x, y, WIDTH - 1, HEIGHT - 1, 4, 4);
      // Example: value 27 gives suit 27 / 13 % 4 = 2, a red diamond, and rank 27 % 13 = 1, which
      // is "3".
      int suit = this.value / 13 % 4;
      int red = suit == 1 || suit == 2 ? 0xD00000 : 0;
      // In the dimmed style red is halved: 0xD00000 >> 1 = 0x680000.
      g.setColor(style == 2 ? red >> 1 : red);
      Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
      g.setFont(font);
      g.drawString(this.label(), x + 2, y + 1, Graphics.TOP | Graphics.LEFT);
      drawSuit(g, suit, this.posX, y + HEIGHT - 9);
   }

   public final void setState(int style) {
      this.setStyle(style);
   }

   /** Rank label; mode 16 counts from 3 up to 2. */
   private String label() {
      int rank = this.value % 13;
      // In mode 16, rank 0 shows "3" and rank 12 shows (12 + 1) % 13 = 0, which is "2".
      return LABELS[this.set == 16 ? (rank + 1) % 13 : rank];
   }

   /** Suits 0 spade, 1 heart, 2 diamond, 3 club, centred on cx, cy, about 10 pixels wide. */
   public static void drawSuit(Graphics g, int suit, int cx, int cy) {
      switch(suit) {
      case 0:
         g.fillArc(cx - 5, cy - 3, 6, 6, 0, 360);
         g.fillArc(cx - 1, cy - 3, 6, 6, 0, 360);
         g.fillTriangle(cx - 5, cy, cx + 5, cy, cx, cy - 6);
         g.fillTriangle(cx, cy + 1, cx - 2, cy + 5, cx + 2, cy + 5);
         break;
      case 1:
         g.fillArc(cx - 5, cy - 4, 6, 6, 0, 360);
         g.fillArc(cx - 1, cy - 4, 6, 6, 0, 360);
         g.fillTriangle(cx - 5, cy - 1, cx + 5, cy - 1, cx, cy + 5);
         break;
      case 2:
         g.fillTriangle(cx - 4, cy, cx + 4, cy, cx, cy - 5);
         g.fillTriangle(cx - 4, cy, cx + 4, cy, cx, cy + 5);
         break;
      default:
         g.fillArc(cx - 3, cy - 6, 6, 6, 0, 360);
         g.fillArc(cx - 6, cy - 2, 6, 6, 0, 360);
         g.fillArc(cx, cy - 2, 6, 6, 0, 360);
         g.fillTriangle(cx, cy, cx - 2, cy + 5, cx + 2, cy + 5);
      }
   }
}
