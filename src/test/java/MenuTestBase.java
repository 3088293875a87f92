import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import org.junit.Before;

// Starts the game as GameMidlet does, in MicroEmulator's headless device, and drives it a tick
// at a time: key presses into MainCanvas, then its update and paint.
public abstract class MenuTestBase {

	static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

	private static boolean started = false;
	protected GameMidlet midlet;
	protected MainCanvas canvas;
	private Graphics g;

	@Before
	public void startGame() throws Exception {
		// The emulator starts only once per JVM. The static flag stops later tests from starting
		// it again.
		if (!started) {
			org.microemu.app.Headless.main(new String[0]);
			started = true;
		}
		// Both save slots are deleted so each test starts with no save. Deleting a store that does
		// not exist throws, and that is ignored.
		for (int k = 1; k <= 2; k++) {
			try {
				RecordStore.deleteRecordStore("sup_l" + k);
			} catch (Exception e) {
				// no save yet
			}
		}
		// Billing keeps paid points in static state across tests, so all sixteen are reset to
		// unpaid.
		for (int point = 0; point < 16; point++) {
			Billing.setPaid(point, false);
		}
		midlet = newMidlet();
		canvas = new MainCanvas(midlet);
		g = Image.createImage(320, 240).getGraphics();
		step();
	}

	protected GameMidlet newMidlet() {
		return new GameMidlet();
	}

	protected void step() {
		canvas.update();
		canvas.paint(g);
	}

	// A key press as a player makes it, once the toast has gone.
	protected void press(final int... keyCodes) {
		for (int k = 0; k < keyCodes.length; k++) {
			while (Painter.locked) step();
			canvas.keyPressed(keyCodes[k]);
			canvas.keyReleased(keyCodes[k]);
			step();
		}
	}

	// A private field of MenuScreen, as the menu holds it.
	protected static Object field(final String name) throws Exception {
		final java.lang.reflect.Field field = MenuScreen.class.getDeclaredField(name);
		field.setAccessible(true);
		// Passing null to get works only for static fields.
		return field.get(null);
	}

	protected static int menu(final String name) throws Exception {
		return ((Number) field(name)).intValue();
	}

	// Opens the main menu's row (0 状态, 1 装备, 2 物品, 3 商店, 4 系统).
	protected void openRow(final int row) {
		press(SOFT_LEFT);
		for (int k = 0; k < row; k++) press(DOWN);
		press(FIRE);
	}

	protected String toast() {
		return Painter.locked ? Painter.toastText : null;
	}
}
