import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image used as an icon, optionally a row of equal frames; width and height are the layout
 * size.
 */
public final class Icon {

    public int width;
    public int height;
    private Image image;
    private int frameWidth;
    private int frameHeight;
    private int frames;

    public Icon(Image image, int frames) {
        this.image = image;
        // Frames are at least 1, so the frame-width division below never divides by zero.
        this.frames = frames < 1 ? 1 : frames;
        this.width = image == null ? 0 : image.getWidth();
        this.height = image == null ? 0 : image.getHeight();
        // A 96-pixel-wide image with 4 frames gives 24-pixel frames. Columns left over by the
        // division are never drawn.
        this.frameWidth = this.width / this.frames;
        this.frameHeight = this.height;
    }

    /**
     * w and h are the layout size; with strip set the image is a row of square frames h wide.
     */
    public Icon(Image image, int w, int h, boolean strip) {
        this.image = image;
        this.width = w;
        this.height = h;
        int imageWidth = image == null ? 0 : image.getWidth();
        int imageHeight = image == null ? 0 : image.getHeight();
        this.frameHeight = Math.min(h, imageHeight);
        if (strip && h > 0) {
            // A 100-pixel-wide strip with h 20 holds 5 frames. An image narrower than h still
            // counts as one frame.
            this.frames = Math.max(1, imageWidth / h);
            this.frameWidth = Math.min(h, imageWidth);
        } else {
            this.frames = 1;
            this.frameWidth = Math.min(w, imageWidth);
        }
    }

    public Image getImage() {
        return this.image;
    }

    public void draw(Graphics g, int frame, int x, int y, int transform, int anchor) {
        // With no image or a zero-sized frame, nothing is drawn.
        if (this.image == null || this.frameWidth <= 0 || this.frameHeight <= 0) {
            return;
        }
        // A frame index out of range draws the first frame.
        if (frame < 0 || frame >= this.frames) {
            frame = 0;
        }
        // These fill in LEFT or TOP when the anchor names no horizontal or no vertical part, so
        // drawRegion always gets both.
        if ((anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) == 0) {
            anchor |= Graphics.LEFT;
        }
        if ((anchor & (Graphics.TOP | Graphics.VCENTER | Graphics.BOTTOM)) == 0) {
            anchor |= Graphics.TOP;
        }
        g.drawRegion(this.image, frame * this.frameWidth, 0, this.frameWidth, this.frameHeight, transform, x, y, anchor);
    }
}
