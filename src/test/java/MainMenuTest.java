/*
 * Checks the main menu by pressing keys through MenuTestBase and reading MenuScreen's private
 * cursors by reflection: soft-left opens it as screen 11, its cursor wraps over five rows,
 * soft-right goes back to screen 0, and a status page cycles its member cursor.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest extends MenuTestBase {

	@Test
	public void mainMenuOpensWrapsAndCloses() throws Exception {
		press(SOFT_LEFT);
		assertEquals(11, MainCanvas.screenId);
		assertEquals(0, MenuScreen.viewMode);
		press(UP);
		assertEquals(4, menu("cursor"));
		press(DOWN);
		assertEquals(0, menu("cursor"));
		press(SOFT_RIGHT);
		assertEquals(0, MainCanvas.screenId);
		press(SOFT_LEFT);
		assertEquals(11, MainCanvas.screenId);
	}

	@Test
	public void statusPageCyclesThroughTheParty() throws Exception {
		openRow(0);
		assertEquals(1, MenuScreen.viewMode);
		assertEquals(0, menu("itemCursor"));
		// Two rights reach member 2, a third wraps to 0 and a left wraps back to 2, so the cursor
		// spans three members.
		press(RIGHT, RIGHT);
		assertEquals(2, menu("itemCursor"));
		press(RIGHT);
		assertEquals(0, menu("itemCursor"));
		press(LEFT);
		assertEquals(2, menu("itemCursor"));
		press(SOFT_RIGHT);
		assertEquals(0, MenuScreen.viewMode);
	}

	// Digits stand for the arrows and FIRE, as the masks say: 8 moves down, 5 confirms.
	@Test
	public void digitKeysActAsArrows() throws Exception {
		press(SOFT_LEFT, '8', '8', '5');
		assertEquals(2, menu("cursor"));
		assertEquals(1, MenuScreen.viewMode);
	}
}
