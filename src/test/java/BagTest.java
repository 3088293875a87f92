/*
 * Drives the menu's bag page and the battle item page with key presses, starting from the data
 * that ItemData.init sets up. Each test checks what follows in HP, held counts, gold, equipment,
 * the screen shown and toast texts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Start data: bag rows 0..4 hold 5, 2, 5, 2 and 1 of the consumables (row 0 restores 30 % HP,
// row 4 revives); 凌云 has 200 of 320 HP, 青霞 has fallen.
public class BagTest extends MenuTestBase {

	@Test
	public void potionRaisesHpNeverPastTheMaximum() throws Exception {
		openRow(2);
		press(FIRE, FIRE, FIRE);
		// 200 HP plus 30 % of the 320 maximum (96) gives 296; a second dose would give 392, so it
		// is capped at 320.
		assertEquals(296, ItemData.battleStats[0][2]);
		assertEquals(4, ItemData.itemRows[0][6]);
		press(FIRE, FIRE, FIRE);
		assertEquals(320, ItemData.battleStats[0][2]);
		assertEquals(3, ItemData.itemRows[0][6]);
	}

	@Test
	public void fallenMemberTakesOnlyTheReviveItem() throws Exception {
		openRow(2);
		press(FIRE, FIRE, DOWN, FIRE);
		assertEquals("\u9635\u4ea1\u4eba\u7269\u65e0\u6cd5\u4f7f\u7528", toast());
		assertEquals(0, ItemData.battleStats[1][2]);
		assertEquals(5, ItemData.itemRows[0][6]);
		press(RIGHT, RIGHT, RIGHT, RIGHT, FIRE, FIRE, DOWN, FIRE);
		// Revive (effect 12) sets HP to the full maximum of 240, and the one held is used up.
		assertEquals(240, ItemData.battleStats[1][2]);
		assertEquals(0, ItemData.itemRows[4][6]);
	}

	@Test
	public void potionNoneAreHeldOfAsksToBuy() throws Exception {
		ItemData.itemRows[3][6] = 0;
		openRow(2);
		press(RIGHT, RIGHT, RIGHT, FIRE);
		assertEquals("\u8bf7\u5148\u8d2d\u4e70", toast());
		// With none held, the page asks the player to buy instead of opening the target choice.
		assertFalse((Boolean) field("selectOpen"));
	}

	@Test
	public void equipFromTheBagOffersOnlyTheOwner() throws Exception {
		openRow(2);
		press(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, FIRE, FIRE);
		// Weapon 1 belongs to character 0 alone, so only one target is offered.
		assertEquals(1, menu("selectCount"));
		press(FIRE);
		assertEquals(1, ItemData.equipTable[0][0][0]);
		// The swap puts the worn weapon 0 into the bag row.
		assertEquals(0, ItemData.itemRows[5][0]);
		assertEquals(55, ItemData.statVals[0][0]);
	}

	@Test
	public void ownerOutsideThePartyIsRefused() throws Exception {
		// Character 0, the weapon's owner, is no longer in the party.
		ItemData.recruitIds = new int[] { 1, 2, -1 };
		openRow(2);
		press(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, FIRE, FIRE);
		assertEquals("\u65e0\u53ef\u88c5\u5907\u5bf9\u8c61", toast());
		assertEquals(0, ItemData.equipTable[0][0][0]);
	}

	@Test
	public void identifyFromTheBagCostsLevelTimesTwenty() throws Exception {
		openRow(2);
		press(DOWN, FIRE, FIRE, FIRE);
		// Row 6 holds weapon 7, which is level 20, so identifying it costs 400; bonus state 2
		// becomes 12.
		assertEquals(3000 - 400, ItemData.getGold());
		assertEquals(12, ItemData.itemRows[6][6]);
	}

	@Test
	public void discardTakesUpToTheHeldCount() throws Exception {
		openRow(2);
		press(FIRE, DOWN, FIRE);
		assertEquals(5, menu("dialogMax"));
		press(LEFT);
		assertEquals(5, menu("dialogCount"));
		press(RIGHT, RIGHT, RIGHT, FIRE);
		// Three of the five are discarded, which leaves two.
		assertEquals(2, ItemData.itemRows[0][6]);
		press(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, FIRE, DOWN, FIRE);
		assertEquals(1, menu("dialogMax"));
		press(FIRE);
		assertEquals(-1, ItemData.itemRows[5][0]);
	}

	@Test
	public void bagTidiesAsItOpens() throws Exception {
		ItemData.useEntry(5, 1);
		ItemData.useEntry(7, 1);
		openRow(2);
		// Rows 5 and 7 are emptied, so the tidy moves weapon 7 from row 6 to row 5 and armour 102
		// from row 8 to row 6.
		assertEquals(7, ItemData.itemRows[5][0]);
		assertEquals(102, ItemData.itemRows[6][0]);
		assertEquals(-1, ItemData.itemRows[7][0]);
	}

	@Test
	public void battleItemPageRecordsTheTargetAndCloses() throws Exception {
		press('2');
		assertEquals(82, ((int[]) field("sceneItems"))[0]);
		press(FIRE, DOWN, DOWN, FIRE);
		assertEquals(2, Battle.targetIndex);
		assertEquals(4, ItemData.itemRows[0][6]);
		assertEquals(0, MainCanvas.screenId);
		press('2', SOFT_RIGHT);
		assertEquals(0, MainCanvas.screenId);
	}

	@Test
	public void battleItemNoneHeldOffersItAtDoublePrice() throws Exception {
		ItemData.itemRows[3][6] = 0;
		press('2', RIGHT, RIGHT, RIGHT, FIRE);
		assertTrue((Boolean) field("popupOpen"));
		// Twice the store's price of 150.
		assertEquals(300, menu("dialogUnitPrice"));
		press(FIRE);
		assertEquals(2700, ItemData.getGold());
		assertEquals(1, ItemData.itemRows[3][6]);
	}
}
