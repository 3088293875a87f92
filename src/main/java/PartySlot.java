import javax.microedition.lcdui.Graphics;

public final class PartySlot {

	private int spriteId;
	private int worldX;
	private int worldY;
	private int state;     // 5 = chosen, 1 = standing

	public static PartySlot create(final int spriteId) {
		final PartySlot slot = new PartySlot();
		slot.spriteId = spriteId;
		return slot;
	}

	public void place(final int x, final int y, final byte newState) {
		worldX = x;
		worldY = y;
		state = newState;
	}

	// The sprite stands on its place: frame 1 for the chosen one, frame 0 standing.
	public void draw(final Graphics g) {
		// The anchor is the feet: the sprite is drawn 12 px left and 32 px above the world point.
		Painter.drawRegion(g, Resources.partySheet, (state == 5) ? 24 : 0, spriteId * 32, 24, 32, 0,
			worldX - Viewport.getOriginX() - 12, worldY - Viewport.getOriginY() - 32);
	}
}
