// Stand-in camera. MicroEmulator's own Manager answers null for every locator; this one, earlier on
// the classpath, hands out a player for "capture://video" and "capture://image" whose VideoControl
// snapshot is a generated PNG picture. Other locators answer null, as the host does.
package javax.microedition.media;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.media.control.VideoControl;

public final class Manager {

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if ("capture://video".equals(locator) || "capture://image".equals(locator)) {
            return new Camera();
        }
        // Any other locator, null included, gives null in this stub, unlike MMAPI, which throws
        // IllegalArgumentException for a null locator and MediaException when no player can be
        // made.
        return null;
    }

    private static final class Camera implements Player, VideoControl {
        private int state = UNREALIZED;
        private int shots;

        public void realize() throws MediaException {
            check();
            if (state < REALIZED) {
                state = REALIZED;
            }
        }

        public void prefetch() throws MediaException {
            realize();
            if (state < PREFETCHED) {
                state = PREFETCHED;
            }
        }

        public void start() throws MediaException {
            prefetch();
            state = STARTED;
        }

        public void stop() throws MediaException {
            check();
            if (state == STARTED) {
                state = PREFETCHED;
            }
        }

        public void deallocate() {
            if (state > REALIZED && state != CLOSED) {
                state = REALIZED;
            }
        }

        public void close() {
            state = CLOSED;
        }

        public long setMediaTime(long t) throws MediaException {
            return TIME_UNKNOWN;
        }

        public long getMediaTime() {
            return TIME_UNKNOWN;
        }

        public int getState() {
            return state;
        }

        public long getDuration() {
            return TIME_UNKNOWN;
        }

        public String getContentType() {
            return "video/x-camera";
        }

        /**
         * The loop count is ignored here, whereas MMAPI rejects 0 with IllegalArgumentException
         * and a started or closed player with IllegalStateException.
         */
        public void setLoopCount(int n) {
        }

        /**
         * Listeners are dropped in this stub, so no player events ever reach them, unlike MMAPI,
         * which delivers events such as started, stopped and closed to registered listeners.
         */
        public void addPlayerListener(PlayerListener l) {
        }

        public void removePlayerListener(PlayerListener l) {
        }

        public Control[] getControls() {
            return state >= REALIZED && state != CLOSED ? new Control[] {this} : new Control[0];
        }

        public Control getControl(String type) {
            if (state < REALIZED || state == CLOSED) {
                throw new IllegalStateException();
            }
            return "VideoControl".equals(type) || "javax.microedition.media.control.VideoControl".equals(type) ? this : null;
        }

        public Object initDisplayMode(int mode, Object arg) {
            // The viewfinder shows a picture decoded from a snapshot (a mutable image converted by
            // ImageItem cannot be painted by MicroEmulator without a display).
            byte[] png;
            try {
                png = getSnapshot("width=96&height=72");
            } catch (MediaException e) {
                return null;
            }
            return new ImageItem(null, Image.createImage(png, 0, png.length), ImageItem.LAYOUT_CENTER, null);
        }

        public void setDisplayFullScreen(boolean fullScreen) {
        }

        /** A new picture each call: a colour field with a frame, from the shot count and the time. */
        public byte[] getSnapshot(String type) throws MediaException {
            if (state != STARTED && state != PREFETCHED) {
                throw new IllegalStateException();
            }
            int w = param(type, "width", 100);
            int h = param(type, "height", 100);
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(Color.HSBtoRGB(((System.currentTimeMillis() / 100) + ++shots * 37) % 360 / 360f, 0.6f, 0.9f)));
            g.fillRect(0, 0, w, h);
            g.setColor(Color.white);
            g.drawRect(w / 8, h / 8, w * 3 / 4, h * 3 / 4);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new MediaException(e.getMessage());
            }
            return out.toByteArray();
        }

        private static int param(String type, String name, int def) {
            int i = type == null ? -1 : type.indexOf(name + "=");
            if (i < 0) {
                return def;
            }
            int j = type.indexOf('&', i);
            return Integer.parseInt(type.substring(i + name.length() + 1, j < 0 ? type.length() : j));
        }

        private void check() throws MediaException {
            if (state == CLOSED) {
                throw new IllegalStateException();
            }
        }
    }
}
