/*
 * A one-line label component with an optional icon. setText sizes the panel from the wider and
 * taller of its two fonts, and drawContent places the icon and text by the align and iconAnchor
 * pairing. When the text overflows the panel, timers checked in update start a leftward marquee
 * after a delay, pause at the end, then reset it or slide the panel off the top. onShow arms the
 * scroll and onHide stops it. The panel also serves as a moving sprite: advance eases the icon
 * from one screen point toward another.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextPanel extends Component
{
	public String text = "";
	public Icon icon;
	public int iconX = 0;
	public int align = Graphics.TOP | Graphics.LEFT;

	/**
	 * Where the icon sits next to the text; each of drawContent's switches handles a different set
	 * of anchor values.
	 */
	private int iconAnchor = Graphics.RIGHT;

	private int gap = 2;
	private int scrollX = 0;
	/**
	 * How many pixels the text must move left before the marquee stops; it is set by
	 * startScrollTimer.
	 */
	private int scrollRange = 0;
	/**
	 * True while the marquee is moving; startPause clears it.
	 */
	private boolean scrollPending = false;

	private boolean autoScroll = true;
	public BitmapFont font = Resources.defaultFont;
	public BitmapFont fontSelected = Resources.defaultFont;
	public boolean blink = false;

	public byte bgMode = 0;

	public TextPanel(String text)
	{
		this(text, Resources.boldFont);
	}

	public TextPanel()
	{
		wrapText = false;
	}

	public TextPanel(String text, BitmapFont font)
	{
		this(text, font, font);
	}

	private TextPanel(String text, BitmapFont font, BitmapFont fontSelected)
	{
		this.font = font;
		this.fontSelected = fontSelected;
		this.pad = Layout.padding;
		setText(text);
		wrapText = false;
	}

	public TextPanel(Icon icon)
	{
		this.icon = icon;
	}

	public final void setText(String text)
	{
		this.text = text;

		// Both fonts are measured so that switching between normal and selected font never changes
		// the panel's size; null text gives width 0 but keeps the font height.
		this.contentHeight = Math.max(this.font.getHeight(), this.fontSelected.getHeight());

		this.contentWidth = this.text == null ? 0 : Math.max(this.font.stringWidth(this.text), this.fontSelected.stringWidth(this.text));

		if (this.icon != null)
		{
			this.contentWidth += this.icon.width + this.gap;
			this.contentHeight = Math.max(this.icon.height, this.contentHeight);
		}

		// Example: text 80 wide, no icon, pad 2 and margin 1 give width 80 + 2 * 3 = 86.
		this.height = this.contentHeight + 2 * (this.pad + this.margin);
		this.width = this.contentWidth + 2 * (this.pad + this.margin);

	}

	public final void setIcon(javax.microedition.lcdui.Image image)
	{
		setIconImage(image, image.getWidth(), image.getHeight(), false);
	}

	public final void setIconImage(javax.microedition.lcdui.Image image, int w, int h, boolean strip)
	{
		// A null image leaves the current icon and size unchanged.
		if (image == null)
			return;
		this.icon = new Icon(image, w, h, strip);
		setSize(w, h);
	}

	public void drawContent()
	{
		if (this.icon == null && (this.text == null || this.text.length() == 0))
			return;

		// The clip is saved because the right-anchor case narrows it; it is restored at the end of
		// this method.
		int clipX = AppSession.graphics.getClipX();
		int clipY = AppSession.graphics.getClipY();
		int clipWidth = AppSession.graphics.getClipWidth();
		int clipHeight = AppSession.graphics.getClipHeight();

		// + binds tighter than <<, so this is (pad + margin) * 2.
		int offset = pad + margin << 1;

		if (icon != null)
		{
			if ((this.text == null) || ("".equals(this.text)))
			{
				icon.draw(AppSession.graphics, this.iconX, (this.align == (Graphics.TOP | Graphics.HCENTER)) ? this.width - offset >> 1
						: (this.align == (Graphics.TOP | Graphics.LEFT)) ? 0 : this.width - offset, this.height - offset >> 1, 0,
						(this.align == (Graphics.TOP | Graphics.HCENTER)) ? Graphics.VCENTER | Graphics.HCENTER
								: (this.align == (Graphics.TOP | Graphics.LEFT)) ? Graphics.VCENTER | Graphics.LEFT
										: Graphics.VCENTER | Graphics.RIGHT);

				return;
			}

			else
			{
				switch (this.iconAnchor)
				{
				case Graphics.LEFT:

					icon.draw(AppSession.graphics, this.iconX, (this.align == (Graphics.TOP | Graphics.RIGHT)) ? this.width - offset
							: gap + Math.max(this.font.stringWidth(this.text), fontSelected.stringWidth(this.text)),
							this.height - offset >> 1, 0,
							(this.align == (Graphics.TOP | Graphics.RIGHT)) ? Graphics.VCENTER | Graphics.RIGHT
									: Graphics.VCENTER | Graphics.LEFT);
					break;

				case Graphics.RIGHT:

					icon.draw(AppSession.graphics, this.iconX,
							(this.align == (Graphics.TOP | Graphics.RIGHT))
									? this.width - offset - gap
											- Math.max(this.font.stringWidth(this.text), fontSelected.stringWidth(this.text))
									: 0,

							this.height - offset >> 1, 0,
							(this.align == (Graphics.TOP | Graphics.LEFT)) ? Graphics.VCENTER | Graphics.LEFT
									: Graphics.VCENTER | Graphics.RIGHT);
					// Clips off the icon column so text scrolled to the left cannot draw over the
					// icon.
					AppSession.graphics.clipRect(icon.width + gap, 0, this.width - offset - icon.width - gap, this.height);
					break;
				case Graphics.TOP:
					icon.draw(AppSession.graphics, this.iconX, (this.align == (Graphics.TOP | Graphics.HCENTER)) ? this.width - offset >> 1
							: (this.align == (Graphics.TOP | Graphics.RIGHT)) ? this.width - offset : 0, this.height - offset, 0,
							Graphics.BOTTOM | Graphics.HCENTER);
					break;
				case Graphics.BOTTOM:
					icon.draw(AppSession.graphics, this.iconX, (this.align == (Graphics.TOP | Graphics.HCENTER)) ? this.width - offset >> 1
							: (this.align == (Graphics.TOP | Graphics.RIGHT)) ? this.width - offset : 0, 0, 0,
							Graphics.TOP | Graphics.HCENTER);
					break;
				default:
					break;
				}

			}
		}
		switch (this.align)
		{

		case Graphics.TOP | Graphics.LEFT:
			if (this.icon == null)
				(this.selected ? this.fontSelected : this.font).drawText(AppSession.graphics, text, scrollX,
						this.height - (selected ? fontSelected.getHeight() : font.getHeight()) - offset >> 1, align);
			else
				(this.selected ? this.fontSelected : this.font).drawText(AppSession.graphics, text,
						(this.iconAnchor == Graphics.RIGHT) ? (icon.width + gap + scrollX) : 0,
						this.height - (this.selected ? this.fontSelected.getHeight() : this.font.getHeight()) - offset
								>> 1,
						align);
			break;

		case Graphics.TOP | Graphics.HCENTER:

			if (this.icon == null)
				(this.selected ? this.fontSelected : this.font).drawText(AppSession.graphics, this.text, this.width - offset >> 1,
						this.height - (this.selected ? this.fontSelected.getHeight() : this.font.getHeight()) - offset
								>> 1,
						this.align);
			else
				(this.selected ? this.fontSelected : this.font).drawText(AppSession.graphics, this.text,
						(this.iconAnchor == Graphics.RIGHT) ? this.width - offset
								: (this.iconAnchor == Graphics.LEFT) ? this.width - offset - this.icon.width
										- this.gap : this.width - offset >> 1,
						(this.iconAnchor == Graphics.LEFT)
								|| (this.iconAnchor == Graphics.RIGHT)
										? this.height - (this.selected ? this.fontSelected.getHeight()
												: this.font.getHeight()) - offset >> 1
								: (this.iconAnchor == Graphics.TOP) ? 0
										: this.height - offset
												- (this.selected ? this.fontSelected.getHeight() : this.font.getHeight()),
						this.align);
			break;

		case Graphics.TOP | Graphics.RIGHT:
			if (this.icon == null)
				(this.selected ? this.fontSelected : this.font).drawText(AppSession.graphics, text, width - offset,
						height - (this.selected ? this.fontSelected.getHeight() : this.font.getHeight()) - offset >> 1,
						align);
			else
				(this.selected ? this.fontSelected : this.font).drawText(AppSession.graphics, text,
						this.iconAnchor == Graphics.RIGHT ? width - offset
								: width - offset - this.icon.width - this.gap,
						height - (this.selected ? fontSelected.getHeight() : this.font.getHeight()) - offset >> 1, align);
			break;
		}

		AppSession.graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	public void drawBackground()
	{
		// Remainders 4 to 9 pass, so a blinking panel shows the fill on 6 of every 10 frames.
		if (this.blink && AppSession.frameCounter % 10 > 3)
		{
			AppSession.graphics.setColor(0xEE0000);
			AppSession.graphics.fillRect(0, 0, this.width, this.height);
		}
		else if (this.bgMode == 1)
		{
			AppSession.graphics.setColor(0x0C3E88);
			AppSession.graphics.fillRect(0, 0, this.width, this.height);
		}
	}

	private long scrollStartTime;
	/**
	 * -1 means no scroll is waiting; otherwise it is the wait in milliseconds measured from
	 * scrollStartTime.
	 */
	private long scrollDelay = -1;

	private long pauseStartTime;
	/**
	 * -1 means no pause is running, as with scrollDelay.
	 */
	private long pauseDelay = -1;

	public final void startScrollTimer(long delay)
	{
		int stringWidth = this.text == null ? 0 : this.fontSelected.stringWidth(this.text);
		// In mode 0 the range is the text's overflow past the inner width, less the icon and gap
		// unless centred; for example, text 120 wide in a panel 100 wide with pad + margin 4 and
		// no icon gives 120 - 92 = 28. In mode 1 the whole text width must pass.
		if (this.bgMode == 0)
			this.scrollRange = stringWidth - (this.width - (this.pad + this.margin << 1))
					- (this.icon == null || this.align == (Graphics.TOP | Graphics.HCENTER) ? 0 : this.gap + this.icon.width);
		else
			this.scrollRange = stringWidth;

		// Text that fits, or a panel not yet sized, never arms the timer.
		if (this.scrollRange > 0 && this.width > 0)
		{
			this.scrollStartTime = System.currentTimeMillis();
			this.scrollDelay = delay;
		}
	}

	private void startPause(int pauseTimeInMillis)
	{
		this.scrollPending = false;
		this.pauseStartTime = System.currentTimeMillis();
		this.pauseDelay = pauseTimeInMillis;
	}

	public void update()
	{
		super.update();
		long currentTime = System.currentTimeMillis();
		// The delay fires once: scrollDelay returns to -1 and scrolling is marked pending.
		if (this.scrollDelay != -1 && currentTime - this.scrollStartTime >= this.scrollDelay)
		{
			this.scrollDelay = -1;
			this.scrollPending = true;
		}

		if (this.pauseDelay != -1 && (currentTime - this.pauseStartTime >= this.pauseDelay))
		{
			this.pauseDelay = -1;
			// When the pause ends, a mode 1 panel is sent above the top edge; otherwise the text
			// snaps back to its start.
			if (this.bgMode == 1)
				this.targetY = -this.height;
			else
				this.scrollX = 0;
		}

		// Scrolling only advances while the panel sits at its target position, so it waits for any
		// slide to finish.
		if (this.scrollPending && this.y == this.targetY && this.x == this.targetX)
		{
			this.scrollX -= 2; // scroll speed is defined here
			// With range 28, fifteen steps take scrollX to -30, which is past -28 and starts a
			// one-second pause.
			if (this.scrollX < -this.scrollRange)
				startPause(1000);
		}
		// Once the panel is fully above the top edge, the shared loading indicator is cleared.
		if (this.y <= -this.height)
			BaseScreen.loadingIndicator = null;
	}

	/**
	 * Sprite fields used only by advance: the start point, the target point, and the distance
	 * moved so far.
	 */
	public int fromX;
	public int fromY;
	public int toX;
	public int toY;
	public int offsetX;
	public int offsetY;
	public int iconWidth;
	public int iconHeight;

	/**
	 * Thrown-item sprite: moves the icon one step from (fromX, fromY) toward (toX, toY) and paints
	 * it centred there, in screen coordinates.
	 */
	public final void advance()
	{
		int dx = this.toX - this.fromX - this.offsetX;
		int dy = this.toY - this.fromY - this.offsetY;
		// Each step covers a quarter of the remaining distance plus 2 toward the target, snapping
		// when within 3. For example, 40 left gives a step of 10 + 2 = 12; -10 gives -2 - 2 = -4;
		// 3 gives 3.
		this.offsetX += dx == 0 ? 0 : Math.abs(dx) <= 3 ? dx : dx / 4 + (dx > 0 ? 2 : -2);
		this.offsetY += dy == 0 ? 0 : Math.abs(dy) <= 3 ? dy : dy / 4 + (dy > 0 ? 2 : -2);
		if (this.icon != null)
			this.icon.draw(AppSession.graphics, 0, this.fromX + this.offsetX, this.fromY + this.offsetY, 0,
					Graphics.VCENTER | Graphics.HCENTER);
	}

	public void onShow()
	{
		super.onShow();
		// Waits one second before the marquee may start.
		if (this.autoScroll)
			startScrollTimer(1000);
	}

	public void onHide()
	{
		super.onHide();
		// A zero pause stops the scroll at once, and the next update resets the text or sends the
		// panel off the top.
		if (this.autoScroll && this.scrollPending)
			startPause(0);
	}
}
