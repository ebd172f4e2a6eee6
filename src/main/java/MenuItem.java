/*
 * Draws one cell of an icon menu: an icon cut from a shared sprite sheet, a label centred under
 * it, a frame when selected and, in layout mode 0, blinking badges and a preview image. measure
 * must run before paintItem, because it sets the static offsets that paintItem uses to place the
 * icon and the badge, and those offsets are shared by every item.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuItem extends Component {
   private int index;
   private String label;
   private static int padding = 6;
   private static byte badgeOffset = -1;
   private static byte iconLeft = -1;
   public static javax.microedition.lcdui.Image sheet;
   public static int cellSize;
   private int circleDiameter;

   static {
      cellSize = Resources.menuCellSize();
      // All items share one sheet, and each item's icon is the cellSize-square region starting at
      // row index * cellSize.
      sheet = Resources.createMenuSheet(cellSize, 16);
   }

   public MenuItem(int index, String label, Button button) {
      // The badge circle is as wide as the text "99" plus Layout.padding on each side, so it holds
      // a two-digit count.
      this.circleDiameter = Resources.defaultFont.stringWidth("99") + (Layout.padding << 1);
      this.index = index;
      if (label.length() > 10) {
         this.label = ArrayFiller.truncate(label, 10);
      } else {
         this.label = label;
      }

      this.middleButton = button;
   }

   public final void drawContent() {
      if (this.selected) {
         // The frame is drawn at the origin for 48-pixel cells and shifted by (2, 1) for any other
         // cell size.
         AppSession.graphics.drawImage(Resources.frameImage, cellSize == 48 ? 0 : 2, cellSize == 48 ? 0 : 1, Graphics.TOP | Graphics.LEFT);
      }

      (this.selected && Layout.selectedFont != null ? Layout.selectedFont : Resources.defaultFont).drawText(AppSession.graphics, this.label, this.width >> 1, this.height - Resources.defaultFont.getHeight() - 2, Graphics.TOP | Graphics.HCENTER, 16777215);
   }

   protected final void paintItem() {
      super.paintItem();
      AppSession.graphics.drawRegion(sheet, 0, this.index * cellSize, cellSize, cellSize, 0, iconLeft, padding, Graphics.TOP | Graphics.LEFT);
      if (this.parent.layoutMode == 0) {
         // && binds tighter than ||, so a badge shows on item 8 while sessionReady is set, or on
         // item 1 while loadCounter is positive.
         if (AppController.sessionReady && this.index == 8 || AppController.loadCounter > 0 && this.index == 1) {
            AppSession.graphics.setColor(Layout.badgeColor);
            AppSession.graphics.fillArc(this.width - badgeOffset - (this.circleDiameter >> 1), badgeOffset - (this.circleDiameter >> 1), this.circleDiameter, this.circleDiameter, 0, 360);
            AppSession.graphics.setColor(Layout.badgeBorderColor);
            AppSession.graphics.drawArc(this.width - badgeOffset - (this.circleDiameter >> 1), badgeOffset - (this.circleDiameter >> 1), this.circleDiameter, this.circleDiameter, 0, 360);
            // badge text blinks
            if (AppSession.frameCounter % 20 > 5) {
               Resources.defaultFont.drawText(AppSession.graphics, this.index == 8 ? "!" : this.index == 1 ? new StringBuffer().append(AppController.loadCounter).append("").toString() : "", this.width - badgeOffset, badgeOffset - (Resources.defaultFont.getHeight() >> 1), Graphics.TOP | Graphics.HCENTER);
            }
         }

         if (this.index == 0) {
            AppSession.graphics.drawImage(Resources.getImage(AppController.selectedItem.id, AppController.selectedItem.rank), this.width >> 1, (this.height - Resources.boldFont.getHeight() - 40 >> 1) + this.pad + this.margin, Graphics.TOP | Graphics.HCENTER);
         }
      }

   }

   public final void measure() {
      // Example: a sheet 48 wide, pad 4 and padding 6 give width 48 + 8 + 12 = 68, badgeOffset (68
      // - 32) >> 1 = 18 and iconLeft (68 - 48) >> 1 = 10.
      this.width = sheet.getWidth() + 2 * this.pad;
      this.height = sheet.getWidth() + (2 * this.pad + Resources.defaultFont.getHeight() + 12);
      this.width += padding << 1;
      // The -1 sentinel lets the first item measured fix these statics for all items; the byte
      // cast keeps only values from -128 to 127.
      if (badgeOffset == -1) {
         badgeOffset = (byte)(this.width - 32 >> 1);
      }

      if (iconLeft == -1) {
         iconLeft = (byte)(this.width - sheet.getWidth() >> 1);
      }

   }
}
