/*
 * Lists the built-in profile pictures as a scrolling grid of icon buttons and, when one is chosen,
 * encodes that picture as PNG bytes for the screen that was current when the picker was built. The
 * constructor captures that screen and makes one button per non-null picture, with id 100 plus the
 * picture's array index. onCommand maps the id back to the index, calls encode, leaves the picker,
 * then calls the captured screen's onCommand. encode builds the signature and the IHDR, IDAT and
 * IEND chunks; chunk and update supply each chunk's CRC-32.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Picks one of the built-in profile pictures as the avatar. The chosen picture goes back, as
 * PNG bytes, to the onCommand of the screen that opened the picker.
 */
public final class Picker extends BaseScreen {

    /**
     * CRC-32 lookup table shared by every encode, built on the first call to update and reused
     * after that.
     */
    private static int[] crcTable;

    private final CommandHandler target;
    private final LayoutGroup grid;
    // Kept here: the profile screen releases Resources.profileImages when it is hidden.
    private final Image[] images;

    public Picker() {
        super(true);
        // Read before this picker becomes current, so it holds the screen that opened the picker;
        // onCommand later hands the PNG to it.
        this.target = AppSession.getCurrentScreen();
        this.title = "PICKER";
        this.caption = Messages.get(511);
        this.rightCommand = new Button(-100, Messages.get(50), this);
        this.grid = new LayoutGroup(0, Layout.titleHeight, AppSession.screenWidth,
                AppSession.screenHeight - Layout.titleHeight - Layout.barHeight);
        this.grid.speed = 0;
        this.grid.scrollable = true;
        this.grid.pad = 4;
        this.grid.gap = 4;
        Image[] images = this.images = Resources.profileImages;
        // A null array gives an empty grid, which open then reports with a message.
        for (int i = 0; images != null && i < images.length; ++i) {
            // Null slots get no button but the index still advances, so ids stay 100 plus the
            // array index and onCommand can look the picture up directly.
            if (images[i] == null) {
                continue;
            }
            Button button = new Button(100 + i, "", this);
            button.icon = new Icon(images[i], 1);
            OptionLabel cell = new OptionLabel(button, Resources.font);
            this.grid.addChild(cell, false);
        }
        this.grid.arrange(0);
        this.addToPanel(this.grid);
        this.grid.requestFocus();
    }

    /**
     * Shows the picker; key and push as for BaseScreen.handleKey.
     */
    public void open(int key, boolean push) {
        this.handleKey(key, push);
        if (this.grid.childCount() == 0) {
            Dialog.showMessage(Messages.get(213), false);
        }
    }

    public void onCommand(Object args) {
        // args is an Object array whose first element is the pressed button.
        Button button = (Button) ((Object[]) args)[0];
        if (button == this.rightCommand) {
            this.navigateTo(null);
            return;
        }
        Image[] images = this.images;
        // Picture ids start at 100; the close button's id of -100 would give -200, but it is
        // handled above. Any index outside the array goes to BaseScreen.
        int index = button.id - 100;
        if (index < 0 || images == null || index >= images.length) {
            super.onCommand(args);
            return;
        }
        // Encoded before navigating away, from the picker's own array reference; encode returns
        // null on an IOException and that value is what the target receives.
        byte[] png = encode(images[index]);
        this.navigateTo(null);
        if (this.target != null) {
            this.target.onCommand(png);
        }
    }

    /**
     * A minimal PNG: 8-bit RGBA, no filtering, deflate in stored blocks.
     */
    static byte[] encode(Image image) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] argb = new int[w * h];
        image.getRGB(argb, 0, w, 0, 0, w, h);
        // Each row is one filter byte 0 (none), then 4 bytes per pixel in R, G, B, A order taken
        // from the ARGB int; a 2 x 1 image gives 1 + 8 = 9 bytes.
        byte[] raw = new byte[h * (1 + 4 * w)];
        int p = 0;
        for (int row = 0; row < h; ++row) {
            raw[p++] = 0;
            for (int col = 0; col < w; ++col) {
                int c = argb[row * w + col];
                raw[p++] = (byte) (c >> 16);
                raw[p++] = (byte) (c >> 8);
                raw[p++] = (byte) c;
                raw[p++] = (byte) (c >>> 24);
            }
        }
        try {
            ByteArrayOutputStream zlib = new ByteArrayOutputStream();
            // zlib header: 0x78 selects deflate with a 32K window, and 0x01 makes the pair a
            // multiple of 31 (0x7801 = 30721 = 31 x 991).
            zlib.write(0x78);
            zlib.write(0x01);
            int pos = 0;
            // Stored blocks hold at most 65535 bytes each; the do-while always writes at least
            // one, so an empty raw array still yields one final block of length 0.
            do {
                int len = Math.min(65535, raw.length - pos);
                // Bit 0 set marks the last block; the type bits 00 mean stored.
                zlib.write(pos + len >= raw.length ? 1 : 0);
                // LEN, then NLEN, each little-endian 16 bits; write(int) keeps only the low 8
                // bits, so ~len yields the one's complement bytes.
                zlib.write(len);
                zlib.write(len >> 8);
                zlib.write(~len);
                zlib.write(~len >> 8);
                zlib.write(raw, pos, len);
                pos += len;
            } while (pos < raw.length);
            // Adler-32 of the uncompressed bytes: a starts at 1 and b sums the running a, both
            // modulo 65521; it is written big-endian after the blocks.
            int a = 1;
            int b = 0;
            for (int i = 0; i < raw.length; ++i) {
                a = (a + (raw[i] & 0xFF)) % 65521;
                b = (b + a) % 65521;
            }
            int adler = b << 16 | a;
            zlib.write(adler >>> 24);
            zlib.write(adler >> 16);
            zlib.write(adler >> 8);
            zlib.write(adler);

            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream headerData = new DataOutputStream(header);
            headerData.writeInt(w);
            headerData.writeInt(h);
            // Bit depth 8, colour type 6 (RGBA), compression, filter and interlace methods 0,
            // completing the 13-byte IHDR body.
            headerData.write(new byte[]{8, 6, 0, 0, 0});

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(out);
            data.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
            chunk(data, "IHDR", header.toByteArray());
            chunk(data, "IDAT", zlib.toByteArray());
            chunk(data, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes the big-endian body length, the 4-byte type, the body, then a CRC-32 over type and
     * body only.
     */
    private static void chunk(DataOutputStream out, String type, byte[] body) throws IOException {
        byte[] name = type.getBytes();
        out.writeInt(body.length);
        out.write(name);
        out.write(body);
        // The CRC starts at all ones and is inverted at the end; feeding the running value through
        // both update calls covers type and body as one stream.
        int crc = update(update(0xFFFFFFFF, name), body) ^ 0xFFFFFFFF;
        out.writeInt(crc);
    }

    private static int update(int crc, byte[] bytes) {
        if (crcTable == null) {
            crcTable = new int[256];
            for (int n = 0; n < 256; ++n) {
                int c = n;
                for (int k = 0; k < 8; ++k) {
                    // Reflected CRC-32 polynomial, one shift per bit of the table index.
                    c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
                }
                crcTable[n] = c;
            }
        }
        for (int i = 0; i < bytes.length; ++i) {
            // Masking with 0xFF drops the byte's sign extension, so the index stays in 0 to 255.
            crc = crcTable[(crc ^ bytes[i]) & 0xFF] ^ (crc >>> 8);
        }
        return crc;
    }
}
