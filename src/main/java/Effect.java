import javax.microedition.lcdui.Graphics;

/**
 * Floating text over the screen (money won or lost, a countdown), or a server effect by id. It
 * drifts a little each tick and removes itself from the tickers when its time is up.
 */
public final class Effect implements Renderable {

    /**
     * The lifetime in ticks of refresh(). A text effect is removed on its 30th tick.
     */
    private static final int LIFE = 30;

    private int x;
    private int y;
    private String text;
    private BitmapFont font;
    private int dy;
    private int distance;
    private int moved;
    private int age;
    private int life = LIFE;
    private int id = -1;

    /**
     * mode -1 and -2 rise with the normal and the negative font, 0 stays still, a positive mode
     * rises that many pixels.
     */
    public Effect(int x, int y, String text, int mode) {
        this.x = x;
        this.y = y;
        this.text = text;
        if (mode == 0) {
            this.font = Resources.largeFont;
            this.dy = 0;
        } else {
            // A positive mode picks the negative font when the text starts with "-", so losses
            // show differently from wins.
            this.font = mode == -2 || (mode > 0 && text != null && text.startsWith("-")) ? Resources.getNegativeFont() : Resources.getNormalFont();
            this.dy = -1;
            // A distance of 0 means the text drifts for its whole life rather than stopping.
            this.distance = mode > 0 ? mode : 0;
        }
    }

    /**
     * direction -1 rises, 1 sinks, 0 stays.
     */
    public Effect(int x, int y, String text, int direction, BitmapFont font) {
        this.x = x;
        this.y = y;
        this.text = text;
        this.font = font;
        // Only the sign of direction counts, so the effect moves one pixel per tick at most.
        this.dy = direction < 0 ? -1 : direction > 0 ? 1 : 0;
    }

    /**
     * A server effect: a ring that widens from the middle of the screen.
     */
    public Effect(int id) {
        this.id = id;
        this.x = AppSession.centerX;
        this.y = AppSession.centerY;
        this.life = 20;
    }

    public static void show(Effect effect) {
        BaseScreen.addTicker(effect);
    }

    public void paint() {
        Graphics g = AppSession.graphics;
        if (this.id != -1) {
            // The radius grows 3 pixels a tick from 4; by age 19 it is 61.
            int r = 4 + this.age * 3;
            g.setColor(0xFFCC00);
            g.drawArc(this.x - r, this.y - r, r << 1, r << 1, 0, 360);
            return;
        }
        BitmapFont f = this.font != null ? this.font : Resources.getNormalFont();
        f.drawString(g, this.text, this.x, this.y, Graphics.VCENTER | Graphics.HCENTER);
    }

    public void refresh() {
        if (++this.age >= this.life) {
            BaseScreen.removeTicker(this);
            return;
        }
        // A rising or sinking text stops once moved reaches distance, unless distance is 0.
        if (this.dy != 0 && (this.distance == 0 || this.moved < this.distance)) {
            this.y += this.dy;
            this.moved++;
        }
    }
}
