import static org.junit.Assert.assertEquals;

import org.junit.Test;

// Start data: 凌云 (level 12) wears weapon 0, the bag holds weapon 1 (row 5), 青霞's unidentified
// weapon 7 (row 6), armour 101 of level 10 (row 7) and unidentified armour 102 (row 8).
public class EquipTest extends MenuTestBase {

	@Test
	public void gridSwapsTheWeaponAndTheStatsFollow() throws Exception {
		openRow(1);
		press(FIRE);
		assertEquals(2, MenuScreen.viewMode);
		press(FIRE);
		assertEquals(1, ItemData.equipTable[0][0][0]);
		assertEquals(0, ItemData.itemRows[5][0]);
		// Base 30 attack and 5 crit, plus weapon 1's 25 attack and its +3 crit bonus.
		assertEquals(55, ItemData.statVals[0][0]);
		assertEquals(8, ItemData.statVals[0][4]);
	}

	@Test
	public void itemAboveTheLevelIsRefusedUnlessPointElevenIsPaid() throws Exception {
		openRow(1);
		press(RIGHT, DOWN, FIRE, FIRE);
		// 青霞 is level 8 and armour 101 needs level 10.
		assertEquals("\u7b49\u7ea7\u4e0d\u8db3", toast());
		assertEquals(100, ItemData.equipTable[1][1][0]);
		Billing.setPaid(11, true);
		press(FIRE);
		assertEquals(101, ItemData.equipTable[1][1][0]);
		// Base 14 defence and 240 HP; armour 101 gives 16 defence and +40 HP.
		assertEquals(30, ItemData.statVals[1][1]);
		assertEquals(280, ItemData.statVals[1][2]);
	}

	@Test
	public void identifyInTheGridCostsLevelTimesTwenty() throws Exception {
		ItemData.addGold(-2700);
		openRow(1);
		press(RIGHT, FIRE, FIRE, FIRE);
		assertEquals("\u91d1\u5e01\u4e0d\u8db3", toast());
		// The refused identify leaves row 6 at state 2.
		assertEquals(2, ItemData.itemRows[6][6]);
		ItemData.addGold(100);
		press(FIRE, FIRE);
		// 300 + 100 is exactly weapon 7's 20 × 20 = 400.
		assertEquals(0, ItemData.getGold());
		assertEquals(12, ItemData.itemRows[6][6]);
	}

	@Test
	public void slotWithNothingThatFitsStaysOnTheSlot() throws Exception {
		openRow(1);
		press(LEFT, FIRE);
		assertEquals("\u65e0\u53ef\u7528\u88c5\u5907", toast());
		// viewMode stays 1, the slot list.
		assertEquals(1, MenuScreen.viewMode);
	}

	@Test
	public void refreshEquipAddsBothItemsAndTheirBonuses() {
		ItemData.equipTable[2][1] = ItemData.itemRows[8];
		// 12 marks the armour identified with two pairs; unidentified pairs would add the same.
		ItemData.equipTable[2][1][6] = 12;
		ItemData.refreshEquip(2);
		// Base 28 defence and 400 HP; armour 102 gives 26 defence, +80 HP and +3 dodge.
		assertEquals(54, ItemData.statVals[2][1]);
		assertEquals(480, ItemData.statVals[2][2]);
		assertEquals(6, ItemData.statVals[2][6]);
		// Character 2 wears weapon 10: base attack 38 plus its 15.
		assertEquals(38 + 15, ItemData.statVals[2][0]);
	}
}
