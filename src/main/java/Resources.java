/*
 * Holds the client's shared fonts and images and caches downloaded item images and avatars by id.
 * A static initializer builds every font and placeholder image when the class loads. The init
 * methods fill only fields that are still null, so the many load and unload entry points can call
 * them again without replacing anything. Lookups return placeholders until decoded data arrives.
 * Placeholders are built from ARGB pixel arrays, or drawn on mutable images that are then
 * converted with a key colour.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared fonts and images. No image or font files ship with the client, so fonts are device fonts
 * and images are plain placeholders made here; downloaded images replace them by id.
 */
public final class Resources {

    /**
     * Several fields are aliases: unless set earlier, defaultFont, textFont, fontMedium and
     * itemFont become the same object as font, and fontBold, fontLarge and fontSmall share
     * boldFont, largeFont and smallFont.
     */
    public static BitmapFont font;
    public static BitmapFont defaultFont;
    public static BitmapFont textFont;
    public static BitmapFont fontMedium;
    public static BitmapFont boldFont;
    public static BitmapFont fontBold;
    public static BitmapFont largeFont;
    public static BitmapFont fontLarge;
    public static BitmapFont bigFont;
    public static BitmapFont smallFont;
    public static BitmapFont fontSmall;
    public static BitmapFont itemFont;
    private static BitmapFont normalFont;
    private static BitmapFont negativeFont;

    public static int focusColor = 0xFFCC00;

    public static Image chipImage;
    public static Image dealerMarker;
    public static Image readyMarker;
    public static Image turnMarker;
    public static Image selectedMarker;
    public static Image selectorImage;
    public static Image frameImage;
    public static Image emptyIcon;
    public static Image loadingImage;
    public static Image vibrateIcon;
    public static Image soundIcon;
    public static Image[] icons;
    public static Image[] iconSet;
    public static Image[] profileImages;
    public static Icon defaultAvatar;
    public static Icon spriteSheet;

    public static String dataPack = "data";
    public static String storageKeys = "data";
    public static String imagePack = "images";

    /**
     * Downloaded item images keyed by id.
     */
    private static Hashtable images = new Hashtable();
    /**
     * Avatars keyed by user id, emptied by releaseImages.
     */
    private static Hashtable avatars = new Hashtable();
    /**
     * Generated badge icons cached by id, so each one is made only once.
     */
    private static Hashtable badges = new Hashtable();

    private Resources() {
    }

    static {
        // Fonts come first because initImages reads font.getHeight() to size frameImage.
        initFonts();
        initImages();
    }

