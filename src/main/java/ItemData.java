public final class ItemData {

	/* ===== 队伍 ===== */
	public static int[] recruitIds;
	public static int maxRecruit;          // last index of recruitIds to scan
	public static int[][] battleStats;     // per character: level, exp, HP now, MP now
	public static short[][] statVals;      // per character: totals by stat code
	public static final int[] nameTextIds = { 9, 10, 11 }; // text id of each name

	/* ===== 属性 ===== */
	// Stat codes: 0 攻击, 1 防御, 2 生命, 3 法力, 4 暴击%, 5 速度, 6 闪避%, 7 幸运, 8 命中%, 9 格挡%,
	// 10 restore HP %, 11 restore MP %, 12 revive. statTextIds holds the text id of each.
	public static final int[] statTextIds = { 23, 24, 20, 21, 26, 27, 25, 28, 29, 30, 31, 34, 59 };
	// The stats compared for weapons (0) and armour (1).
	public static final byte[][] statKeys = { { 0, 4, 5, 8 }, { 1, 2, 6, 9 } };
	public static final int typeCount = 4;
	/**
	 * Starting stats per character by stat code; the restore and revive codes stay 0.
	 */
	private static final short[][] baseVals = {
		{ 30, 20, 320, 60, 5, 12, 5, 8, 90, 5, 0, 0, 0 },
		{ 22, 14, 240, 150, 3, 15, 10, 10, 95, 3, 0, 0, 0 },
		{ 38, 28, 400, 40, 8, 9, 3, 6, 85, 10, 0, 0, 0 }
	};

	/* ===== 物品 ===== */
	// Item id / 100 is the category (0 weapon, 1 armour, 2 consumable), id % 100 the index.
	public static final String[][] itemNames = {
		{
			"\u94c1\u5251", "\u9752\u94a2\u5251", "\u5bd2\u971c\u5251", "\u8d64\u708e\u5251", "\u8f69\u8f95\u5251", // swords
			"\u6728\u6756", "\u7075\u6728\u6756", "\u7384\u51b0\u6756", "\u7d2b\u7535\u6756", "\u5929\u673a\u6756", // staves
			"\u94c1\u65a7", "\u5f00\u5c71\u65a7", "\u7834\u519b\u65a7", "\u9738\u738b\u65a7", "\u76d8\u53e4\u65a7" // axes
		},
		{ "\u5e03\u8863", "\u76ae\u7532", "\u9501\u5b50\u7532", "\u7cbe\u94a2\u7532", "\u9f99\u9cde\u7532" }, // armour
		{ "\u5c0f\u8fd8\u4e39", "\u5927\u8fd8\u4e39", "\u5c0f\u7075\u4e39", "\u5927\u7075\u4e39", "\u590d\u6d3b\u4e39" } // consumables
	};
	// {owner (-1 any), level, icon, stat (consumables: effect), value, bonus state, bonus
	// code/value pairs...}. Bonus state: the last digit is the bonus count; 1..9 is not yet
	// identified, 10 and up identified.
	public static final short[][][] itemDefs = {
		{
			// Weapons: five per character, ids c * 5 + k, one for each ten levels.
			{ 0, 1, 1, 0, 12, 0 },
			{ 0, 10, 2, 0, 25, 11, 4, 3 },
			{ 0, 20, 3, 0, 40, 2, 4, 5, 8, 4 },
			{ 0, 30, 4, 0, 58, 12, 4, 8, 8, 6 },
			{ 0, 40, 5, 0, 80, 3, 4, 10, 5, 6, 8, 8 },
			{ 1, 1, 7, 0, 9, 0 },
			{ 1, 10, 8, 0, 20, 11, 5, 3 },
			{ 1, 20, 9, 0, 32, 2, 5, 5, 4, 3 },
			{ 1, 30, 10, 0, 46, 12, 5, 8, 4, 5 },
			{ 1, 40, 11, 0, 64, 3, 5, 10, 4, 6, 8, 8 },
			{ 2, 1, 13, 0, 15, 0 },
			{ 2, 10, 14, 0, 30, 11, 8, 3 },
			{ 2, 20, 15, 0, 48, 2, 8, 5, 4, 4 },
			{ 2, 30, 16, 0, 68, 12, 8, 8, 4, 6 },
			{ 2, 40, 17, 0, 92, 3, 8, 10, 4, 6, 5, 8 }
		},
		{
			{ -1, 1, 19, 1, 8, 0 },
			{ -1, 10, 20, 1, 16, 11, 2, 40 },
			{ -1, 20, 21, 1, 26, 2, 2, 80, 6, 3 },
			{ -1, 30, 22, 1, 38, 12, 2, 120, 9, 4 },
			{ -1, 40, 23, 1, 52, 3, 2, 160, 6, 5, 9, 6 }
		},
		{
			{ -1, 1, 24, 10, 30, 0 },
			{ -1, 5, 25, 10, 60, 0 },
			{ -1, 1, 26, 11, 30, 0 },
			{ -1, 5, 27, 11, 60, 0 },
			{ -1, 10, 28, 12, 100, 0 }
		}
	};

	/* ===== 背包 ===== */
	// Rows 0..4 hold consumables 200..204 as {id, owner, level, icon, effect, value, count};
	// rows 5..35 equipment as {id, definition...}, all -1 when empty.
	public static short[][] itemRows;
	public static short[][][] equipTable;  // per character: weapon and armour, in row form
	private static int gold;

	/* ===== 商店 ===== */
	// {id, price}; row k < 5 sells bag row k's consumable.
	public static final short[][] storeRows = {
		{ 200, 50 }, { 201, 120 }, { 202, 60 }, { 203, 150 }, { 204, 300 },
		{ 0, 100 }, { 5, 100 }, { 10, 100 }, { 100, 80 }, { 101, 300 }
	};
	public static final int storeCount = 10;
	// The lucky boxes: {name text id, price, owner (-1 for armour), icon}.
	public static final short[][] boxRows = {
		{ 45, 500, 0, 1 }, { 46, 500, 1, 7 }, { 47, 500, 2, 13 }, { 48, 500, -1, 19 }
	};
	public static final int boxCount = 4;

	/* ===== 新游戏 ===== */
	public static void init() {
		recruitIds = new int[] { 0, 1, 2 };
		maxRecruit = 2;
		// Level, exp, HP now, MP now: character 1 starts at 0 HP, and character 0 at 200 of its
		// 320.
		battleStats = new int[][] { { 12, 0, 200, 20 }, { 8, 0, 0, 150 }, { 15, 0, 400, 40 } };
		statVals = new short[3][13];
		gold = 3000;
		itemRows = new short[36][];
		for (int k = 0; k < 36; k++) {
			// A consumable definition has six values, so row[6] starts at 0, its bonus state, and
			// serves as the held count.
			itemRows[k] = newRow((k < 5) ? 200 + k : -1);
		}
		final int[] held = { 5, 2, 5, 2, 1 };
		for (int k = 0; k < 5; k++) {
			// Counts become 5, 2, 5, 2 and 1.
			buyItem(200 + k, held[k], false);
		}
		final int[] bag = { 1, 7, 101, 102 };
		for (int k = 0; k < bag.length; k++) {
			// With the bag empty, ids 1, 7, 101 and 102 land in rows 5..8 in that order.
			buyItem(bag[k], 1, false);
		}
		equipTable = new short[3][][];
		for (int c = 0; c < 3; c++) {
			// Character c wears weapon c * 5, its level 1 weapon; characters 0 and 1 wear armour
			// 100, character 2 an empty slot.
			equipTable[c] = new short[][] { newRow(c * 5), newRow((c < 2) ? 100 : -1) };
			// statVals starts at zero, so each character needs this before anything reads its
			// stats.
			refreshEquip(c);
		}
	}

	/**
	 * A row is 15 shorts: the id, then the definition from index 1 (the longest has 12 values);
	 * the rest stay -1. Id -1 gives an all -1 empty row.
	 */
	private static short[] newRow(final int id) {
		final short[] row = new short[15];
		for (int i = 0; i < row.length; i++) {
			row[i] = -1;
		}
		if (id > -1) {
			// Id 102, for example, is armour index 2.
			final short[] def = itemDefs[id / 100][id % 100];
			row[0] = (short) id;
			System.arraycopy(def, 0, row, 1, def.length);
		}
		return row;
	}

	/* ===== 角色 ===== */
	public static int getLevel(final int c) {
		return battleStats[c][0];
	}

	// Base values plus both equipped items' main stat and bonus pairs.
	public static void refreshEquip(final int c) {
		System.arraycopy(baseVals[c], 0, statVals[c], 0, statVals[c].length);
		for (int slot = 0; slot < 2; slot++) {
			final short[] item = equipTable[c][slot];
			// An empty slot has -1 in row[0] and adds nothing.
			if (item[0] > -1) {
				// item[4] is the main stat code and item[5] its value: weapon 1 adds 25 to attack
				// (stat 0).
				statVals[c][item[4]] += item[5];
				// Only the last digit counts, so unidentified bonuses apply too: states 2 and 12
				// both add two pairs.
				for (int k = 0; k < (item[6] % 10); k++) {
					// Pair k sits at 7 + 2k and 8 + 2k: weapon 1's state 11 adds item[7] = 4
					// (crit) by item[8] = 3.
					statVals[c][item[7 + (k << 1)]] += item[8 + (k << 1)];
				}
			}
		}
	}

	// Swaps the bag row with the character's slot for that item.
	public static void equip(final int c, final int row) {
		// The row must hold equipment: id / 100 gives slot 0 for weapons, 1 for armour.
		final int slot = itemRows[row][0] / 100;
		final short[] worn = equipTable[c][slot];
		equipTable[c][slot] = itemRows[row];
		// The worn row, possibly an all -1 empty one, takes the bag row's place.
		itemRows[row] = worn;
		refreshEquip(c);
	}

	public static void applyItem(final int c, final int row) {
		final short[] item = itemRows[row];
		// Revive sets HP to the maximum: 240 for character 1.
		if (item[4] == 12) {
			battleStats[c][2] = statVals[c][2];
		} else {
			// Effect 10 restores HP (stat 2), 11 MP (stat 3), by value % of the maximum.
			final int stat = item[4] - 8;
			// For example 30 % of 320 is 96: HP 200 becomes 296, and a second use is capped at
			// 320.
			battleStats[c][stat] = Math.min(statVals[c][stat],
				battleStats[c][stat] + statVals[c][stat] * item[5] / 100);
		}
		// One item is used per call.
		useEntry(row, 1);
	}

	/* ===== 背包 ===== */
	// n fewer of a consumable, or the equipment row emptied.
	public static void useEntry(final int row, final int n) {
		if (row < 5) {
			// Consumable rows never move; only their count drops.
			itemRows[row][6] -= n;
			return;
		}
		// n is not read here: an equipment row always holds one item.
		itemRows[row] = newRow(-1);
	}

	// Tidies the bag: equipment rows move up over empty ones, in their order.
	public static void tidyBag() {
		// to is the next row to fill; rows are swapped, not copied, so every row object stays in
		// the bag.
		int to = 5;
		for (int k = 5; k < 36; k++) {
			if (itemRows[k][0] > -1) {
				final short[] row = itemRows[k];
				// Empty rows 5, 7 and full rows 6 (id 7), 8 (id 102) become 7, 102, empty, empty.
				itemRows[k] = itemRows[to];
				itemRows[to++] = row;
			}
		}
	}

	public static boolean isBagFull(final int n) {
		int free = 0;
		for (int k = 5; k < 36; k++) {
			if (itemRows[k][0] == -1) free++;
		}
		// True when fewer than n equipment rows are free; consumable rows are not counted.
		return free < n;
	}

	// Puts n of the item in the bag and returns the row it went to. Tidy first puts equipment
	// right after the bag's last item.
	public static int buyItem(final int id, final int n, final boolean tidy) {
		if (id / 100 == 2) {
			// Consumables stack in their fixed row id % 100 and take no free row.
			itemRows[id % 100][6] += n;
			return id % 100;
		}
		if (tidy) tidyBag();
		int row = -1;
		for (int k = 0; k < n; k++) {
			// Each copy takes the first empty row from 5; after a tidy that is right after the
			// last held item.
			row = 5;
			while (itemRows[row][0] > -1) row++;
			itemRows[row] = newRow(id);
		}
		// The last row filled, or -1 when n is 0.
		return row;
	}

	/* ===== 金币 ===== */
	public static int getGold() {
		return gold;
	}

	public static void addGold(final int n) {
		// A negative n spends gold.
		gold += n;
	}
}
