/*
 * Tests the system page (save, volume, help, quit) and the save point on key 3, driving keys
 * through MenuTestBase. The save test reads the record in store sup_l1 with DataInputStream, so
 * its skips follow the record's layout: eleven ints, 36 × 15 bag shorts, 6 × 15 equipment shorts,
 * then four ints ending with the volume. newMidlet is overridden so destroyApp also sets
 * destroyed, which lets the quit test see the game end.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

// The system page (系统: 保存, 音量, 帮助, 退出) and the save point (key 3 on the field).
public class SystemTest extends MenuTestBase {

	/**
	 * An instance field, so each test method starts with it false.
	 */
	private boolean destroyed = false;

	protected GameMidlet newMidlet() {
		return new GameMidlet() {
			public void destroyApp(final boolean unconditional) {
				super.destroyApp(unconditional);
				destroyed = true;
			}
		};
	}

	@Test
	public void savePointWritesTheGameIntoSlotOne() throws Exception {
		Resources.volume = 5;
		press('3');
		// The save point shows hint 35 before confirming, 37 after FIRE saves, and 36 on a later
		// visit.
		assertEquals(35, menu("hintId"));
		press(FIRE);
		assertEquals(37, menu("hintId"));
		final RecordStore store = RecordStore.openRecordStore("sup_l1", false);
		final DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		store.closeRecordStore();
		// Gold, the three levels, the party size; HP and MP of each.
		final int[] head = { 3000, 12, 8, 15, 3, 200, 20, 0, 150, 400, 40 };
		for (int k = 0; k < head.length; k++) {
			assertEquals(head[k], in.readInt());
		}
		// The bag, 36 rows of 15: row 5 starts with weapon 1.
		in.skipBytes(5 * 15 * 2);
		assertEquals(1, in.readShort());
		// 5 × 15 + 1 + (31 × 15 − 1) = 540 shorts, the whole bag, so the next short is the first
		// equipment entry.
		in.skipBytes((31 * 15 - 1) * 2);
		// Each member's weapon and armour, then the recruits and the volume.
		assertEquals(0, in.readShort());
		// 1 + (6 × 15 − 1) = 90 equipment shorts, then the next int is read.
		in.skipBytes((6 * 15 - 1) * 2);
		assertEquals(0, in.readInt());
		// Two ints are passed before the volume, which reads back as the 5 set above.
		in.skipBytes(2 * 4);
		assertEquals(5, in.readInt());
		// The save also updates saveSlots[0], whose first entry matches the saved 3000 gold.
		assertEquals(3000, MainCanvas.saveSlots[0][0]);
		press(SOFT_LEFT);
		assertEquals(0, MainCanvas.screenId);
		press('3');
		assertEquals(36, menu("hintId"));
	}

	@Test
	public void backBeforeConfirmingLeavesWithoutSaving() throws Exception {
		press('3', SOFT_RIGHT);
		assertEquals(0, MainCanvas.screenId);
		// -1 in saveSlots[0][4] means nothing was saved; a save sets it to 3.
		assertEquals(-1, MainCanvas.saveSlots[0][4]);
	}

	@Test
	public void saveFromTheSystemPageNeedsPointSeven() throws Exception {
		openRow(4);
		press(FIRE);
		// Point 7 unpaid: the save is refused with a toast, and the page stays in view mode 1.
		assertEquals("\u8d2d\u4e70\u5931\u8d25", toast());
		assertEquals(1, MenuScreen.viewMode);
		assertEquals(-1, MainCanvas.saveSlots[0][4]);
		Billing.setPaid(7, true);
		press(FIRE, FIRE);
		assertEquals(37, menu("hintId"));
		assertEquals(3, MainCanvas.saveSlots[0][4]);
		press(FIRE);
		assertEquals(1, MenuScreen.viewMode);
	}

	@Test
	public void volumeMovesFromZeroToEight() throws Exception {
		Resources.volume = 4;
		openRow(4);
		// From 4, five rights would reach 9 but stop at 8; nine lefts stop at 0.
		press(DOWN, FIRE, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT);
		assertEquals(8, Resources.volume);
		press(LEFT, LEFT, LEFT, LEFT, LEFT, LEFT, LEFT, LEFT, LEFT);
		assertEquals(0, Resources.volume);
		press(FIRE);
		assertEquals(1, MenuScreen.viewMode);
	}

	@Test
	public void helpScrollsALineAtATimeBetweenItsScreens() throws Exception {
		openRow(4);
		press(DOWN, DOWN, FIRE);
		for (int k = 0; k < HelpText.lines.length; k++) {
			press(DOWN);
		}
		// However many downs are pressed, pageIndex stops at length − 6; one up gives length − 7,
		// and enough ups stop it at 0.
		assertEquals(HelpText.lines.length - 6, menu("pageIndex"));
		press(UP);
		assertEquals(HelpText.lines.length - 7, menu("pageIndex"));
		for (int k = 0; k < HelpText.lines.length; k++) {
			press(UP);
		}
		assertEquals(0, menu("pageIndex"));
		press(SOFT_RIGHT);
		assertEquals(1, MenuScreen.viewMode);
	}

	@Test
	public void quitAsksThenEndsTheGame() throws Exception {
		openRow(4);
		// UP wraps from the first entry to the last, quit; soft-right cancels the question without
		// ending the game.
		press(UP, FIRE, SOFT_RIGHT);
		assertEquals(1, MenuScreen.viewMode);
		assertFalse(destroyed);
		// FIRE, FIRE confirms, and the game ends through destroyApp.
		press(FIRE, FIRE);
		assertTrue(destroyed);
	}
}
