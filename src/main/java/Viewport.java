import javax.microedition.lcdui.Graphics;

public final class Viewport {

	/* ===== 镜头 ===== */
	// The camera's world origin: there is no map, so it stays at 0, 0.
	public static int getOriginX() {
		return 0;
	}

	public static int getOriginY() {
		return 0;
	}

	// The world behind the menu. The map art is missing, so it is a blank backdrop.
	public static void drawViewport(final Graphics g, final int x, final int y) {
		g.setColor(11847840);
		// Fills the whole 320 by 240 screen in one colour.
		g.fillRect(0, 0, 320, 240);
	}
}
