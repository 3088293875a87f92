import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Painter {

	/* ===== 提示 ===== */
	public static boolean locked = false;  // holds all menu input while a toast shows
	static String toastText;            // read by the tests
	private static int toastColor;
	private static int toastTicks = 0;

	public static void showToast(final String text, final int color) {
		toastText = text;
		toastColor = color;
		toastTicks = 20; // about a second at the loop's pace
		locked = true;
	}

	// Drawn by the canvas after the screen, so it shows on every page.
	public static void drawToast(final Graphics g) {
		// Ticks drop once per paint, so a toast lasts 20 frames.
		if (toastTicks == 0) return;
		fillRect(g, 70, 100, 180, 40, 0);
		drawString(g, toastText, 160, 120, toastColor, 3);
		if (--toastTicks == 0) {
			// Input is released on the toast's last frame.
			locked = false;
		}
	}

	/* ===== 文字 ===== */
	public static void drawString(final Graphics g, final String s, final int x, final int y,
								  final int color, final int anchor) {
		g.setColor(color);
		if (anchor == 3) {
			// MIDP refuses VCENTER for text, so the font height centres it.
			g.drawString(s, x, y - (g.getFont().getHeight() >> 1), 17);
			return;
		}
		g.drawString(s, x, y, anchor);
	}

	public static void drawTextLine(final Graphics g, final String s, final int x, final int y,
									final int anchor, final int color) {
		drawString(g, s, x, y, color, anchor);
	}

	// Digits from symbolSheets[sheet], 5 x 7 each. Returns the digit count.
	public static int drawNumber(final Graphics g, final int value, int x, int y,
								 final int sheet, final int anchor) {
		final String digits = String.valueOf(value);
		final int count = digits.length();
		if ((anchor & Graphics.HCENTER) != 0) {
			// Digits are 5 px wide: three digits are 15 px, so HCENTER moves x left by 7.
			x -= (count * 5) >> 1;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= count * 5;
		}
		if ((anchor & Graphics.BOTTOM) != 0) {
			// BOTTOM moves up by the 7 px digit height.
			y -= 7;
		}
		for (int i = 0; i < count; i++) {
			// Each digit picks a 5 px column of the sheet: "305" reads x 15, 0 and 25.
			drawRegion(g, Resources.symbolSheets[sheet], (digits.charAt(i) - '0') * 5, 0, 5, 7, 0,
				x + i * 5, y);
		}
		return count;
	}

	/* ===== 图片 ===== */
	public static void drawImage(final Graphics g, final Image img, final int transform,
								 final int x, final int y, final int anchor) {
		if (img == null) return;
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
	}

	public static void drawRegion(final Graphics g, final Image img, final int sx, final int sy,
								  final int w, final int h, final int transform, final int x, final int y) {
		if (img == null) return;
		// 20 is TOP | LEFT.
		g.drawRegion(img, sx, sy, w, h, transform, x, y, 20);
	}

	public static void drawPortrait(final Graphics g, final int x, final int y, final int charId,
									final int h) {
		// Portraits are 60 px wide side by side; h crops them from the top.
		drawRegion(g, Resources.portraitSheet, charId * 60, 0, 60, h, 0, x, y);
	}

	// The character's class icon: the first icon of its weapon row.
	public static void drawIcon(final Graphics g, final int x, final int y, final int charId) {
		// One 16 px icon row per character, raised 2 px to sit on the text line.
		drawRegion(g, MenuScreen.iconSheet, 0, charId << 4, 16, 16, 0, x, y - 2);
	}

	public static void drawBackground(final Graphics g) {
		if (MenuScreen.background == null) {
			// Loaded on first draw and kept for later frames.
			MenuScreen.background = Resources.loadImage("/u/b");
		}
		drawImage(g, MenuScreen.background, 0, 0, 0, 20);
	}

	/* ===== 面板 ===== */
	// Style 0 is the light panel (the chosen one), 2 the dark one.
	public static void fillRect(final Graphics g, final int x, final int y, final int w, final int h,
								final int style) {
		drawBar(g, x, y, w, h, (style == 0) ? 15259824 : 4206624);
		drawBorder(g, x, y, w, h);
	}

	// A framed box: a panel of the style with a double border.
	public static void drawFrame(final Graphics g, final int x, final int y, final int w, final int h,
								 final int style) {
		fillRect(g, x, y, w, h, style);
		// The second border sits one pixel inside the first.
		drawBorder(g, x + 1, y + 1, w - 2, h - 2);
	}

	private static void drawBorder(final Graphics g, final int x, final int y, final int w, final int h) {
		g.setColor(9202236);
		// Width and height less one keep the outline inside the w by h box.
		g.drawRect(x, y, w - 1, h - 1);
	}

	public static void drawBar(final Graphics g, final int x, final int y, final int w, final int h,
							   final int color) {
		g.setColor(color);
		g.fillRect(x, y, w, h);
	}

	// A blinking cursor: delta grows it on every side.
	public static void drawCursor(final Graphics g, final int x, final int y, final int w, final int h,
								  final int delta) {
		g.setColor(16711680);
		// A delta of 2 draws the box 4 px wider and taller, centred on the same place.
		g.drawRect(x - delta, y - delta, w - 1 + (delta << 1), h - 1 + (delta << 1));
	}

	// Left and right arrows at x and x + width; frame moves them out by a pixel. The menu draws
	// no vertical ones.
	public static void drawArrow(final Graphics g, final int x, final int y, final int width,
								 final int frame, final boolean vertical) {
		g.setColor(16776960);
		// Triangles are 6 wide and 10 tall and point outward; a higher frame pushes them apart.
		g.fillTriangle(x - frame, y + 5, x + 6 - frame, y, x + 6 - frame, y + 10);
		g.fillTriangle(x + width + frame, y + 5, x + width - 6 + frame, y, x + width - 6 + frame, y + 10);
	}

	// A scroll bar: index of count along h.
	public static void drawProgress(final Graphics g, final int x, final int y, final int h,
									final int count, final int index) {
		g.setColor(4206624);
		g.fillRect(x, y, 4, h);
		g.setColor(16776960);
		// count must not be 0: with h 100, count 4 and index 1 the thumb is 25 px tall at y + 25.
		g.fillRect(x, y + h * index / count, 4, h / count);
	}

	// HP (type 0) or MP (type 1) against the character's maximum.
	public static void drawGauge(final Graphics g, final int x, final int y, final int charId,
								 final int value, final int width, final int type) {
		final int max = ItemData.statVals[charId][2 + type];
		// The maximum must not be 0: 200 of 320 on a 60 px gauge fills 37 px.
		final int shown = Math.min(value, max);
		drawBar(g, x, y + 2, width, 6, 0);
		drawBar(g, x, y + 2, width * shown / max, 6, (type == 0) ? 16711680 : 255);
		drawNumber(g, shown, x + width + 4, y + 1, 2, 0);
	}

	/* ===== 菜单框架 ===== */
	public static void drawPanel(final Graphics g, final int x, final int y) {
		// The panel reaches the bottom of the 240 px screen.
		fillRect(g, x, y, 110, 240 - y, 0);
	}

	public static void drawHeader(final Graphics g) {
		// Centred on the 320 px screen: x = 160 - 40 = 120.
		fillRect(g, 160 - (Resources.cellWidth >> 1), 18, Resources.cellWidth, Resources.cellHeight, 0);
	}

	// Soft key labels.
	public static void drawFooter(final Graphics g) {
		fillRect(g, 0, 220, 40, 20, 2);
		fillRect(g, 280, 220, 40, 20, 2);
		// Text ids 60 and 61 are the left and right labels, centred in their 40 by 20 boxes.
		drawString(g, Resources.texts[60], 20, 231, 14732264, 3);
		drawString(g, Resources.texts[61], 300, 231, 14732264, 3);
	}

	// A sub-page's body.
	public static void drawScene(final Graphics g, final boolean frame, final boolean fill) {
		if (fill) {
			drawBar(g, 72, 38, 176, 184, 4206624);
		}
		if (frame) {
			drawBorder(g, 72, 38, 176, 184);
		}
	}

	// The help text box.
	public static void drawListFrame(final Graphics g) {
		drawBorder(g, 78, 42, 148, 150);
	}
}
