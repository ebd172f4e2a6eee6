/*
 * Builds a message dialog sized to its wrapped text and placed just above the bottom bar, with
 * missing buttons replaced by NO_BUTTON. Mode 2 adds a four-frame icon from the sprite sheet at
 * the left, which update cycles every second frame. Mode 3 marks the dialog persistent, so it
 * survives screen changes.
 */
import javax.microedition.lcdui.Graphics;

// CUSTOM MESSAGE BOX OR   ALERT
public final class MessagePanel extends Dialog {

    private String[] lines;
    private int textY;
    private int iconWidth;
    private int iconHeight;
    private byte iconFrame;


    public MessagePanel(String text, final Button left, final Button mid, final Button right, final int mode) {
        this.iconFrame = 0;
        this.leftButton = left == null ? NO_BUTTON : left;
        this.middleButton = mid == null ? NO_BUTTON : mid;
        this.rightButton = right == null ? NO_BUTTON : right;
        this.mode = mode;
        if (this.mode == 2) {
            this.iconWidth = Resources.spriteSheet.width >> 2;
            this.iconHeight = Resources.spriteSheet.height;
        } else if (this.mode == 3) {
            this.persistent = true;
        }
        this.width = AppSession.screenWidth - (Layout.margin << 1);
        this.contentWidth = this.width - (pad << 1);

        this.lines = Resources.font.wrap(text,
                this.width - (mode == 2 ? (this.iconWidth + pad + margin) : (2 * (pad + margin))));

        // pad + margin << 1 means (pad + margin) * 2. For example, 3 lines of 14 px with pad 4 and
        // margin 2 give 42 + 12 = 54, which is raised to the 60 minimum.
        this.height = Resources.font.lineHeight() * this.lines.length + (pad + margin << 1);
        if (this.height < 60) {
            this.height = 60;
        }
        final int barHeight = Layout.barHeight;
        this.setBounds(Layout.margin, AppSession.screenHeight - barHeight - this.height - pad, this.width,
                this.height);
        // Starting y that centres the text block. For height 60 and those 3 lines it is 30 - 21 -
        // 6 = 3.
        this.textY = (this.height >> 1) - this.lines.length * Resources.font.lineHeight() / 2 -
                pad - margin;
    }

    public final void paintLines() {
        super.paintLines();
        if (this.mode == 2) {
            Resources.spriteSheet.draw(AppSession.graphics, this.iconFrame, pad,
                    (this.height >> 1) - (this.iconHeight >> 1) - pad, 0, 0);
        }
        int i = 0;
        int lineY = this.textY;
        while (i < this.lines.length) {
            // x is the centre anchor, shifted right by half the icon width plus pad in mode 2.
            // Width 200, icon 24 and pad 4 give (228 >> 1) - 8 = 106.
            Resources.font.draw(AppSession.graphics, this.lines[i],
                    (this.width + ((this.mode == 2) ? (this.iconWidth + pad) : 0) >> 1) - (pad << 1), lineY, Graphics.TOP | Graphics.HCENTER);
            ++i;
            lineY += Resources.font.lineHeight();
        }
    }

    public final void update() {
        super.update();
        if (this.mode == 2 && AppSession.frameCounter % 2 == 0) {
            if (++this.iconFrame == 4) {
                this.iconFrame = 0;
            }
        }
    }
}
