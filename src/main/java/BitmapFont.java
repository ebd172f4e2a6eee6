/*
 * Pairs a device Font with a default colour, and draws and measures text with it. Every draw,
 * drawText and drawString overload ends in the six-argument drawString. That method supplies
 * missing anchor parts and turns VCENTER into TOP before calling Graphics. wrap splits text at
 * newlines and hands each piece to wrapLine, which breaks it to a pixel width.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A game font: a device font with its own colour. Anchors follow Graphics; VCENTER is worked out
 * here because Graphics.drawString does not take it.
 */
public final class BitmapFont {

    public Font font;
    public int color;

    public BitmapFont(Font font, int color) {
        this.font = font;
        this.color = color;
    }

    public BitmapFont(int face, int style, int size, int color) {
        this(Font.getFont(face, style, size), color);
    }

    public int getHeight() {
        return this.font.getHeight();
    }

    public int lineHeight() {
        return this.font.getHeight();
    }

    public int stringWidth(String s) {
        return s == null ? 0 : this.font.stringWidth(s);
    }

    public int getStringWidth(String s) {
        return stringWidth(s);
    }

    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        drawString(g, s, x, y, anchor, this.color);
    }

    public void drawString(Graphics g, String s, int x, int y, int anchor, int rgb) {
        if (s == null || s.length() == 0) {
            return;
        }
        // With no horizontal part given, LEFT is used, because Graphics needs one once any anchor
        // bit is set.
        if ((anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) == 0) {
            anchor |= Graphics.LEFT;
        }
        // VCENTER moves y up by half the font height and becomes TOP: a height of 16 at y = 100
        // draws at y = 92 with TOP.
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= this.font.getHeight() >> 1;
            anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
        } else if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0) {
            anchor |= Graphics.TOP;
        }
        g.setFont(this.font);
        g.setColor(rgb);
        g.drawString(s, x, y, anchor);
    }

    public void drawText(Graphics g, String s, int x, int y, int anchor) {
        drawString(g, s, x, y, anchor, this.color);
    }

    public void drawText(Graphics g, String s, int x, int y, int anchor, int rgb) {
        drawString(g, s, x, y, anchor, rgb);
    }

    public void draw(Graphics g, String s, int x, int y, int anchor) {
        drawString(g, s, x, y, anchor, this.color);
    }

    public void draw(Graphics g, String s, int x, int y, int anchor, int rgb) {
        drawString(g, s, x, y, anchor, rgb);
    }

    /**
     * Breaks text into lines no wider than maxWidth, at spaces where possible; '\n' always
     * starts a new line. Never null; null text gives no lines.
     */
    public String[] wrap(String text, int maxWidth) {
        Vector lines = new Vector();
        if (text != null) {
            int start = 0;
            int len = text.length();
            // Uses <= so that a trailing newline gives a final empty line: "a" followed by a
            // newline yields "a" and "".
            while (start <= len) {
                int nl = text.indexOf('\n', start);
                int end = nl == -1 ? len : nl;
                wrapLine(text.substring(start, end), maxWidth, lines);
                if (nl == -1) {
                    break;
                }
                start = nl + 1;
            }
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    private void wrapLine(String line, int maxWidth, Vector lines) {
        // A width of zero or less turns wrapping off. A line that already fits, even an empty one,
        // is kept whole.
        if (maxWidth <= 0 || this.font.stringWidth(line) <= maxWidth) {
            lines.addElement(line);
            return;
        }
        int len = line.length();
        int start = 0;
        while (start < len) {
            int end = start;
            int lastSpace = -1;
            // end grows while the text from start to end still fits, and the last space seen
            // within the fitting part is remembered.
            while (end < len && this.font.substringWidth(line, start, end - start + 1) <= maxWidth) {
                if (line.charAt(end) == ' ') {
                    lastSpace = end;
                }
                end++;
            }
            if (end >= len) {
                lines.addElement(line.substring(start));
                return;
            }
            // When not even one character fits, one is taken anyway so the loop always advances.
            // Otherwise the break moves back to the last space after start, if there is one.
            if (end == start) {
                end = start + 1;
            } else if (lastSpace > start) {
                end = lastSpace;
            }
            lines.addElement(line.substring(start, end));
            start = end;
            // Spaces at the break are dropped, so the next line does not start with them.
            while (start < len && line.charAt(start) == ' ') {
                start++;
            }
        }
    }
}
