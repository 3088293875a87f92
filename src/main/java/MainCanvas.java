import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class MainCanvas extends Canvas implements Runnable {

	/* ===== 场景 ===== */
	public static int screenId = 0;        // 0 = the field, 11 = the menu
	/**
	 * volatile because destroyApp clears it from another thread while the loop reads it.
	 */
	static volatile boolean running = false;
	private static GameMidlet midlet;

	/* ===== 按键 ===== */
	// Bits 0..9 = KEY_NUM0..9, 10 = *, 11 = #, 12 LEFT, 13 RIGHT, 14 UP, 15 DOWN, 16 FIRE,
	// 17 left soft key, 18 right soft key.
	private static int incoming = 0;       // presses since the last tick
	private static int pressed  = 0;       // presses this tick, not yet consumed
	private static int held     = 0;       // keys down now

	/* ===== 计费 ===== */
	public static final boolean hasSlots = true; // this build sells features through billing

	/* ===== 存档 ===== */
	public static int saveSlot = 0;
	/**
	 * Two slots of five ints each: gold, three levels and the party size, as beginSave writes them
	 * first.
	 */
	public static int[][] saveSlots = new int[2][5];
	private static byte[] saveData;

	/* ===== 帮助文本 ===== */
	public static String[] pageLines;
	public static int scrollRange;

	public MainCanvas(final GameMidlet owner) throws IOException {
		midlet = owner;
		setFullScreenMode(true);
		Resources.load();
		ItemData.init();
		loadSupportRecord();
		setScreen(0);
		clearKeys();
	}

	/* ===== 主循环 ===== */
	public void run() {
		running = true;
		while (running) {
			update();
			repaint();
			// serviceRepaints waits for paint, so paint's reset of pressed happens before the next
			// update.
			serviceRepaints();
			try {
				// 50 ms a tick, about 20 ticks a second.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	void update() {
		// keyPressed runs on the event thread; taking and clearing incoming under the lock loses
		// no press between the two.
		synchronized (MainCanvas.class) {
			pressed |= incoming;
			incoming = 0;
		}
		switch (screenId) {
			case 11:
				MenuScreen.update();
				break;
			default:
				// The field. Keys 1, 2 and 3 stand for the town's shop keeper, a battle's item
				// command and a save point, which are not in this code.
				if (consumeKey(131072)) {
					MenuScreen.open(0);
				} else if (consumeKey(2)) {
					MenuScreen.open(1);
				} else if (consumeKey(4)) {
					MenuScreen.open(2);
				} else if (consumeKey(8)) {
					MenuScreen.open(3);
				}
				break;
		}
	}

	protected void paint(final Graphics g) {
		if (screenId == 11) {
			MenuScreen.paint(g);
		} else {
			Viewport.drawViewport(g, Viewport.getOriginX(), Viewport.getOriginY());
		}
		Painter.drawToast(g);
		// Presses last one tick, its update and paint (popups read keys as they paint): what
		// neither consumed is dropped.
		pressed = 0;
	}

	public static void setScreen(final int id) {
		screenId = id;
	}

	public static void handleCommand(final byte command) {
		switch (command) {
			case 13: // 退出游戏
				// destroyApp stops the loop and closes the music before the platform is told.
				midlet.destroyApp(true);
				midlet.notifyDestroyed();
				break;
		}
	}

	/* ===== 按键 ===== */
	protected void keyPressed(final int keyCode) {
		final int bit = keyBit(keyCode);
		synchronized (MainCanvas.class) {
			incoming |= bit;
			held |= bit;
		}
	}

	protected void keyReleased(final int keyCode) {
		final int bit = keyBit(keyCode);
		synchronized (MainCanvas.class) {
			held &= ~bit;
		}
	}

	private int keyBit(final int keyCode) {
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			// The MIDP codes for KEY_NUM0..9 are consecutive, so key 5 gives bit 5.
			return 1 << (keyCode - KEY_NUM0);
		}
		switch (keyCode) {
			case KEY_STAR:  return 1 << 10;
			case KEY_POUND: return 1 << 11;
			// The soft keys have no MIDP constant, so the codes -6 and -7 are matched directly.
			case -6:        return 1 << 17;
			case -7:        return 1 << 18;
		}
		// Game actions are asked only after the number keys, so a number key that also maps to UP
		// or DOWN keeps its number bit.
		switch (getGameAction(keyCode)) {
			case LEFT:  return 1 << 12;
			case RIGHT: return 1 << 13;
			case UP:    return 1 << 14;
			case DOWN:  return 1 << 15;
			case FIRE:  return 1 << 16;
		}
		// Unknown keys give 0 and change nothing.
		return 0;
	}

	public static boolean consumeKey(final int mask) {
		if ((pressed & mask) == 0) return false;
		pressed &= ~mask;
		return true;
	}

	// Held, or pressed this tick: a short tap counts once.
	public static boolean isKeyDown(final int mask) {
		final boolean down = ((held | pressed) & mask) != 0;
		// The press is taken even when the key is still held, so one tap is not seen twice in a
		// tick.
		pressed &= ~mask;
		return down;
	}

	public static boolean anyKeyPressed() {
		final boolean any = pressed != 0;
		// Drops every pending press, not just one.
		pressed = 0;
		return any;
	}

	public static void clearKeys() {
		synchronized (MainCanvas.class) {
			incoming = 0;
			pressed = 0;
			held = 0;
		}
	}

	/* ===== 计费 ===== */
	// True when billing point n is paid (12 = shop at normal price, 11 = equip above one's level,
	// 7 = save from the system page).
	public static boolean isLocked(final int point) {
		return Billing.isPaid(point);
	}

	// The purchase prompt for billing point -id. On a refusal the current screen stays.
	public static void openMenu(final int id, final boolean back) {
		// Callers pass the negated billing point.
		if (Billing.charge(-id)) {
			Painter.showToast("\u8d2d\u4e70\u6210\u529f", 3085102);
			return;
		}
		Painter.showToast("\u8d2d\u4e70\u5931\u8d25", 16711680);
	}

	/* ===== 存档 ===== */
	// The record starts with gold, the three levels and the party size (the slot summary), then
	// HP and MP, the bag, the equipment, the recruits and the volume.
	public static void beginSave() {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		final DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeInt(ItemData.getGold());
			for (int c = 0; c < 3; c++) {
				out.writeInt(ItemData.getLevel(c));
			}
			int partySize = 0;
			// Counts the recruits with ids of 0 or more, so { 1, 2, -1 } gives 2.
			for (int k = 0; k <= ItemData.maxRecruit; k++) {
				if (ItemData.recruitIds[k] >= 0) partySize++;
			}
			out.writeInt(partySize);
			for (int c = 0; c < 3; c++) {
				out.writeInt(ItemData.battleStats[c][2]);
				out.writeInt(ItemData.battleStats[c][3]);
			}
			// 36 rows of 15 shorts each, then 2 rows per character.
			writeRows(out, ItemData.itemRows);
			for (int c = 0; c < 3; c++) {
				writeRows(out, ItemData.equipTable[c]);
			}
			for (int k = 0; k <= ItemData.maxRecruit; k++) {
				out.writeInt(ItemData.recruitIds[k]);
			}
			out.writeInt(Resources.volume);
		} catch (IOException e) {
			// A byte array stream does not fail.
		}
		// saveRecord writes whatever the last beginSave built, so beginSave must run first.
		saveData = bytes.toByteArray();
	}

	private static void writeRows(final DataOutputStream out, final short[][] rows) throws IOException {
		for (int k = 0; k < rows.length; k++) {
			for (int i = 0; i < rows[k].length; i++) {
				out.writeShort(rows[k][i]);
			}
		}
	}

	public static boolean saveRecord(final String name) {
		try {
			final RecordStore store = RecordStore.openRecordStore(name, true);
			// A new store's first record gets id 1, which later saves overwrite.
			if (store.getNumRecords() == 0) {
				store.addRecord(saveData, 0, saveData.length);
			} else {
				store.setRecord(1, saveData, 0, saveData.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			// On failure the slot summaries are not reloaded.
			return false;
		}
		// Reloaded so the slot summaries show the save just written.
		loadSupportRecord();
		return true;
	}

	// saveSlots[k] holds the first five ints of record store sup_l(k+1), or five -1.
	public static void loadSupportRecord() {
		for (int k = 0; k < 2; k++) {
			for (int i = 0; i < 5; i++) {
				saveSlots[k][i] = -1;
			}
			try {
				final RecordStore store = RecordStore.openRecordStore("sup_l" + (k + 1), false);
				final DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				// The record's bytes are already in the array, so the store can close before
				// reading.
				store.closeRecordStore();
				for (int i = 0; i < 5; i++) {
					saveSlots[k][i] = in.readInt();
				}
			} catch (Exception e) {
				// No such record: the slot stays empty.
			}
		}
	}
}
