import javax.microedition.lcdui.Graphics;

/**
 * Screen chrome metrics and colours, and the painters for the caption and the soft-key bar.
 * Sizes follow the font heights, so they are set again by init after the fonts change.
 */
public final class Layout {

    public static int barHeight;
    public static int footerHeight;
    public static int titleHeight;
    public static int lineHeight;
    public static int itemHeight;
    public static int margin = 3;
    public static int padding = 2;
    public static int topMargin;
    public static int bottomMargin;
    public static int topPad;
    public static int bottomPad;
    public static int gap;
    public static int sideMargin = 3;
    public static int centerLayout = 2;

    public static int backgroundColor = 0x10284C;
    public static int barColor = 0x0C3E88;
    public static int captionColor = 0x0C3E88;
    public static int lineColor = 0x5A8AD0;
    public static int panelColor = 0x1C3F6E;
    public static int borderColor = 0x8FB4E8;
    public static int focusColor = 0x2F6FC0;
    public static int textColor = 0xFFFFFF;
    public static int badgeColor = 0xEE0000;
    public static int badgeBorderColor = 0xFFFFFF;
    public static BitmapFont selectedFont;

    private Layout() {
    }

    static {
        // Runs once, on first use of Layout, and loads the fonts before any size is taken from
        // them.
        init();
    }

    public static void init() {
        Resources.initFonts();
        int fontHeight = Resources.font.getHeight();
        barHeight = fontHeight + 6;
        footerHeight = barHeight;
        titleHeight = Resources.boldFont.getHeight() + 6;
        lineHeight = fontHeight + 2;
        itemHeight = lineHeight << 1;
        topMargin = titleHeight;
        bottomMargin = barHeight;
        topPad = 2;
        bottomPad = barHeight + 2;
        gap = barHeight;
        // selectedFont is made only on the first init; later calls keep it even after the fonts
        // change.
        if (selectedFont == null) {
            selectedFont = new BitmapFont(Resources.boldFont.font, Resources.focusColor);
        }
    }

    /**
     * The title bar across the top with the caption centred in it.
     */
    public static void drawCaption(String caption) {
        Graphics g = AppSession.graphics;
        g.setColor(captionColor);
        g.fillRect(0, 0, AppSession.screenWidth, titleHeight);
        g.setColor(lineColor);
        g.drawLine(0, titleHeight - 1, AppSession.screenWidth, titleHeight - 1);
        // Falls back to the default font while no bold font is loaded.
        BitmapFont f = Resources.boldFont != null ? Resources.boldFont : Resources.getDefaultFont();
        f.drawString(g, caption, AppSession.screenWidth >> 1, titleHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
    }

    /**
     * The soft-key bar along the bottom. Each label comes from where the key would fire: the
     * focused item's command, else the group's button when nothing is focused, else the screen's
     * own command (left only with no dialog or popup open, middle and right only with no dialog).
     */
    public static void drawScreen(BaseScreen screen) {
        Graphics g = AppSession.graphics;
        int w = AppSession.screenWidth;
        int top = AppSession.screenHeight - barHeight;
        // Painting may leave the graphics translated or clipped; this resets both to the whole
        // screen before the bar is drawn.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, w, AppSession.screenHeight);
        g.setColor(barColor);
        g.fillRect(0, top, w, barHeight);
        g.setColor(lineColor);
        g.drawLine(0, top, w, top);
        LayoutGroup panel = screen.getActivePanel();
        Component focus = panel == null ? null : panel.findFocus(true);
        boolean noDialog = BaseScreen.activeDialog == null;
        Button left = null;
        Button middle = null;
        Button right = null;
        if (focus != null) {
            left = focus.getLeftCommand();
            middle = focus.getMiddleCommand();
            right = focus.getRightCommand();
        } else if (panel != null) {
            left = panel.leftButton;
            middle = panel.middleButton;
            right = panel.rightButton;
        }
        // With no dialog or popup open, the screen's own commands fill the keys that the focus and
        // the panel left empty.
        if (left == null && noDialog && screen.popup == null) {
            left = screen.leftCommand;
        }
        if (middle == null && noDialog) {
            middle = screen.middleCommand;
        }
        if (right == null && noDialog) {
            right = screen.rightCommand;
        }
        BitmapFont f = Resources.boldFont != null ? Resources.boldFont : Resources.getDefaultFont();
        int textY = top + (barHeight >> 1);
        drawLabel(g, f, left, 2, textY, Graphics.VCENTER | Graphics.LEFT);
        drawLabel(g, f, middle, w >> 1, textY, Graphics.VCENTER | Graphics.HCENTER);
        drawLabel(g, f, right, w - 2, textY, Graphics.VCENTER | Graphics.RIGHT);
    }

    private static void drawLabel(Graphics g, BitmapFont f, Button button, int x, int y, int anchor) {
        // A missing or empty label leaves that key's place blank.
        if (button != null && button.label != null && button.label.length() > 0) {
            f.drawString(g, button.label, x, y, anchor);
        }
    }
}
