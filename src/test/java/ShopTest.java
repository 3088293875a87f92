/*
 * Tests the shop that key 1 opens on the field by pressing keys and checking gold, the bag rows in
 * ItemData.itemRows and MenuScreen's private dialog fields. Buying and selling go through a count
 * dialog whose cap is dialogMax, and the confirmed count sets the change in gold and in the row's
 * count. The lucky box puts an item in the bag whose group follows the leader's level. Each test
 * starts from MenuTestBase's fresh game with every billing point unpaid.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The shop at a shop keeper (key 1 on the field): 购买, 特惠, 出售, 离开. Billing point 12 is
// unpaid, so prices are doubled; the party starts with 3000 gold.
public class ShopTest extends MenuTestBase {

	@Test
	public void shopHasFourTabsAndLeaveReturnsToTheField() throws Exception {
		press('1');
		assertEquals(4, menu("itemCount"));
		assertEquals(2, menu("priceFactor"));
		press(DOWN, DOWN, DOWN, FIRE);
		assertEquals(0, MainCanvas.screenId);
	}

	@Test
	public void buyTakesCountTimesPrice() throws Exception {
		press('1', FIRE, FIRE);
		assertEquals(9, menu("dialogMax"));
		// Two rights raise the count from 1 to 3, so gold drops by 3 × 100, and row 0's count in
		// column 6 goes from 5 to 8. The sell test shows it starts at 5.
		press(RIGHT, RIGHT, FIRE);
		assertEquals(3000 - 3 * 100, ItemData.getGold());
		assertEquals(8, ItemData.itemRows[0][6]);
		// Five rights and FIRE then open a second item's dialog capped at 1; buying it costs 200
		// and puts group 0 in row 9.
		press(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, FIRE);
		assertEquals(1, menu("dialogMax"));
		press(FIRE);
		assertEquals(3000 - 300 - 200, ItemData.getGold());
		assertEquals(0, ItemData.itemRows[9][0]);
	}

	@Test
	public void goldIsCheckedBeforeTheBag() throws Exception {
		// Fills the bag straight through ItemData, so the purchase below meets a full bag first
		// with 3000 gold and then with 100.
		while (!ItemData.isBagFull(1)) {
			ItemData.buyItem(0, 1, false);
		}
		press('1', FIRE, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, FIRE, FIRE);
		assertEquals("\u80cc\u5305\u7a7a\u95f4\u4e0d\u8db3", toast());
		assertEquals(3000, ItemData.getGold());
		ItemData.addGold(-2900);
		press(FIRE, FIRE);
		// With the bag still full, 100 gold brings a different toast from the first one, so a
		// short purse is reported ahead of a full bag, and gold stays untouched both times.
		assertEquals("\u91d1\u5e01\u4e0d\u8db3", toast());
		assertEquals(100, ItemData.getGold());
	}

	@Test
	public void luckyBoxGivesTheLeadersLevelGroupAndShowsIt() throws Exception {
		// The second tab sells the box for 1000, twice its base price here, leaving 2000.
		press('1', DOWN, FIRE, FIRE, FIRE);
		assertEquals(2000, ItemData.getGold());
		// lastResult is the bag row the box filled; soft-left resets it to -1 and goes back to
		// view mode 1.
		final int row = menu("lastResult");
		// Leader level 12: group 1, plus or minus one.
		assertTrue(ItemData.itemRows[row][0] >= 0 && ItemData.itemRows[row][0] <= 2);
		press(SOFT_LEFT);
		assertEquals(-1, menu("lastResult"));
		assertEquals(1, MenuScreen.viewMode);
	}

	@Test
	public void luckyBoxGroupIsKeptFromZeroToFour() throws Exception {
		ItemData.addGold(100000);
		press('1', DOWN, FIRE, RIGHT, RIGHT, RIGHT);
		final int[] levels = { 45, 1 };
		for (int k = 0; k < levels.length; k++) {
			// The leader's level is set straight in ItemData between rounds of twelve boxes.
			ItemData.battleStats[0][0] = levels[k];
			for (int n = 0; n < 12; n++) {
				press(FIRE, FIRE);
				final int row = menu("lastResult");
				final int group = ItemData.itemRows[row][0] - 100;
				// Box items here are numbered from 100. Level 45 may only give groups 3 and 4, and
				// level 1 only 0 and 1, the two ends where the spread is held.
				assertTrue(k == 0 ? group >= 3 && group <= 4 : group >= 0 && group <= 1);
				// Using up each won item keeps the bag from filling over the 24 purchases.
				ItemData.useEntry(row, 1);
				press(FIRE);
			}
		}
	}

	@Test
	public void sellGivesLevelTimesTenEach() throws Exception {
		press('1', DOWN, DOWN, FIRE, FIRE);
		assertEquals(5, menu("dialogMax"));
		// Row 0 holds 5, hence the cap of 5; one right sells 2 at 10 gold each.
		press(RIGHT, FIRE);
		assertEquals(3000 + 2 * 10, ItemData.getGold());
		assertEquals(3, ItemData.itemRows[0][6]);
		// Selling the single item in row 5 brings 100 and empties the row, marked -1.
		press(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, FIRE, FIRE);
		assertEquals(3000 + 20 + 100, ItemData.getGold());
		assertEquals(-1, ItemData.itemRows[5][0]);
	}

	@Test
	public void shopFromTheMenuNeedsPointTwelve() throws Exception {
		openRow(3);
		// With point 12 unpaid the menu shows a toast, stays on screen 11 and keeps its cursor on
		// row 3.
		assertEquals("\u8d2d\u4e70\u5931\u8d25", toast());
		assertEquals(11, MainCanvas.screenId);
		assertEquals(3, menu("cursor"));
		Billing.setPaid(12, true);
		press(FIRE);
		// Once point 12 is paid the shop opens with price factor 1 instead of 2.
		assertEquals(1, menu("priceFactor"));
		assertEquals(4, menu("itemCount"));
	}
}
