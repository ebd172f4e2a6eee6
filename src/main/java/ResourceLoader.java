import javax.microedition.lcdui.Image;

/**
 * Reads images out of a named pack. No packs ship with the client, so every image is a
 * placeholder of the pack's cell size.
 */
public final class ResourceLoader {

    /**
     * Only recorded: getImage never reads it, so every pack gives the same images.
     */
    private static String pack;

    private ResourceLoader() {
    }

    public static void open(String name) {
        pack = name;
    }

    public static void init(String name) {
        open(name);
    }

    /**
     * The colour steps with index so that neighbouring placeholders differ; the mask keeps 24 bits
     * and the top byte forces full opacity.
     */
    public static Image getImage(int index) {
        return Resources.createFramed(16, 16, 0xFF000000 | ((0x3A6EA5 + index * 0x24491B) & 0xFFFFFF), 0xFFFFFFFF);
    }

    public static Image read(int index) {
        return getImage(index);
    }

    public static Image[] load(String name, int count) {
        open(name);
        // A negative count gives an empty array instead of a NegativeArraySizeException.
        Image[] images = new Image[count < 0 ? 0 : count];
        for (int i = 0; i < images.length; i++) {
            images[i] = getImage(i);
        }
        return images;
    }
}