    /**
     * Makes every font that is missing; fonts that exist are kept.
     */
    public static void initFonts() {
        // Only null fields are filled, so a font set beforehand is kept, and each alias takes
        // whatever its source field holds at that moment.
        if (font == null) {
            font = new BitmapFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL, 0xFFFFFF);
        }
        if (defaultFont == null) {
            defaultFont = font;
        }
        if (textFont == null) {
            textFont = font;
        }
        if (fontMedium == null) {
            fontMedium = font;
        }
        if (boldFont == null) {
            boldFont = new BitmapFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL, 0xFFFFFF);
        }
        if (fontBold == null) {
            fontBold = boldFont;
        }
        if (largeFont == null) {
            largeFont = new BitmapFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM, 0xFFFFFF);
        }
        if (fontLarge == null) {
            fontLarge = largeFont;
        }
        if (bigFont == null) {
            bigFont = new BitmapFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL, 0xFFCC00);
        }
        if (smallFont == null) {
            smallFont = new BitmapFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL, 0xDDDDDD);
        }
        if (fontSmall == null) {
            fontSmall = smallFont;
        }
        if (itemFont == null) {
            itemFont = font;
        }
        if (normalFont == null) {
            normalFont = new BitmapFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL, 0xFFFF00);
        }
        if (negativeFont == null) {
            negativeFont = new BitmapFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL, 0xFF3030);
        }
    }

    /**
     * Makes every shared placeholder image that is missing.
     */
    public static void initImages() {
        if (emptyIcon == null) {
            emptyIcon = createImage(1, 1, 0x00000000);
        }
        if (loadingImage == null) {
            loadingImage = createFramed(32, 32, 0xFF556677, 0xFF8899AA);
        }
        if (chipImage == null) {
            chipImage = createFramed(12, 12, 0xFFDDAA00, 0xFFFFEE88);
        }
        if (dealerMarker == null) {
            dealerMarker = createFramed(14, 14, 0xFFFFFFFF, 0xFFCC0000);
        }
        if (readyMarker == null) {
            readyMarker = createFramed(12, 12, 0xFF22AA22, 0xFFFFFFFF);
        }
        if (turnMarker == null) {
            turnMarker = createFramed(12, 12, 0xFFFFCC00, 0xFFFFFFFF);
        }
        if (selectedMarker == null) {
            selectedMarker = createFramed(12, 12, 0xFF3366FF, 0xFFFFFFFF);
        }
        if (selectorImage == null) {
            selectorImage = createFramed(10, 10, 0xFFFF3030, 0xFFFFFFFF);
        }
        if (frameImage == null) {
            // On a 240-wide screen the cell is 48, so the frame is 56 wide and 56 plus the font
            // height tall.
            int cell = menuCellSize();
            frameImage = createFrame(cell + 8, cell + font.getHeight() + 8, 0xFFFFCC00);
        }
        if (icons == null) {
            icons = createIcons(8);
        }
        // Made after loadingImage, which it wraps.
        if (defaultAvatar == null) {
            defaultAvatar = new Icon(loadingImage, 1);
        }
        if (spriteSheet == null) {
            spriteSheet = createSpinner(16);
        }
    }

    public static void releaseImages() {
        // Dropping this static reference leaves any array still held elsewhere, such as the one
        // Picker keeps, intact.
        profileImages = null;
        avatars.clear();
    }

    public static void load() {
        initFonts();
        initImages();
        // iconSet is built apart from icons, with the same colours, and unload clears only
        // iconSet.
        if (iconSet == null) {
            iconSet = createIcons(8);
        }
    }

    public static void unload() {
        iconSet = null;
    }

    public static void loadCards() {
        initImages();
    }

    public static void unloadCards() {
    }

    public static void loadFonts() {
        initFonts();
    }

    public static void unloadFonts() {
    }

    public static void reloadFonts() {
        initFonts();
    }

    public static void loadButtons() {
        initImages();
    }

    public static void unloadButtons() {
    }

    public static void unloadAll() {
        initFonts();
    }

    public static BitmapFont getDefaultFont() {
        // Calling initFonts here means the getters return a font even after a field was set to
        // null.
        initFonts();
        return font;
    }

    public static BitmapFont getNormalFont() {
        initFonts();
        return normalFont;
    }

    public static BitmapFont getNegativeFont() {
        initFonts();
        return negativeFont;
    }

    /**
     * A downloaded item image, or emptyIcon (1 pixel wide) until it has arrived.
     */
    public static Image getImage(int id) {
        // A missing id gives the 1 x 1 transparent emptyIcon, so callers always get an image.
        Image image = (Image) images.get(new Integer(id));
        return image != null ? image : emptyIcon;
    }

    public static void setImage(int id, byte[] data) {
        // Data that cannot be decoded is ignored, and any earlier image for the id stays.
        Image image = decode(data);
        if (image != null) {
            images.put(new Integer(id), image);
        }
    }

    /**
     * A user's avatar, or loadingImage until it has arrived. The version is not kept apart: a
     * newer picture replaces the old one under the user's id.
     */
    public static Image getAvatar(int userId, int version) {
        Image image = (Image) avatars.get(new Integer(userId));
        return image != null ? image : loadingImage;
    }

    public static Image getSeatImage(int userId, int version) {
        return getAvatar(userId, version);
    }

    public static Image getImage(int userId, int version) {
        return getAvatar(userId, version);
    }

    public static void loadImage(int userId, byte[] data) {
        Image image = decode(data);
        if (image != null) {
            avatars.put(new Integer(userId), image);
        }
    }

    public static Image getIcon(int id) {
        Integer key = new Integer(id);
        Image image = (Image) badges.get(key);
        if (image == null) {
            // The colour is id times 0x3B5F1D, cut to 24 bits and made opaque; the image is
            // cached, so later calls return the same object.
            image = createFramed(10, 10, 0xFF000000 | ((id * 0x3B5F1D) & 0xFFFFFF), 0xFFFFFFFF);
            badges.put(key, image);
        }
        return image;
    }

    /**
     * Slot 0 is the default background (none); other slots show the picture saved under
     * "bg" + slot (GameActions.saveBackground).
     */
    public static void selectBackground(int slot) {
        if (slot == 0) {
            BaseScreen.backgroundImage = null;
            return;
        }
        // A missing or undecodable save leaves the current background unchanged.
        Image image = decode(Message.loadBytes("bg" + slot));
        if (image != null) {
            BaseScreen.backgroundImage = image;
        }
    }

    private static Image decode(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        try {
            // Image.createImage throws IllegalArgumentException, a RuntimeException, for data it
            // cannot decode; that case returns null here.
            return Image.createImage(data, 0, data.length);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * A w x h image of one ARGB colour.
     */
    public static Image createImage(int w, int h, int argb) {
        int[] pixels = new int[w * h];
        for (int i = pixels.length; --i >= 0; ) {
            pixels[i] = argb;
        }
        // The true flag keeps the alpha channel, so argb 0 gives fully transparent pixels.
        return Image.createRGBImage(pixels, w, h, true);
    }

    /**
     * A w x h box filled with one colour and edged with another.
     */
    public static Image createFramed(int w, int h, int fill, int edge) {
        int[] pixels = new int[w * h];
        for (int row = 0; row < h; row++) {
            for (int col = 0; col < w; col++) {
                // Edge pixels form the outer ring: a 12 x 12 box has 44 edge pixels and 100 fill
                // pixels.
                boolean border = row == 0 || col == 0 || row == h - 1 || col == w - 1;
                pixels[row * w + col] = border ? edge : fill;
            }
        }
        return Image.createRGBImage(pixels, w, h, true);
    }

    /**
     * A transparent w x h image with a one-pixel edge.
     */
    public static Image createFrame(int w, int h, int edge) {
        return createFramed(w, h, 0x00000000, edge);
    }

    /**
     * Side of one main-menu icon: 48 on wide screens, else 32.
     */
    public static int menuCellSize() {
        // A 176-wide screen gives 32 and a 240-wide one gives 48.
        return AppSession.screenWidth >= 240 ? 48 : 32;
    }

    /**
     * The main-menu icons, one cell each, stacked in a column of count cells.
     */
    public static Image createMenuSheet(int cell, int count) {
        // A mutable image is fully opaque, so it is first filled with KEY_COLOR, and toImmutable
        // turns that colour transparent afterwards.
        Image sheet = Image.createImage(cell, cell * count);
        Graphics g = sheet.getGraphics();
        g.setColor(KEY_COLOR);
        g.fillRect(0, 0, cell, cell * count);
        for (int i = 0; i < count; i++) {
            g.setColor((0x2E86C1 + i * 0x1F3D5B) & 0xFFFFFF);
            g.fillRoundRect(2, i * cell + 2, cell - 4, cell - 4, 8, 8);
            g.setColor(0xFFFFFF);
            // The outline is one pixel smaller than the fill, so it stays inside the filled
            // square.
            g.drawRoundRect(2, i * cell + 2, cell - 5, cell - 5, 8, 8);
        }
        return toImmutable(sheet);
    }

    private static final int KEY_COLOR = 0xFF00FF;

    /**
     * An immutable copy in which the key colour is transparent.
     */
    private static Image toImmutable(Image image) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] pixels = new int[w * h];
        image.getRGB(pixels, 0, w, 0, 0, w, h);
        for (int i = pixels.length; --i >= 0; ) {
            // Only the RGB bits are compared, and a match becomes 0, fully transparent.
            if ((pixels[i] & 0xFFFFFF) == KEY_COLOR) {
                pixels[i] = 0;
            }
        }
        return Image.createRGBImage(pixels, w, h, true);
    }

    private static Image[] createIcons(int count) {
        Image[] result = new Image[count];
        for (int i = 0; i < count; i++) {
            // The fill colour steps by 0x1F3D5B per icon within 24 bits and is made opaque; the
            // edge is white.
            result[i] = createFramed(12, 12, 0xFF000000 | ((0x2E86C1 + i * 0x1F3D5B) & 0xFFFFFF), 0xFFFFFFFF);
        }
        return result;
    }

    /**
     * Four frames in a row, a dot going round a square, for the waiting box.
     */
    private static Icon createSpinner(int size) {
        Image strip = Image.createImage(size * 4, size);
        Graphics g = strip.getGraphics();
        g.setColor(0x0C3E88);
        g.fillRect(0, 0, size * 4, size);
        // With size 16 the dot is 5 pixels and its far offset is 10, so frames 0 to 3 put it top
        // left, top right, bottom right and bottom left.
        int dot = size / 3;
        for (int i = 0; i < 4; i++) {
            g.setColor(0x8899AA);
            g.drawRect(i * size + 1, 1, size - 3, size - 3);
            g.setColor(0xFFCC00);
            int dx = (i == 1 || i == 2) ? size - dot - 1 : 1;
            int dy = (i >= 2) ? size - dot - 1 : 1;
            g.fillRect(i * size + dx, dy, dot, dot);
        }
        // The strip's background is not the key colour, so toImmutable leaves it opaque.
        return new Icon(toImmutable(strip), size * 4, size, true);
    }
}
