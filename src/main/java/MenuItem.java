import javax.microedition.lcdui.Image;

public final class MenuItem extends Component {
   private int index;
   private String label;
   private static int padding = 6;
   private static byte iconX = -1;
   private static byte iconY = -1;
   public static javax.microedition.lcdui.Image sheet;
   public static int cellSize;
   private int circleDiameter;

   public MenuItem(int index, String label, Button button) {
      this.circleDiameter = Resources.defaultFont.stringWidth("99") + (Theme.padding << 1);
      this.index = index;
      if (label.length() > 10) {
         this.label = TextUtil.truncate(label, 10);
      } else {
         this.label = label;
      }

      this.button = button;
   }

   public final void drawContent() {
      if (this.selected) {
         Engine.graphics.drawImage(Resources.frameImage, cellSize == 48 ? 0 : 2, cellSize == 48 ? 0 : 1, 20);
      }

      (this.selected && Theme.selectedFont != null ? Theme.selectedFont : Resources.defaultFont).drawText(Engine.graphics, this.label, this.width >> 1, this.height - Resources.defaultFont.getHeight() - 2, 17, 16777215);
   }

   protected final void paintItem() {
      super.paintItem();
      Engine.graphics.drawRegion(sheet, 0, this.index * cellSize, cellSize, cellSize, 0, iconY, padding, 20);
      if (this.parent.autoSize == 0) {
         if (AppController.sessionReady && this.index == 8 || AppController.loadCounter > 0 && this.index == 1) {
            Engine.graphics.setColor(Theme.badgeColor);
            Engine.graphics.fillArc(this.width - iconX - (this.circleDiameter >> 1), iconX - (this.circleDiameter >> 1), this.circleDiameter, this.circleDiameter, 0, 360);
            Engine.graphics.setColor(Theme.badgeBorderColor);
            Engine.graphics.drawArc(this.width - iconX - (this.circleDiameter >> 1), iconX - (this.circleDiameter >> 1), this.circleDiameter, this.circleDiameter, 0, 360);
            // badge text blinks
            if (Engine.frame % 20 > 5) {
               Resources.defaultFont.drawText(Engine.graphics, this.index == 8 ? "!" : this.index == 1 ? new StringBuffer().append(AppController.loadCounter).append("").toString() : "", this.width - iconX, iconX - (Resources.defaultFont.getHeight() >> 1), 17);
            }
         }

         if (this.index == 0) {
            Engine.graphics.drawImage(Resources.getImage(AppController.selectedItem.imageSet, AppController.selectedItem.imageFrame), this.width >> 1, (this.height - Resources.boldFont.getHeight() - 40 >> 1) + this.pad + this.margin, 17);
         }
      }

   }

   public final void measure() {
      this.width = sheet.getWidth() + 2 * this.pad;
      this.height = sheet.getWidth() + (2 * this.pad + Resources.defaultFont.getHeight() + 12);
      this.width += padding << 1;
      if (iconX == -1) {
         iconX = (byte)(this.width - 32 >> 1);
      }

      if (iconY == -1) {
         iconY = (byte)(this.width - sheet.getWidth() >> 1);
      }

   }
}
