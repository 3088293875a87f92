/*
 * Runs the game's in-menu screen entirely through static state. open saves the current screen,
 * switches the canvas to screen 11 and lets setupScene build one of four page layouts; after that,
 * paint draws and update handles keys each frame. viewMode 0 shows a top-level list, and the
 * chosen entry's text id picks a subpage: status, equipment grid, bag, store, box shop or system.
 * Popup dialogs and option lists take their keys inside paint, so update returns early while
 * either is open. Party, bag and equipment data live in ItemData; gridItems rows point at bag
 * rows, so changes made through them edit the bag. release clears images and party panels and
 * restores the saved screen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen {

	/* ===== 场景标识 ===== */
	public static int returnScreen = -1; // 关闭菜单后恢复的场景
	/**
	 * Chooses the layout in setupScene: 0 is the main list, 1 the shop list, 2 opens straight into
	 * the item grid, and 3 opens straight into the save box of the system page. The bag code also
	 * passes it as pageId to pick between use/equip (0), sell (1) and item use that ends in Battle
	 * (2).
	 */
	private static int page        = -1;   // 当前菜单页
	public static int  viewMode    = -1;   // 0=主菜单 1/2=子页面

	private static int cursor      = 0;    // 主菜单索引
	/**
	 * Reused by every subpage: it is the party member index on the status and equip pages, the
	 * cell index 0..35 in the bag, store and box grids, and the entry index into systemEntries on
	 * the system page.
	 */
	private static int itemCursor  = 0;    // 角色 / 格子索引
	private static int subCursor   = 0;    // 装备栏索引
	private static int gridCursor  = 0;    // 可换装备格子索引

	/* ===== 主菜单 ===== */
	private static int[] sceneItems;
	/**
	 * Always equals sceneItems.length once setupScene has run; paint and the cursor wrap in update
	 * rely on it.
	 */
	private static int itemCount;

	/* ===== 图片 ===== */
	public static Image background;
	public static Image iconSheet;        // 小图标
	/**
	 * Counts 0..15 in update. animTick >> 3 gives 0 for eight frames and then 1 for eight, and
	 * that value is passed as the two-step wobble for cursors and arrows.
	 */
	private static byte  animTick   = 0;

	/* ===== 商店 ===== */
	private static int priceFactor = 1;    // 价格倍数

	/* ===== 可换装备 ===== */
	private static short[][] gridItems = new short[36][15];
	/**
	 * Only rows 0..gridCount-1 of gridItems are live. loadEquipList points them at
	 * ItemData.itemRows rows, whose layout is: [0] item id (id/100 is the table or slot, id%100
	 * the entry), [1] owner, [2] level, [3] icon, [4]/[5] main stat and value, [6] quality digit
	 * plus the identify tens, and bonus stat and value pairs from [7].
	 */
	private static int gridCount = 0;
	/**
	 * Text ids of the six stat labels on the status panel, read in pairs: the even index goes in
	 * the left column and the odd index in the right.
	 */
	private static final int[] labelKeys =
	{ 23, 24, 26, 27, 25, 28 };
	/**
	 * Column in ItemData.statVals for each label in labelKeys, at the same position.
	 */
	private static final byte[] statIndexes =
	{ 0, 1, 4, 5, 6, 7 };
	/**
	 * Number of two-label rows on the status panel. With six keys this is (6+1)/2 = 3.
	 */
	private static final int labelPairs = (labelKeys.length + 1) / 2;
	/**
	 * First grid cell shown in the 36-cell bag and equipment grids. It moves in steps of 6, so 0
	 * shows rows 0..2 and 18 shows rows 3..5.
	 */
	private static int gridScroll = 0;

	/* ===== 系统菜单 ===== */
	private static final int[] systemEntries = { 5, 6, 7, 8 };
	/**
	 * Set by writeRecord and cleared by updateLabel. While true, the save box only waits for a key
	 * to leave and does not save again.
	 */
	private static boolean hintShown = false;
	/**
	 * Text id shown in the save box: 35 or 36 before saving, depending on the slot's field 4, and
	 * 37 or 38 after saving, depending on whether saveRecord returned true.
	 */
	private static int hintId;

	/* ===== 分页 ===== */
	private static short pageIndex = 0;
	/**
	 * pageCount is the number of start offsets for the help text window and pageSize the number of
	 * lines drawn; both are set by initPaging, and pageIndex stays within 0..pageCount-1.
	 */
	private static short pageCount = 0;
	private static short pageSize  = 0;

	/* ===== 数量弹框 ===== */
	private static boolean popupOpen = false;
	/**
	 * 0 is a plain count, 1 a purchase and 2 a sale. It indexes dialogTitles and picks the branch
	 * that runs on confirm.
	 */
	private static byte  dialogKind  = -1;
	/**
	 * Upper bound for dialogCount; the count wraps between 1 and this value, and the arrows are
	 * hidden when it is 1.
	 */
	private static int dialogMax   = 99;
	private static int dialogCount = 1;
	private static int dialogUnitPrice = 1;
	private static int dialogItemId = 1;
	/**
	 * Holds the return value of ItemData.buyItem, which paintBoxes passes to paintBagRow as a bag
	 * row index. Any value other than -1 makes the box page show that row until a key is pressed.
	 */
	private static int lastResult = -1;
	/**
	 * When true, a successful purchase also calls MainCanvas.loadSupportRecord; only handleBoxes
	 * passes true.
	 */
	private static boolean dialogDirect = false;

	/**
	 * Title text ids for the popup, indexed by dialogKind 0..2.
	 */
	private static int[] dialogTitles =
	{ 16, 39, 40 };

	/* ===== 选项列表 ===== */
	private static boolean selectOpen  = false;
	/**
	 * Set while the list shows target characters for using or equipping a bag row, rather than
	 * plain option ids.
	 */
	private static boolean equipMode   = false;
	/**
	 * identifyMode confirms paying to identify a bag row, and gridIdentifyMode does the same for
	 * the equipment grid row; handleSelect checks them in that order before equipMode.
	 */
	private static boolean identifyMode = false;
	private static boolean gridIdentifyMode = false;

	/**
	 * Owner id of the item being targeted. Any value other than -1 means the list has one entry,
	 * so up and down are ignored.
	 */
	private static int fixedOwner = -1;
	/**
	 * Contents depend on the mode: option text ids for a plain list, or character ids for a target
	 * list.
	 */
	private static int[] selectList;
	private static int selectCursor;
	private static int selectCount;

	/* ===== 队伍 ===== */
	private static int[] partyIds = new int[3];
	/**
	 * Number of valid entries in partyIds and partyPanels. release sets it to -1, which stops
	 * every party loop until loadParty runs again.
	 */
	private static int partyCount;
	/**
	 * baseStats and currentStats are 13-slot totals from computeStats, for the item already
	 * equipped and the candidate item. paintStatCompare draws their difference.
	 */
	private static int[] baseStats;
	private static int[] currentStats;

	/**
	 * One panel per party member, created only by loadParty(true); selectMember re-places them to
	 * mark the chosen one.
	 */
	private static PartySlot[] partyPanels = new PartySlot[3];

	/* ===== 打开菜单 ===== */
	public static void open(final int targetId) {
		// Records the current screen before switching, so that release can return to it.
		// setupScene must run after page is set, because its switch reads page.
		returnScreen = MainCanvas.screenId;
		page = targetId;
		MainCanvas.setScreen(11);
		setupScene();
	}

	/* ===== 初始化页面 ===== */
	private static void setupScene() {
		// Resets every cursor, scroll position and overlay flag, and unlocks Painter, so a
		// reopened menu never starts inside a half-finished popup or list.
		animTick = 0;
		selectOpen = false;
		popupOpen = false;
		Painter.locked = false;
		cursor = 0;
		itemCursor = 0;
		subCursor = 0;
		gridCursor = 0;
		gridScroll = 0;
		lastResult = -1;

		// Each page fills sceneItems with text ids that also serve as the entry keys for paint and
		// update. Page 2 starts directly at viewMode 1 and page 3 at viewMode 2. For page 3,
		// itemCursor 0 selects systemEntries entry 5, which is the save box.
		switch (page) {
			case 0:
				sceneItems = new int[]
				{ 0, 14, 2, 3, 4 };
				itemCount = sceneItems.length;
				viewMode = 0;
				iconSheet = Resources.loadImage("/u/p");
				// true creates the party panels drawn by paintPartyBar. Page 2 passes false, which
				// only fills partyIds; openTargetSelect needs those ids for its target list.
				loadParty(true);
				break;

			case 1:
				// priceFactor only changes when hasSlots is true. Otherwise it keeps its previous
				// value, which starts at 1; isLocked(12) picks 1 and anything else picks 2.
				if (MainCanvas.hasSlots) {
					if (MainCanvas.isLocked(12)) {
						priceFactor = 1;
					} else {
						priceFactor = 2;
					}
				}

				sceneItems = new int[]
				{ 39, 44, 40, 41 };
				itemCount = sceneItems.length;
				viewMode = 0;
				iconSheet = Resources.loadImage("/u/p");
				break;

			case 2:
				sceneItems = new int[]
				{ 82 };
				itemCount = sceneItems.length;
				viewMode = 1;
				iconSheet = Resources.loadImage("/u/p");
				loadParty(false);
				break;

			case 3:
				sceneItems = new int[]
				{ 4 };
				itemCount = sceneItems.length;
				viewMode = 2;
				updateLabel();
				break;
		}
	}

	/* ===== 退出菜单 ===== */
	private static void release() {
		// setupScene reloads iconSheet for pages 0 to 2 on every open, so nothing depends on these
		// images surviving a close.
		background = null;
		iconSheet = null;
		for (int k = 0; k < partyCount; k++) {
			partyPanels[k] = null;
		}
		// -1 marks the party as unloaded. Loops over partyCount then run zero times until
		// loadParty.
		partyCount = -1;
		// Restores whatever screen open found active.
		MainCanvas.setScreen(returnScreen);
	}

	/* ===== 绘制 ===== */
	public static void paint(final Graphics g) {
		// For any return screen other than 8, the world view, background and bottom panel are
		// drawn first, and the menu is painted over them.
		switch (returnScreen) {
			case 8:
				break;
			default:
				Viewport.drawViewport(g, Viewport.getOriginX(), Viewport.getOriginY());
				Painter.drawBackground(g);
				Painter.drawPanel(g, 0, 136);
				break;
		}

		// The top-level list returns straight after drawing, so it gets no header, select list,
		// popup or footer.
		if (viewMode == 0) {
			switch (page) {
				case 0:
					// The highlight image follows the cursor: its y is 240 minus (itemCount -
					// cursor) rows. With five items and cursor 1, it sits 4 cellHeights above 240.
					Painter.drawImage(g, Resources.panelImage, 0,
						24 + Resources.cellWidth,
						240 - (itemCount - cursor) * Resources.cellHeight, 40);

					for (int i = 0; i < itemCount; i++) {
						Painter.drawImage(g, Resources.rowImage, 0,
							(cursor == i) ? 20 : 0,
							240 - (itemCount - i) * Resources.cellHeight, 0);
						// The selected row's text moves 20 px right, matching the 20 px offset of
						// its row image; the entry with id 3 always gets its own color.
						Painter.drawString(g, Resources.texts[sceneItems[i]],
							((cursor == i) ? (((Resources.cellWidth) >> 1) + 20) : ((Resources.cellWidth) >> 1)) + 1,
							240 - (itemCount - i) * Resources.cellHeight + ((Resources.cellHeight) >> 1) + 1,
							(sceneItems[i] == 3) ? 16711680 : 3085102, 3);
					}
					break;

				case 1:
					// The shop list is centred on y 120. Four items make a 96 px column starting
					// at 120 - 48 = 72, and the backing box starts 10 px higher.
					Painter.fillRect(g, 120, 120 - ((itemCount * 24) >> 1) - 10,
						80, itemCount * 24 + 16, 2);
					for (int i = 0; i < itemCount; i++) {
						paintTab(g,
							134,
							120 - ((itemCount * 24) >> 1) + i * 24,
							52, sceneItems[i], i == cursor);
					}
					break;
			}
			return;
		}

		// 子页面
		Painter.drawHeader(g);
		paintHeader(g, sceneItems[cursor]);

		switch (sceneItems[cursor]) {
			case 0:    paintStatusPage(g); break;
			case 2:
			case 82:   paintItemPage(g); break;
			case 4:    paintSystem(g); break;
			case 14:   paintEquip(g); break;
			case 39:   paintStore(g); break;
			case 40:   paintBag(g); break;
			case 44:   paintBoxes(g); break;
		}

		paintSelect(g);
		paintPopup(g);
		Painter.drawFooter(g);
	}

	/* ===== 逻辑 ===== */
	public static void update() {
		// Painter.locked freezes the whole menu, including the animation counter.
		if (Painter.locked) return;

		// Wraps after 15, so the value cycles through 16 frames.
		if (++animTick > 15) {
			animTick = 0;
		}

		// 弹框和列表的按键在绘制时处理
		if (selectOpen) return;
		if (popupOpen)  return;

		if (viewMode == 0) {
			if (MainCanvas.consumeKey(262144)) {
				release();
				return;
			}
			// The cursor wraps at both ends: moving up from 0 with five items lands on 4.
			if (MainCanvas.consumeKey(16388)) {
				cursor--;
				if (cursor < 0) { cursor = itemCount - 1; }
			} else if (MainCanvas.consumeKey(33024)) {
				cursor++;
				if (cursor > itemCount - 1) { cursor = 0; }
			} else if (MainCanvas.consumeKey(196640)) {
				// Entries 0 and 14 re-place the panels with member 0 marked, and entry 2 tidies
				// the bag first. Entry 3 either opens menu -9 through MainCanvas or closes and
				// reopens this class as page 1. Entry 41 just closes. Every other entry falls
				// through to enter its subpage with reset cursors.
				switch (sceneItems[cursor]) {
					case 0:
					case 14:
						selectMember(0);
						break;
					case 2:
						ItemData.tidyBag();
						break;
					case 3:
						if (MainCanvas.hasSlots && !MainCanvas.isLocked(12)) {
							MainCanvas.openMenu(-9, true);
							return;
						}
						release();
						// release runs before open, so the old page's panels are dropped and
						// partyCount is -1 before page 1 is built.
						open(1);
						return;
					case 41:
						release();
						return;
				}
				// Entering a subpage resets the cursors, so each subpage starts on cell, slot or
				// member 0 with no leftover purchase result.
				viewMode = 1;
				itemCursor = 0;
				subCursor = 0;
				gridCursor = 0;
				gridScroll = 0;
				lastResult = -1;
			}
			return;
		}

		// 子页面
		switch (sceneItems[cursor]) {
			case 0:
				handlePartySwitch();
				return;
			case 2:
			case 82:
				handleItemPage();
				return;
			case 4:
				handleSystem();
				return;
			case 14:
				handleEquip();
				return;
			case 39:
				handleStore();
				return;
			case 40:
				handleBag();
				return;
			case 44:
				handleBoxes();
				break;
		}
	}

	/* ===== 换装 ===== */
	private static void paintEquip(final Graphics g) {
		// In viewMode 2 this draws the candidate grid for the chosen slot; otherwise it draws the
		// member's two slots and the stats of the selected one.
		Painter.drawScene(g, true, true);

		if (viewMode == 2) {
			paintCoinBar(g);
			Painter.drawFrame(g, 82, 115, 156, 80, 0);
			paintGridItem(g, gridCursor, 87, 120);

			if (selectOpen) return;

			// Shows 18 of the 36 rows, starting at gridScroll. A cell shows an icon only when its
			// row holds an item and lies below gridCount.
			for (int i = gridScroll; i < 18 + gridScroll; i++) {
				final int cx = 82 + (((i - gridScroll) % 6) * 24);
				final int cy = 43 + (((i - gridScroll) / 6) * 24);
				if (gridItems[i][0] > -1 && i < gridCount) {
					Painter.fillRect(g, cx, cy, 20, 20, 0);
					paintIcon(g, gridItems[i][3], cx + 10, cy + 10);
				} else {
					Painter.fillRect(g, cx, cy, 20, 20, 2);
				}
			}

			// The progress marker is gridCursor / 6, a row number from 0 to 5.
			Painter.drawProgress(g, 228, 43, 62, 6, gridCursor / 6);
			// The cursor position is relative to the scroll. gridCursor 20 with gridScroll 18
			// gives column 2, row 0, so the cursor is at x 78 + 48 = 126, y 39.
			paintCursorOnly(g, 78 + (((gridCursor - gridScroll) % 6) * 24),
				39 + (((gridCursor - gridScroll) / 6) * 24),
				28, 28, -(animTick >> 3));
			return;
		}

		Painter.drawFrame(g, 82, 153, 156, 50, 0);
		// Shows the item in slot subCursor (0 or 1) of the selected member.
		paintItem(g, ItemData.equipTable[partyIds[itemCursor]][subCursor], 87, 158);

		paintPartyBar(g);

		// Two slot rows 22 px apart; the cursor's y of 107 + subCursor * 22 lines up with them.
		for (int t = 0; t < 2; t++) {
			paintEquipSlot(g, 120, 110 + t * 22,
				partyIds[itemCursor], t);
		}
		paintCursorOnly(g, 136, 107 + subCursor * 22, 68, 26, -(animTick >> 3));
	}

	// 可换装备详情
	private static void paintGridItem(final Graphics g, final int gridIdx,
								  final int px, final int py) {
		// Does nothing for an index past the collected candidates.
		if (gridIdx >= gridCount) return;

		short equipId;
		// The id splits into a name table and an entry, so 103 reads itemNames[1][3]. The name
		// color comes from the quality digit [6] % 10.
		if ((equipId = gridItems[gridIdx][0]) > -1) {
			Painter.drawString(g, ItemData.itemNames[equipId / 100][equipId % 100], px, py,
				qualityColor(gridItems[gridIdx][6] % 10), 0);
			Painter.drawString(g, Resources.texts[18],
				160, py, 3085102, 20);
			paintNumber(g, gridItems[gridIdx][2],
				220, py, 0);

			// A [6] value from 1 to 9 shows texts[32] instead of stats. Otherwise the stats are
			// compared with the slot's current item, which needs baseStats and currentStats to be
			// set first.
			if (gridItems[gridIdx][6] > 0 && gridItems[gridIdx][6] < 10) {
				Painter.drawString(g, Resources.texts[32],
					px, py + 14, 16711680, 0);
			} else {
				Painter.drawString(g, Resources.texts[55],
					px, py + 14, 3085102, 0);
				paintStatCompare(g, equipId, px, py + 14 + 14);
			}
		}
	}

	// 角色装备栏
	private static void paintEquipSlot(final Graphics g, final int px, final int py, final int charId,
								  final int slot) {
		// Draws a 20 px icon cell and a 60 px name box. An empty slot gets a default icon: 18 for
		// slot 1, or charId * 6 otherwise.
		Painter.fillRect(g, px, py, 20, 20, 0);
		Painter.fillRect(g, px + 20, py, 60, 20, 0);

		short equipId;
		if ((equipId = ItemData.equipTable[charId][slot][0]) > -1) {
			paintIcon(g, ItemData.equipTable[charId][slot][3],
				px + 10, py + 10);
			Painter.drawString(g,
				ItemData.itemNames[equipId / 100][equipId % 100],
				px + 20 + 30, py + 5,
				qualityColor(ItemData.equipTable[charId][slot][6] % 10), 17);
		} else {
			// 空栏显示默认图标
			paintIcon(g, (slot == 1) ? 18 : charId * 6,
				px + 10, py + 10);
			Painter.drawString(g, Resources.texts[54],
				px + 20 + 30, py + 5, 3085102, 17);
		}
	}

	// 已装备物品属性
	private static void paintItem(final Graphics g, final short[] item,
								  final int px, final int py) {
		// Draws the main stat line, then the item's level requirement, then the bonus pairs from
		// [7]/[8], two per row.
		if (item[0] > -1) {
			Painter.drawString(g, Resources.texts[ItemData.statTextIds[item[4]]],
				px, py, 3085102, 0);
			paintNumber(g, item[5], px + 36, py, 1);
			Painter.drawString(g, Resources.texts[18],
				160, py, 3085102, 20);
			paintNumber(g, item[2],
				220, py, 0);
			// 附加属性，两列显示
			if (item[6] > 0) {
				int rowY = 14;
				// The quality digit [6] % 10 also counts the bonus pairs. Even k goes in the left
				// column at px and odd k at x 160, and a row ends after each odd k. For example,
				// [6] = 13 puts bonuses at (left, 14), (right, 14) and (left, 28).
				for (int k = 0; k < (item[6] % 10); k++) {
					Painter.drawString(g, Resources.texts[ItemData.statTextIds[item[7 + (k << 1)]]],
						px + ((160 - px) * (k % 2)), py + rowY, 3085102, 0);
					paintNumber(g, item[8 + (k << 1)],
						px + ((160 - px) * (k % 2)) + 36, py + rowY,
						bonusNumberMode(item[7 + (k << 1)]));
					if (k % 2 != 0) rowY += 14;
				}
			}
		}
	}

	/**
	 * In viewMode 2 the keys move over the 6x6 candidate grid and confirm a swap or an identify.
	 * Otherwise they switch members and slots.
	 */
	private static void handleEquip() {
		if (viewMode == 2) {
			// The key mask 262144 returns from the grid to the slot view without changing
			// anything.
			if (MainCanvas.consumeKey(262144)) {
				viewMode = 1;
				return;
			}
			if (MainCanvas.consumeKey(196640)) {
				// A candidate with [6] from 1 to 9 opens a one-option list (id 15) in grid mode,
				// which leads to identifying instead of equipping.
				if (gridCursor < gridCount && gridItems[gridCursor][0] > -1) {
					if (gridItems[gridCursor][6] > 0 && gridItems[gridCursor][6] < 10) {
						openOptions(new int[]
						{ 15 }, true);
						return;
					}
					// The level requirement [2] is checked against the member's level, except when
					// isLocked(11) is true.
					if (gridItems[gridCursor][2] > ItemData.getLevel(partyIds[itemCursor]) && !MainCanvas.isLocked(11)) {
						Painter.showToast("\u7b49\u7ea7\u4e0d\u8db3", 16711680);
						return;
					}
					// 交换已装备与所选装备
					final short[] tmp = new short[15];
					// The three copies swap the slot's contents with the grid row through tmp.
					// Because the grid row is the bag row itself (see loadEquipList), the old
					// equipment lands directly in the bag.
					System.arraycopy(ItemData.equipTable[partyIds[itemCursor]][subCursor], 0, tmp, 0, tmp.length);
					System.arraycopy(gridItems[gridCursor], 0,
						ItemData.equipTable[partyIds[itemCursor]][subCursor], 0,
						ItemData.equipTable[partyIds[itemCursor]][subCursor].length);
					System.arraycopy(tmp, 0, gridItems[gridCursor], 0, gridItems[gridCursor].length);
					// The stats are recomputed after refreshEquip, so the comparison now shows the
					// newly equipped item against the item that went into this cell.
					ItemData.refreshEquip(partyIds[itemCursor]);
					Painter.showToast("\u88c5\u5907\u6210\u529f", 3085102);
					baseStats = computeStats(ItemData.equipTable[partyIds[itemCursor]][subCursor]);
					currentStats = computeStats(gridItems[gridCursor]);
				}

			} else if (MainCanvas.consumeKey(16388)) {
				// Moving up one row wraps from the top row to the bottom half. For example,
				// gridCursor 2 becomes -4 and then 32, with gridScroll 18 showing rows 3 to 5.
				// Moving above the visible window scrolls up one row.
				gridCursor -= 6;
				if (gridCursor < 0) {
					gridCursor += 36;
					gridScroll = 18;
				} else if (gridCursor - gridScroll < 0) {
					gridScroll -= 6;
				}
				// currentStats only changes when the new cell holds an item; on an empty cell the
				// previous comparison stays on screen.
				if (gridCursor < gridCount && gridItems[gridCursor][0] > -1) currentStats = computeStats(gridItems[gridCursor]);

			} else if (MainCanvas.consumeKey(33024)) {
				// Moving down wraps from the bottom row: 33 becomes 39, then 3, and gridScroll
				// returns to 0.
				gridCursor += 6;
				if (gridCursor > 35) {
					gridCursor -= 36;
					gridScroll = 0;
				} else if (gridCursor - gridScroll > 17) {
					gridScroll += 6;
				}
				if (gridCursor < gridCount && gridItems[gridCursor][0] > -1) currentStats = computeStats(gridItems[gridCursor]);

			} else if (MainCanvas.consumeKey(4112)) {
				gridCursor--;
				// Left wraps within the row: 6 becomes 5, and 5 % 6 == 5 adds 6, giving 11. From 0
				// the value is -1, and Java's -1 % 6 is -1, so the second branch adds 6 and gives
				// 5.
				if (gridCursor % 6 == 5) gridCursor += 6;
				else if (gridCursor < 0) gridCursor += 6;
				if (gridCursor < gridCount && gridItems[gridCursor][0] > -1) currentStats = computeStats(gridItems[gridCursor]);

			} else if (MainCanvas.consumeKey(8256)) {
				gridCursor++;
				// Right wraps within the row: 5 becomes 6, and 6 % 6 == 0 takes it back to 0.
				if (gridCursor % 6 == 0) gridCursor -= 6;
				if (gridCursor < gridCount && gridItems[gridCursor][0] > -1) currentStats = computeStats(gridItems[gridCursor]);
			}
			return;
		}

		// 选择角色
		handlePartySwitch();

		// handlePartySwitch may already have handled back or left/right. Confirm collects
		// candidates for the current slot, and the key mask 49412 toggles subCursor between 0 and
		// 1.
		if (MainCanvas.consumeKey(196640)) {
			loadEquipList(subCursor, partyIds[itemCursor]);
			return;

		} else if (MainCanvas.consumeKey(49412)) {
			subCursor = (subCursor + 1) % 2;
		}
	}

	// 收集背包中可装备到该栏的物品
	private static void loadEquipList(final int slotId, final int charId) {
		// Scans bag rows 5 to 35 for items whose id / 100 equals the slot and whose owner is this
		// character or -1. For slot 1 that means ids 100 to 199. The matching rows are stored as
		// array references, not copies.
		gridCount = 0;
		for (int k = 5; k < 36; k++) {
			if (ItemData.itemRows[k][0] > -1 &&
				(ItemData.itemRows[k][0] / 100) == slotId &&
				(ItemData.itemRows[k][1] == charId || ItemData.itemRows[k][1] == -1)) {
				gridItems[gridCount] = ItemData.itemRows[k];
				gridCount++;
			}
		}
		// With no candidates, a toast is shown and the slot view stays as it is.
		if (gridCount == 0) {
			Painter.showToast("\u65e0\u53ef\u7528\u88c5\u5907", 3085102);
			return;
		}

		// baseStats stays fixed to the slot's item while browsing; currentStats starts at the
		// first candidate and then follows the cursor.
		baseStats = computeStats(ItemData.equipTable[charId][slotId]);
		currentStats = computeStats(gridItems[0]);

		viewMode = 2;
		gridCursor = 0;
		gridScroll = 0;
	}

	/* ===== 角色状态 ===== */
	private static void paintStatusPage(final Graphics g) {
		// Draws the scene, gold bar and party bar, then the stat panel anchored at (87, 140).
		Painter.drawScene(g, false, true);
		paintCoinBar(g);

		paintPartyBar(g);
		paintStatusPanel(g, 87, 140);
	}

	/**
	 * Draws the portrait and an icon line, then labelPairs rows of two stats. Row k uses
	 * labelKeys[2k] and [2k+1]; for k = 1 that is labels 26 and 27, showing statVals columns 4 and
	 * 5. totalNumberMode adds the suffix sign for codes 4, 6, 8 and 9.
	 */
	private static void paintStatusPanel(final Graphics g, final int px, final int py) {
		Painter.drawPortrait(g, px + 20, py - 30, partyIds[itemCursor], 90);

		Painter.drawFrame(g, px - 5, py - 5, 156, 63, 0);

		Painter.drawString(g, Resources.texts[22],
			px, py, 3085102, 0);
		Painter.drawIcon(g, px + 36, py, partyIds[itemCursor]);

		for (int k = 0; k < labelPairs; k++) {
			Painter.drawString(g, Resources.texts[labelKeys[(k << 1)]],
				px, py + (k + 1) * 14, 3085102, 0);
			paintNumber(g, ItemData.statVals[partyIds[itemCursor]][statIndexes[(k << 1)]],
				px + 36, py + (k + 1) * 14,
				totalNumberMode(statIndexes[(k << 1)]));

			Painter.drawString(g, Resources.texts[labelKeys[(k << 1) + 1]],
				160, py + (k + 1) * 14, 3085102, 0);
			paintNumber(g, ItemData.statVals[partyIds[itemCursor]][statIndexes[(k << 1) + 1]],
				196, py + (k + 1) * 14,
				totalNumberMode(statIndexes[(k << 1) + 1]));
		}
	}

	// 左右切换角色
	private static void handlePartySwitch() {
		// The key mask 262144 goes back to the top list. Left and right cycle through partyCount
		// members and re-place the panels to mark the chosen one; with one member, both directions
		// stay on 0.
		if (MainCanvas.consumeKey(262144)) {
			viewMode = 0;
			return;
		}
		if (MainCanvas.consumeKey(4112)) {
			itemCursor--;
			if (itemCursor < 0) {
				itemCursor = partyCount - 1;
			}
			selectMember(itemCursor);
			return;
		}
		if (MainCanvas.consumeKey(8256)) {
			itemCursor++;
			if (itemCursor > partyCount - 1) {
				itemCursor = 0;
			}
			selectMember(itemCursor);
		}
	}

	/* ===== 商品列表 ===== */
	private static void paintBoxes(final Graphics g) {
		// Draws the box shop: either the item just bought, or an 18-cell grid of boxRows with the
		// detail of the cell under the cursor.
		Painter.drawScene(g, true, true);
		paintCoinBar(g);

		// 显示刚买到的物品
		if (lastResult != -1 && !Painter.locked) {
			// While lastResult is set and the screen is not locked, the frame shows tab 51 and the
			// bought row (read as a bag index) in place of the grid.
			Painter.drawFrame(g, 82, 43, 156, 152, 0);

			paintTab(g, 120, 53, 80, 51, false);
			paintBagRow(g, lastResult, 87, 83, 0);
			return;
		}

		Painter.drawFrame(g, 82, 115, 156, 80, 0);
		paintBoxRow(g, itemCursor, 87, 120);

		if (popupOpen || identifyMode) return;

		// The box grid never scrolls; the first boxCount cells are filled and the rest are drawn
		// empty.
		for (int k = 0; k < 18; k++) {
			final int cx = 82 + ((k % 6) * 24);
			final int cy = 43 + ((k / 6) * 24);
			if (k < ItemData.boxCount) {
				Painter.fillRect(g, cx, cy, 20, 20, 0);
				paintIcon(g, ItemData.boxRows[k][3],
					cx + 10, cy + 10);
			} else {
				Painter.fillRect(g, cx, cy, 20, 20, 2);
			}
		}

		Painter.drawProgress(g, 228, 43, 62, 3, itemCursor / 6);
		paintCursorOnly(g, 78 + (itemCursor % 6) * 24,
			39 + (itemCursor / 6) * 24,
			28, 28, -(animTick >> 3));
	}

	/**
	 * The price is boxRows[idx][1] * priceFactor, so 50 at factor 2 shows 100, the same amount
	 * openDialog receives. [0] is a text id for the name, and [2], when not -1, indexes
	 * nameTextIds for the owner label.
	 */
	private static void paintBoxRow(final Graphics g, final int idx,
									 final int px, final int py) {
		if (idx < ItemData.boxCount) {
			Painter.drawString(g, Resources.texts[43],
				160, py, 13762815, 0);
			Painter.drawNumber(g, ItemData.boxRows[idx][1] * priceFactor,
				196, py + 3, 2, 0);

			Painter.drawString(g, Resources.texts[ItemData.boxRows[idx][0]],
				px, py, 3085102, 0);
			if (ItemData.boxRows[idx][2] > -1) {
				Painter.drawString(g, Resources.texts[ItemData.nameTextIds[ItemData.boxRows[idx][2]]],
					px + 176 - 30 - 24, py + 14, 3085102, 24);
				Painter.drawString(g, Resources.texts[17],
					px + 176 - 30, py + 14, 3085102, 24);
			}
			Painter.drawString(g, Resources.texts[49], px, py + 14, 16711680,
				20);
			Painter.drawString(g, Resources.texts[50], 160, py + 42,
				255, 17);
		}
	}

	/**
	 * While a purchase result is shown, any key clears it and nothing else happens that frame. On
	 * confirm, boxItemId picks the item id once, when the dialog opens, with a maximum count of 1
	 * and direct set to true.
	 */
	private static void handleBoxes() {
		if (lastResult != -1) {
			if (MainCanvas.anyKeyPressed()) { lastResult = -1; }
			return;
		}
		if (MainCanvas.consumeKey(262144)) {
			viewMode = 0;
			return;
		}
		if (MainCanvas.consumeKey(196640)) {
			if (itemCursor < ItemData.boxCount) {
				openDialog((byte) 1, 1,
					boxItemId(itemCursor),
					ItemData.boxRows[itemCursor][1] * priceFactor, true);
				return;
			}

		} else if (MainCanvas.consumeKey(16388)) {
			itemCursor -= 6;
			// This box grid is 18 cells with no scrolling, so vertical moves wrap within 0..17.
			if (itemCursor < 0) { itemCursor += 18; return; }

		} else if (MainCanvas.consumeKey(33024)) {
			itemCursor += 6;
			if (itemCursor > 17) { itemCursor -= 18; return; }

		} else if (MainCanvas.consumeKey(4112)) {
			itemCursor--;
			// Left and right wrap within the row in the same way as the equipment grid.
			if (itemCursor % 6 == 5) itemCursor += 6;
			else if (itemCursor < 0) { itemCursor += 6; return; }

		} else if (MainCanvas.consumeKey(8256)) {
			itemCursor++;
			if (itemCursor % 6 == 0) { itemCursor -= 6; }
		}
	}

	/* ===== 页面转发 ===== */
	private static void paintBag(final Graphics g) { paintBagGrid(g, page); }

	/**
	 * Entries 40, 2 and 82 share the bag grid code; page picks whether it sells (1), uses or
	 * equips (0), or uses items and returns to Battle (2).
	 */
	private static void handleBag() { handleBagInput(page); }

	private static void paintStore(final Graphics g) { paintStoreGrid(g, page); }

	private static void handleStore() { handleStoreInput(); }

	/* ===== 商店 ===== */
	private static void paintStoreGrid(final Graphics g, final int pageId) {
		// Icons come from itemDefs[id/100][id%100][2]. The grid is a fixed 18 cells, of which the
		// first storeCount are filled.
		Painter.drawScene(g, true, true);
		paintCoinBar(g);
		Painter.drawFrame(g, 82, 115, 156, 80, 0);
		paintStoreRow(g, itemCursor, 87, 120);

		if (popupOpen || identifyMode) return;

		for (int k = 0; k < 18; k++) {
			final int cx = 82 + ((k % 6) * 24);
			final int cy = 43 + ((k / 6) * 24);
			if (k < ItemData.storeCount) {
				Painter.fillRect(g, cx, cy, 20, 20, 0);
				short itemId = ItemData.storeRows[k][0];
				paintIcon(g, ItemData.itemDefs[itemId / 100][itemId % 100][2], cx + 10, cy + 10);
			} else {
				Painter.fillRect(g, cx, cy, 20, 20, 2);
			}
		}

		Painter.drawProgress(g, 228, 43, 62, 3, itemCursor / 6);
		paintCursorOnly(g, 78 + (itemCursor % 6) * 24,
			39 + (itemCursor / 6) * 24,
			28, 28, -(animTick >> 3));
	}

	/**
	 * itemDefs rows sit one slot lower than bag rows because they have no id: [0] owner, [1]
	 * level, [2] icon, [3]/[4] main stat, [5] quality digit, and bonus pairs from [6]/[7].
	 */
	private static void paintStoreRow(final Graphics g, final int idx,
									  final int px, final int py) {
		if (idx < ItemData.storeCount) {
			short itemId = ItemData.storeRows[idx][0];
			Painter.drawString(g, Resources.texts[43],
				160, py, 13762815, 0);
			Painter.drawNumber(g, ItemData.storeRows[idx][1] * priceFactor,
				196, py + 3, 2, 0);
			// rowY starts at 14, is 28 after the level line and 42 after the effect line, so bonus
			// rows start at py + 42.
			int rowY = 14;
			// Items in table 2 show only their name and effect line, with no level, owner or
			// quality color.
			if (itemId / 100 == 2) {
				Painter.drawString(g, ItemData.itemNames[itemId / 100][itemId % 100],
					px, py, 3085102, 0);
				paintStoreEffect(g, idx, px, py + 14);
				return;
			}
			Painter.drawString(g, ItemData.itemNames[itemId / 100][itemId % 100],
				px, py, qualityColor(ItemData.itemDefs[itemId / 100][itemId % 100][5] % 10), 0);
			if (ItemData.itemDefs[itemId / 100][itemId % 100][0] > -1) {
				Painter.drawString(g, Resources.texts[ItemData.nameTextIds[ItemData.itemDefs[itemId / 100][itemId % 100][0]]],
					px + 176 - 30 - 24, py + 14, 3085102, 24);
				Painter.drawString(g, Resources.texts[17],
					px + 176 - 30, py + 14, 3085102, 24);
			}
			Painter.drawString(g, Resources.texts[18],
				px, py + 14, 3085102, 20);
			paintNumber(g, ItemData.itemDefs[itemId / 100][itemId % 100][1],
				px + 60, py + 14, 0);
			rowY += 14;
			if (ItemData.itemDefs[itemId / 100][itemId % 100][5] > 0) {
				if (ItemData.itemDefs[itemId / 100][itemId % 100][5] < 10) {
					Painter.drawString(g, Resources.texts[32],
						px, py + 28, 16711680, 0);
					return;
				}
				paintStoreEffect(g, idx, px, py + 28);
				rowY += 14;
				// Bonus pairs go into two columns with the same left/right rule as paintItem,
				// using the def offsets.
				for (int k = 0; k < ItemData.itemDefs[itemId / 100][itemId % 100][5] % 10; k++) {
					Painter.drawString(g,
						Resources.texts[ItemData.statTextIds[ItemData.itemDefs[itemId / 100][itemId % 100][6 + (k << 1)]]],
						px + ((160 - px) * (k % 2)), py + rowY, 3085102, 0);
					paintNumber(g, ItemData.itemDefs[itemId / 100][itemId % 100][7 + (k << 1)],
						px + ((160 - px) * (k % 2)) + 36, py + rowY,
						bonusNumberMode(ItemData.itemDefs[itemId / 100][itemId % 100][6 + (k << 1)]));
					if (k % 2 != 0) rowY += 14;
				}
			} else {
				paintStoreEffect(g, idx, px, py + 28);
			}
		}
	}

	private static void handleStoreInput() {
		if (MainCanvas.consumeKey(262144)) {
			viewMode = 0;
			return;
		}
		if (MainCanvas.consumeKey(196640)) {
			// Cells 0 to 4 allow buying up to 9 at once and other cells 1. The unit price includes
			// priceFactor, and direct is false.
			if (itemCursor < ItemData.storeCount) {
				openDialog((byte) 1, (itemCursor < 5) ? 9 : 1,
					ItemData.storeRows[itemCursor][0],
					ItemData.storeRows[itemCursor][1] * priceFactor, false);
				return;
			}

		} else if (MainCanvas.consumeKey(16388)) {
			itemCursor -= 6;
			if (itemCursor < 0) { itemCursor += 18; return; }

		} else if (MainCanvas.consumeKey(33024)) {
			itemCursor += 6;
			if (itemCursor > 17) { itemCursor -= 18; return; }

		} else if (MainCanvas.consumeKey(4112)) {
			itemCursor--;
			if (itemCursor % 6 == 5) itemCursor += 6;
			else if (itemCursor < 0) { itemCursor += 6; return; }

		} else if (MainCanvas.consumeKey(8256)) {
			itemCursor++;
			if (itemCursor % 6 == 0) { itemCursor -= 6; }
		}
	}

	/* ===== 背包 ===== */
	private static void paintItemPage(final Graphics g) { paintBagGrid(g, page); }

	private static void handleItemPage() { handleBagInput(page); }

	private static void paintBagGrid(final Graphics g, final int pageId) {
		Painter.drawScene(g, true, true);
		paintCoinBar(g);
		Painter.drawFrame(g, 82, 115, 156, 80, 0);
		// In equipMode the detail row is skipped because paintEquipInfo draws the target preview
		// in the same frame. While a popup or identify box is open, the grid is not drawn.
		if (!equipMode) {
			paintBagRow(g, itemCursor, 87, 120, pageId);
		}

		if (popupOpen || identifyMode) return;

		if (pageId == 2) {
			// 只显示前 5 格的消耗品
			for (int i = gridScroll; i < 18 + gridScroll; i++) {
				final int cx = 82 + (((i - gridScroll) % 6) * 24);
				final int cy = 43 + (((i - gridScroll) / 6) * 24);
				if (i < 5) {
					Painter.fillRect(g, cx, cy, 20, 20, 0);
					paintIcon(g, ItemData.itemRows[i][3], cx + 10, cy + 10);
					Painter.drawNumber(g, ItemData.itemRows[i][6], cx + 20, cy + 20, 2, 40);
				} else {
					Painter.fillRect(g, cx, cy, 20, 20, 2);
				}
			}
		} else {
			for (int i = gridScroll; i < 18 + gridScroll; i++) {
				final int cx = 82 + (((i - gridScroll) % 6) * 24);
				final int cy = 43 + (((i - gridScroll) / 6) * 24);
				Painter.fillRect(g, cx, cy, 20, 20, 0);
				if (i < 5) {
					paintIcon(g, ItemData.itemRows[i][3], cx + 10, cy + 10);
					Painter.drawNumber(g, ItemData.itemRows[i][6], cx + 20, cy + 20, 2, 40);
				} else if (ItemData.itemRows[i][0] > -1) {
					paintIcon(g, ItemData.itemRows[i][3], cx + 10, cy + 10);
				}
			}
		}

		// The grid shows six rows in two scroll halves, with the marker at the cursor's row.
		Painter.drawProgress(g, 228, 43, 62, 6, itemCursor / 6);
		paintCursorOnly(g, 78 + (((itemCursor - gridScroll) % 6) * 24),
			39 + (((itemCursor - gridScroll) / 6) * 24),
			28, 28, -(animTick >> 3));
	}

	private static void paintBagRow(final Graphics g, final int idx,
									final int px, final int py, final int pageId) {
		// On page 2 only the five stack rows have detail.
		if (pageId == 2 && idx >= 5) return;

		short itemId;
		if ((itemId = ItemData.itemRows[idx][0]) > -1) {
			if (pageId == 1) {
				Painter.drawString(g, Resources.texts[43],
					160, py, 13762815, 0);
				// The sale price is level [2] * 10, so a level-12 item sells for 120 each,
				// matching the unit price handleBagInput passes for a sale.
				Painter.drawNumber(g, ItemData.itemRows[idx][2] * 10,
					196, py + 3, 2, 0);
			}
			int rowY = 14;
			// Rows below 5 are stacks whose [6] is a count, so they show only the name and the
			// effect line.
			if (idx < 5) {
				Painter.drawString(g, ItemData.itemNames[itemId / 100][itemId % 100],
					px, py, 3085102, 0);
				paintEffectLine(g, idx, px, py + 14);
				return;
			}
			Painter.drawString(g, ItemData.itemNames[itemId / 100][itemId % 100],
				px, py, qualityColor(ItemData.itemRows[idx][6] % 10), 0);
			if (ItemData.itemRows[idx][1] > -1) {
				Painter.drawString(g, Resources.texts[ItemData.nameTextIds[ItemData.itemRows[idx][1]]],
					px + 176 - 30 - 24, py + 14, 3085102, 24);
				Painter.drawString(g, Resources.texts[17],
					px + 176 - 30, py + 14, 3085102, 24);
			}
			Painter.drawString(g, Resources.texts[18],
				px, py + 14, 3085102, 20);
			paintNumber(g, ItemData.itemRows[idx][2],
				px + 60, py + 14, 0);
			rowY += 14;
			if (ItemData.itemRows[idx][6] > 0) {
				if (ItemData.itemRows[idx][6] < 10) {
					Painter.drawString(g, Resources.texts[32],
						px, py + 28, 16711680, 0);
					return;
				}
				paintEffectLine(g, idx, px, py + 28);
				rowY += 14;
				for (int k = 0; k < ItemData.itemRows[idx][6] % 10; k++) {
					Painter.drawString(g, Resources.texts[ItemData.statTextIds[ItemData.itemRows[idx][7 + (k << 1)]]],
						px + ((160 - px) * (k % 2)), py + rowY, 3085102, 0);
					paintNumber(g, ItemData.itemRows[idx][8 + (k << 1)],
						px + ((160 - px) * (k % 2)) + 36, py + rowY,
						bonusNumberMode(ItemData.itemRows[idx][7 + (k << 1)]));
					if (k % 2 != 0) rowY += 14;
				}
			} else {
				paintEffectLine(g, idx, px, py + 28);
			}
		}
	}

	/**
	 * On page 2 the key mask 262144 closes the whole menu, because that page has no top list to
	 * return to.
	 */
	private static void handleBagInput(final int pageId) {
		if (MainCanvas.consumeKey(262144)) {
			if (pageId == 2) {
				release();
				return;
			}
			viewMode = 0;
			return;
		}
		if (MainCanvas.consumeKey(196640)) {
			switch (pageId) {
				case 0:
					// Stack rows with a count open options 13 and 16; an empty stack shows a
					// toast.
					if (itemCursor < 5) {
						if (ItemData.itemRows[itemCursor][6] > 0) {
							openOptions(new int[]
							{ 13, 16 }, false);
							return;
						}
						Painter.showToast("\u8bf7\u5148\u8d2d\u4e70", 16711680);
						return;
					}
					// A [6] of 0 is rewritten to 10 before the check, so such rows get options 14
					// and 16. Values 1 to 9 give 15 and 16, and 10 or more give 14 and 16.
					if (ItemData.itemRows[itemCursor][6] == 0) {
						ItemData.itemRows[itemCursor][6] = 10;
					}
					if (ItemData.itemRows[itemCursor][6] > 0) {
						if (ItemData.itemRows[itemCursor][6] / 10 == 0) {
							openOptions(new int[]
							{ 15, 16 }, false);
							return;
						}
						openOptions(new int[]
						{ 14, 16 }, false);
						return;
					}
					break;
				case 1:
					// Selling: a stack row can sell up to its count, an equipment row sells one at
					// a time, and an empty stack does nothing.
					if (ItemData.itemRows[itemCursor][0] > -1) {
						if (itemCursor < 5) {
							if (ItemData.itemRows[itemCursor][6] > 0) {
								openDialog((byte) 2, ItemData.itemRows[itemCursor][6],
									ItemData.itemRows[itemCursor][0], ItemData.itemRows[itemCursor][2] * 10, false);
								return;
							}
							break;
						}
						openDialog((byte) 2, 1,
							ItemData.itemRows[itemCursor][0], ItemData.itemRows[itemCursor][2] * 10, false);
					}
					break;
				case 2:
					// A stack with a count opens the target list, and the chosen member's index is
					// later handed to Battle.
					if (itemCursor < 5) {
						if (ItemData.itemRows[itemCursor][6] > 0) {
							openTargetSelect();
							return;
						}
						openDialog((byte) 1, (itemCursor < 5) ? 9 : 1,
							ItemData.storeRows[itemCursor][0], ItemData.storeRows[itemCursor][1] * 2, false);
						Painter.showToast("\u8bf7\u5148\u8d2d\u4e70", 16711680);
						return;
					}
					break;
			}
			return;
		}
		if (MainCanvas.consumeKey(16388)) {
			// Vertical moves wrap and scroll in the same way as the equipment grid, with
			// gridScroll following itemCursor.
			itemCursor -= 6;
			if (itemCursor < 0) {
				itemCursor += 36;
				gridScroll = 18;
				return;
			}
			if (itemCursor - gridScroll < 0) {
				gridScroll -= 6;
				return;
			}

		} else if (MainCanvas.consumeKey(33024)) {
			itemCursor += 6;
			if (itemCursor > 35) {
				itemCursor -= 36;
				gridScroll = 0;
				return;
			}
			if (itemCursor - gridScroll > 17) {
				gridScroll += 6;
				return;
			}

		} else if (MainCanvas.consumeKey(4112)) {
			itemCursor--;
			if (itemCursor % 6 == 5) itemCursor += 6;
			else if (itemCursor < 0) { itemCursor += 6; return; }

		} else if (MainCanvas.consumeKey(8256)) {
			itemCursor++;
			if (itemCursor % 6 == 0) { itemCursor -= 6; }
		}
	}

	/* ===== 系统 ===== */
	private static void paintSystem(final Graphics g) {
		// In viewMode 1 this draws four tabs 38 px apart with the cursor; in viewMode 2 it draws
		// the chosen entry's inner view.
		if (viewMode == 1) {
			Painter.drawScene(g, true, true);
			for (int i = 0; i < systemEntries.length; i++) {
				paintTab(g, 115, 58 + i * 38, 90, systemEntries[i], i == itemCursor);
			}
			paintCursorOnly(g, 113, 54 + itemCursor * 38, 94, 28, -(animTick >> 3));
			return;
		}
		// Entry 5 draws the save box text hintId, 6 the volume bars, 7 the paged help text, and 8
		// the text 33 box.
		switch (systemEntries[itemCursor]) {
			case 5:
				Painter.drawScene(g, true, true);
				Painter.fillRect(g, 80, 90, 160, 60, 0);
				Painter.drawString(g, Resources.texts[hintId], 160, 120, 3085102, 3);
				return;
			case 6:
				Painter.drawScene(g, true, false);
				paintVolume(g);
				return;
			case 7:
				Painter.drawScene(g, true, true);
				paintPaging(g);
				return;
			case 8:
				Painter.drawScene(g, true, true);
				Painter.fillRect(g, 80, 90, 160, 60, 0);
				Painter.drawString(g, Resources.texts[33], 160, 120, 3085102, 3);
				break;
		}
	}

	/**
	 * Confirm sets viewMode 2 before the entry switch. Entry 5 then either prepares its label or,
	 * when hasSlots is true and isLocked(7) is false, goes back to viewMode 1 and opens menu -3.
	 * Entry 7 prepares the paging, and entries 6 and 8 need no setup.
	 */
	private static void handleSystem() {
		if (viewMode == 1) {
			if (MainCanvas.consumeKey(262144)) {
				viewMode = 0;
				return;
			}
			if (MainCanvas.consumeKey(196640)) {
				viewMode = 2;
				switch (systemEntries[itemCursor]) {
					case 5:
						if (MainCanvas.hasSlots) {
							if (MainCanvas.isLocked(7)) {
								updateLabel();
								return;
							}
							viewMode = 1;
							MainCanvas.openMenu(-3, true);
							return;
						}
						updateLabel();
						return;
					case 7:
						initPaging();
						subCursor = 0;
						break;
				}
				return;
			}
			if (MainCanvas.consumeKey(16388)) {
				itemCursor--;
				if (itemCursor < 0) {
					itemCursor = systemEntries.length - 1;
				}
			} else if (MainCanvas.consumeKey(33024)) {
				itemCursor++;
				if (itemCursor > systemEntries.length - 1) {
					itemCursor = 0;
				}
			}
			return;
		}

		switch (systemEntries[itemCursor]) {
			case 5:
				// After a save, only the key mask 458784 is read; it returns to the list, or on
				// page 3 closes the menu. Before saving, confirm writes the record and back
				// leaves.
				if (hintShown) {
					if (MainCanvas.consumeKey(458784)) {
						if (page == 3) {
							release();
							return;
						}
						viewMode = 1;
						return;
					}
					break;
				}
				if (MainCanvas.consumeKey(196640)) {
					writeRecord((byte) MainCanvas.saveSlot);
					return;
				}
				if (MainCanvas.consumeKey(262144)) {
					if (page == 3) {
						release();
						return;
					}
					viewMode = 1;
					return;
				}
				break;
			case 6:
				if (MainCanvas.consumeKey(196640)) {
					viewMode = 1;
					return;
				}
				if (MainCanvas.consumeKey(8256)) {
					// The volume stays within 0 to 8 and is reapplied to Resources.music after
					// each step.
					if (Resources.volume < 8) {
						Resources.volume++;
						Resources.applyVolume(Resources.music);
						return;
					}
					break;
				}
				if (MainCanvas.consumeKey(4112) && Resources.volume > 0) {
					Resources.volume--;
					Resources.applyVolume(Resources.music);
					return;
				}
				break;
			case 7:
				// Paging reads with isKeyDown instead of consumeKey, and pageIndex is clamped to
				// 0..pageCount-1.
				if (MainCanvas.isKeyDown(16388)) {
					if (pageIndex > 0) {
						pageIndex--;
						return;
					}
					break;
				}
				if (MainCanvas.isKeyDown(33024)) {
					if (pageIndex < pageCount - 1) {
						pageIndex++;
						return;
					}
					break;
				}
				if (MainCanvas.consumeKey(458784)) {
					viewMode = 1;
					return;
				}
				break;
			case 8:
				if (MainCanvas.consumeKey(262144)) {
					viewMode = 1;
					return;
				}
				if (MainCanvas.consumeKey(196640)) {
					// Confirm on entry 8 passes command 13 to MainCanvas and leaves viewMode
					// unchanged.
					MainCanvas.handleCommand((byte) 13);
				}
				break;
		}
	}

	// 写入存档记录
	private static void writeRecord(final byte slot) {
		// hintShown is set before saving, so the box switches to the result text whatever happens.
		// Slots 0 and 1 map to two record names, giving hintId 37 when saveRecord returns true and
		// 38 otherwise. Any other slot leaves hintId as it was.
		hintShown = true;
		MainCanvas.beginSave();
		switch (slot) {
			case 0:
				if (MainCanvas.saveRecord("sup_l1")) {
					hintId = 37;
					return;
				}
				hintId = 38;
				return;
			case 1:
				if (MainCanvas.saveRecord("sup_l2")) {
					hintId = 37;
					return;
				}
				hintId = 38;
				break;
		}
	}

	/* ===== 分页文本 ===== */
	private static void initPaging() {
		MainCanvas.pageLines = HelpText.lines;
		pageIndex = 0;
		// lines - 6 + 1 counts the start offsets of a 6-line window: 10 lines give offsets 0 to 4.
		// With 6 lines the result is 1 page of 6; with 5 lines it is 0, so a single page shows all
		// 5.
		MainCanvas.scrollRange = MainCanvas.pageLines.length - 6 + 1;
		if (MainCanvas.scrollRange > 0) {
			pageCount = (short) MainCanvas.scrollRange;
			pageSize = 6;
			return;
		}
		pageCount = 1;
		pageSize = (short) MainCanvas.pageLines.length;
	}

	private static void paintPaging(final Graphics g) {
		Painter.drawProgress(g, 229, 41, 154, pageCount, pageIndex);
		Painter.drawListFrame(g);
		// Reads lines pageIndex to pageIndex + pageSize - 1. At the last offset, len - 6, this
		// reaches len - 1.
		for (int i = 0; i < pageSize; i++) {
			Painter.drawTextLine(g, MainCanvas.pageLines[i + pageIndex], 152, 48 + i * 24, 17, 14732264);
		}
	}

	/* ===== 音量 ===== */
	public static void paintVolume(final Graphics g) {
		// Draws eight bars of height 2 to 16. Bar k sits at y 121 + (7 - k) * 2, so every bottom
		// edge is at 137. Bars below the current volume get the first color.
		Painter.fillRect(g, 90, 90, 140, 60, 0);
		Painter.drawString(g, Resources.texts[6],
			160, 118, 3085102, 33);

		for (int k = 0; k < 8; k++) {
			Painter.drawBar(g, 120 + k * 10, 121 + (7 - k) * 2,
				9, (1 + k) * 2, (k < Resources.volume) ? 16776960 : 0);
		}
		Painter.drawArrow(g, 110, 120, 100, animTick >> 3, false);
	}

	/* ===== 数量弹框 ===== */
	private static void openDialog(final byte kind, final int maxCount,
								   final int itemId, final int unitPrice, final boolean direct) {
		// Closes any option list, restarts the count at 1 and clears the last purchase result
		// before calling MainCanvas.clearKeys.
		selectOpen = false;
		popupOpen = true;
		dialogKind = kind;
		dialogCount = 1;
		dialogMax = maxCount;
		dialogItemId = itemId;
		dialogUnitPrice = unitPrice;
		lastResult = -1;
		dialogDirect = direct;
		MainCanvas.clearKeys();
	}

	/**
	 * Shows the title from dialogTitles[dialogKind], the count, arrows when more than one is
	 * allowed, and for kinds 1 and 2 the total price. It then reads the popup's keys.
	 */
	private static void paintPopup(final Graphics g) {
		if (!popupOpen) return;
		Painter.fillRect(g, 82, 43, 156, 72, 0);

		Painter.drawString(g, Resources.texts[dialogTitles[dialogKind]],
			160, 50, 3085102, 24);
		Painter.drawString(g, Resources.texts[42],
			160, 50, 3085102, 20);
		Painter.drawNumber(g, dialogCount, 160, 71, 2, 17);
		// Arrows appear only when the count can change.
		if (dialogMax > 1) {
			Painter.drawArrow(g, 140, 68, 40,
				animTick >> 3, false);
		}
		if (dialogKind != 0) paintGold(g, 86, dialogUnitPrice * dialogCount);

		handlePopupInput();
	}

	private static void handlePopupInput() {
		if (Painter.locked) return;
		if (MainCanvas.consumeKey(262144)) {
			popupOpen = false;
			return;
		} else if (MainCanvas.consumeKey(4112)) {
			// Left and right cycle the count from 1 to dialogMax with wrap, so with max 9, moving
			// right from 9 gives 1.
			if (dialogMax > 1) {
				dialogCount--;
				if (dialogCount < 1) {
					dialogCount = dialogMax;
					return;
				}
			}
		} else if (MainCanvas.consumeKey(8256)) {
			if (dialogMax > 1) {
				dialogCount++;
				if (dialogCount > dialogMax) {
					dialogCount = 1;
					return;
				}
			}
		} else if (MainCanvas.consumeKey(196640)) {
			// The popup closes before the result is checked, so a failed purchase also closes it.
			popupOpen = false;
			switch (dialogKind) {
				case 0:
					break;
				case 1: // 购买
					// The total price must fit the gold. Items outside table 2 also need bag room
					// for the count. Gold is deducted before buyItem runs, and its return value
					// becomes lastResult.
					if (dialogUnitPrice * dialogCount <= ItemData.getGold()) {
						if (dialogItemId / 100 != 2 && ItemData.isBagFull(dialogCount)) {
							Painter.showToast("\u80cc\u5305\u7a7a\u95f4\u4e0d\u8db3", 16711680);
							return;
						}
						ItemData.addGold(-(dialogUnitPrice * dialogCount));
						lastResult = ItemData.buyItem(dialogItemId, dialogCount, true);
						Painter.showToast("\u8d2d\u4e70\u6210\u529f", 3085102);
						if (dialogDirect) MainCanvas.loadSupportRecord();
						return;
					}
					Painter.showToast("\u91d1\u5e01\u4e0d\u8db3", 16711680);
					return;
				case 2: // 出售
					// A sale adds the gold and then falls through to useEntry. Kind 0 also reaches
					// useEntry, with the row itemCursor and the chosen count.
					ItemData.addGold(dialogUnitPrice * dialogCount);
					break;
				default:
					return;
			}
			ItemData.useEntry(itemCursor, dialogCount);
		}
	}

	/* ===== 选项列表 ===== */
	private static void openOptions(final int[] options,
										final boolean identifyGrid) {
		// Clears the other list modes and sets fixedOwner to -1, so up and down move freely over
		// the given option ids.
		selectOpen = true;
		equipMode = false;
		identifyMode = false;
		gridIdentifyMode = identifyGrid;
		selectCursor = 0;
		selectList = options;
		selectCount = selectList.length;
		fixedOwner = -1;
		MainCanvas.clearKeys();
	}

	// 选择使用 / 装备的角色
	private static void openTargetSelect() {
		// Needs the row's owner to be -1 or a party member. The list is then every party id in
		// order, or just the owner. For equipment rows (5 and up), baseStats is the target's item
		// in slot id / 100 and currentStats the bag row.
		if (isInParty(ItemData.itemRows[itemCursor][1])) {

			equipMode = true;
			selectOpen = true;
			selectCursor = 0;
			fixedOwner = ItemData.itemRows[itemCursor][1];
			// -1 表示队伍中任何角色都可用
			if (fixedOwner == -1) {
				selectList = new int[partyCount];
				for (int k = 0; k < partyCount; k++) {
					selectList[k] = partyIds[k];
				}
			} else {
				selectList = new int[]
				{ fixedOwner };
			}
			selectCount = selectList.length;
			if (itemCursor >= 5) {
				baseStats = computeStats(ItemData.equipTable[selectList[selectCursor]][ItemData.itemRows[itemCursor][0] / 100]);
				currentStats = computeStats(ItemData.itemRows[itemCursor]);
			}
			MainCanvas.clearKeys();
		} else {
			Painter.showToast("\u65e0\u53ef\u88c5\u5907\u5bf9\u8c61", 16711680);
		}
	}

	private static void paintSelect(final Graphics g) {
		if (!selectOpen) return;

		// The four shapes are checked in order: bag identify, grid identify, target list, plain
		// option list. Identifying costs level * 20, so a level-7 item costs 140.
		if (identifyMode) {

			Painter.fillRect(g, 82, 43, 156, 72, 0);
			Painter.drawString(g, Resources.texts[52],
				160, 53, 3085102, 17);
			paintGold(g, 71, ItemData.itemRows[itemCursor][2] * 20);
			Painter.drawString(g, Resources.texts[53],
				160, 98, 255, 17);

		} else if (gridIdentifyMode) {

			Painter.fillRect(g, 82, 43, 156, 72, 0);
			Painter.drawString(g, Resources.texts[52],
				160, 53, 3085102, 17);
			paintGold(g, 71, gridItems[gridCursor][2] * 20);
			Painter.drawString(g, Resources.texts[53],
				160, 98, 255, 17);

		} else if (equipMode) {

			// The target list is centred above y 80: the box top is 80 - (n * 12 + 10), and the
			// tabs start at 80 - n * 12, 24 px apart.
			Painter.fillRect(g,
				120,
				80 - ((selectCount * 12) + 10),
				80, (selectCount * 24) + 16, 2);

			for (int k = 0; k < selectCount; k++) {
				paintTab(g,
					130,
					80 - (selectCount * 12) + k * 24,
					60, ItemData.nameTextIds[selectList[k]], selectCursor == k);
			}

			Painter.drawCursor(g,
				126,
				80 - (selectCount * 12) + selectCursor * 24 - 4,
				68, 28, -(animTick >> 3));
			// Draws the preview for the target under the cursor in the detail area that
			// paintBagGrid left empty.
			paintEquipInfo(g, itemCursor, 87, 120);

		} else {

			Painter.fillRect(g, 130, 85 - ((selectCount * 12) + 10),
				60, (selectCount * 24) + 16, 2);

			for (int k = 0; k < selectCount; k++) {
				paintTab(g, 140, 85 - (selectCount * 12) + k * 24,
					40, selectList[k], selectCursor == k);
			}

			Painter.drawCursor(g, 136, 85 - (selectCount * 12) + selectCursor * 24 - 4,
				48, 28, -(animTick >> 3));

		}

		handleSelect();
	}

	/**
	 * Each branch closes the list and clears its own mode flag before acting, so a failed check
	 * still ends the list.
	 */
	private static void handleSelect() {
		if (Painter.locked) return;

		if (identifyMode) {
			// 鉴定背包物品
			if (MainCanvas.consumeKey(262144)) {
				selectOpen = false;
				identifyMode = false;
				return;

			} else if (MainCanvas.consumeKey(196640)) {
				selectOpen = false;
				identifyMode = false;
				// Gold is checked before deducting. Identifying adds 10 to [6], so 3 becomes 13:
				// still three bonuses, but now above 9, so the stats are shown.
				if (ItemData.getGold() >= ItemData.itemRows[itemCursor][2] * 20) {
					ItemData.addGold(-(ItemData.itemRows[itemCursor][2] * 20));
					ItemData.itemRows[itemCursor][6] += 10;
					Painter.showToast("\u9274\u5b9a\u6210\u529f", 3085102);
					return;
				}
				Painter.showToast("\u91d1\u5e01\u4e0d\u8db3", 16711680);
				return;
			}
		} else if (gridIdentifyMode) {
			// 鉴定换装列表中的物品
			if (MainCanvas.consumeKey(262144)) {
				selectOpen = false;
				gridIdentifyMode = false;
				return;

			} else if (MainCanvas.consumeKey(196640)) {
				selectOpen = false;
				gridIdentifyMode = false;
				// The grid row is the bag row itself, so identifying here also updates the bag.
				if (ItemData.getGold() >= gridItems[gridCursor][2] * 20) {
					ItemData.addGold(-(gridItems[gridCursor][2] * 20));
					gridItems[gridCursor][6] += 10;
					Painter.showToast("\u9274\u5b9a\u6210\u529f", 3085102);
					return;
				}
				Painter.showToast("\u91d1\u5e01\u4e0d\u8db3", 16711680);
				return;
			}
		} else if (equipMode) {
			if (MainCanvas.consumeKey(262144)) {
				selectOpen = false;
				equipMode = false;
				return;

			} else if (MainCanvas.consumeKey(196640)) {
				selectOpen = false;
				equipMode = false;
				// Equipment rows (5 and up) are equipped; stack rows are used as consumables.
				if (itemCursor >= 5) { // 装备
					if (ItemData.itemRows[itemCursor][2] > ItemData.getLevel(selectList[selectCursor]) && !MainCanvas.isLocked(11)) {
						Painter.showToast("\u7b49\u7ea7\u4e0d\u8db3", 16711680);
						return;
					}
					// The slot is read from the bag row before ItemData.equip runs; the comparison
					// afterwards uses whatever that row holds at that point.
					final int slot = ItemData.itemRows[itemCursor][0] / 100;
					ItemData.equip(selectList[selectCursor], itemCursor);
					Painter.showToast("\u88c5\u5907\u6210\u529f", 3085102);
					baseStats = computeStats(ItemData.equipTable[selectList[selectCursor]][slot]);
					currentStats = computeStats(ItemData.itemRows[itemCursor]);
					return;
				} else { // 消耗品
					// A target whose battleStats[..][2] is 0 or below can only receive effect code
					// 12. On page 2 the chosen index goes to Battle.targetIndex and the menu
					// closes.
					if (ItemData.battleStats[selectList[selectCursor]][2] <= 0 && ItemData.itemRows[itemCursor][4] != 12) {
						Painter.showToast("\u9635\u4ea1\u4eba\u7269\u65e0\u6cd5\u4f7f\u7528", 16711680);
						return;
					}
					ItemData.applyItem(selectList[selectCursor], itemCursor);
					Painter.showToast("\u4f7f\u7528\u6210\u529f", 3085102);
					if (page == 2) {
						Battle.targetIndex = selectCursor;
						release();
						return;
					}
				}
				return;

			} else if (MainCanvas.consumeKey(16388)) {
				// A fixed owner means a one-entry list, so up and down do nothing.
				if (fixedOwner != -1) { return; }
				selectCursor--;
				if (selectCursor < 0) {
					selectCursor = selectCount - 1;
				}
				if (itemCursor >= 5) {
					// When fixedOwner is -1 the list holds partyIds in the same order, so indexing
					// partyIds by selectCursor gives the selected member.
					baseStats = computeStats(ItemData.equipTable[partyIds[selectCursor]][ItemData.itemRows[itemCursor][0] / 100]);
					return;
				}

			} else if (MainCanvas.consumeKey(33024)) {
				if (fixedOwner != -1) { return; }
				selectCursor++;
				if (selectCursor > selectCount - 1) {
					selectCursor = 0;
				}
				if (itemCursor >= 5) {
					baseStats = computeStats(ItemData.equipTable[partyIds[selectCursor]][ItemData.itemRows[itemCursor][0] / 100]);
					return;
				}
			}
		} else {

			// Back falls through to the close at the end. Up and down return with the list still
			// open, and any other key returns without change.
			if (MainCanvas.consumeKey(262144)) {
				// 关闭列表
			} else if (MainCanvas.consumeKey(16388)) {
				if (fixedOwner != -1) { return; }
				selectCursor--;
				if (selectCursor < 0) {
					selectCursor = selectCount - 1;
				}
				return;

			} else if (MainCanvas.consumeKey(33024)) {
				if (fixedOwner != -1) { return; }
				selectCursor++;
				if (selectCursor > selectCount - 1) {
					selectCursor = 0;
				}
				return;
			} else if (MainCanvas.consumeKey(196640)) {
				// Options 13 and 14 switch to the target list, and 15 switches to identify mode;
				// both return with selectOpen still true. Option 16 opens a count dialog, with max
				// equal to the stack count below row 5, and the list closes.
				switch (selectList[selectCursor]) {
					case 13:
					case 14:
						openTargetSelect();
						return;
					case 15:
						identifyMode = true;
						return;
					case 16:
						openDialog((byte) 0, (itemCursor < 5) ? ItemData.itemRows[itemCursor][6] : 1,
							ItemData.itemRows[itemCursor][0], 0, false);
						break;
				}
			} else {
				return;
			}
			selectOpen = false;
		}
	}

	private static void paintEquipInfo(final Graphics g, final int itemIdx,
									   final int px, final int py) {
		short equipId;
		if ((equipId = ItemData.itemRows[itemIdx][0]) > -1) {
			if (itemIdx < 5) { // 消耗品：显示使用前后的数值
				Painter.drawString(g, ItemData.itemNames[equipId / 100][equipId % 100],
					px, py, 3085102, 0);

				int hp;
				// A fallen target gets texts[58] instead of a preview, unless the effect code is
				// 12.
				if ((hp = ItemData.battleStats[selectList[selectCursor]][2]) <= 0 &&
					ItemData.itemRows[itemIdx][4] != 12) {
					Painter.drawString(g, Resources.texts[58],
						px, py + 14, 16711680, 0);
					return;
				}
				int mp = ItemData.battleStats[selectList[selectCursor]][3];
				short maxHp = ItemData.statVals[selectList[selectCursor]][2];
				short maxMp = ItemData.statVals[selectList[selectCursor]][3];

				Painter.drawString(g, Resources.texts[56],
					px, py + 14, 3085102, 0);
				Painter.drawGauge(g, px + 36, py + 14,
					selectList[selectCursor], hp, 70, 0);
				Painter.drawGauge(g, px + 24, py + 26,
					selectList[selectCursor], mp, 70, 1);

				// Effect code 10 raises hp and 11 raises mp, each by a percentage of the maximum;
				// 12 sets hp to the maximum. Any other code shows the values unchanged.
				switch (ItemData.itemRows[itemIdx][4]) {
					case 10:
						// Previews use integer percent: gain = max * value / 100. For example, max
						// 230 at 15 adds 34.
						hp = hp + (maxHp * ItemData.itemRows[itemIdx][5] / 100);
						break;
					case 11:
						mp = mp + (maxMp * ItemData.itemRows[itemIdx][5] / 100);
						break;
					case 12:
						hp = maxHp;
						break;
				}

				Painter.drawString(g, Resources.texts[57],
					px, py + 42, 3085102, 0);
				Painter.drawGauge(g, px + 48, py + 42,
					selectList[selectCursor], hp, 70, 0);
				Painter.drawGauge(g, px + 36, py + 54,
					selectList[selectCursor], mp, 70, 1);

			} else { // 装备
				Painter.drawString(g, ItemData.itemNames[equipId / 100][equipId % 100],
					px, py, qualityColor(ItemData.itemRows[itemIdx][6] % 10), 0);
				Painter.drawString(g, Resources.texts[18],
					160, py, 3085102, 20);
				paintNumber(g, ItemData.itemRows[itemIdx][2],
					220, py, 0);
				Painter.drawString(g, Resources.texts[55],
					px, py + 14, 3085102, 0);
				paintStatCompare(g, equipId, px, py + 14 + 14);
			}
		}
	}

	// 属性对比：新装备与当前装备的差值
	private static void paintStatCompare(final Graphics g, final int equipId,
									  final int px, final int py) {
		// Walks the typeCount stat keys for table id / 100, two per row. Each stat shows a sprite
		// from spriteSheet x 14, 25 or 36 for higher, lower or equal, followed by the absolute
		// difference; current 12 against base 9 shows the x 14 sprite and 3. baseStats and
		// currentStats must already be set.
		int row = 0;
		for (int i = 0; i < ItemData.typeCount; i++) {
			Painter.drawString(g,
				Resources.texts[ItemData.statTextIds[ItemData.statKeys[equipId / 100][i]]],
				px + ((160 - px) * (i % 2)), py + row, 3085102, 0);
			final byte statId = ItemData.statKeys[equipId / 100][i];
			if (currentStats[statId] > baseStats[statId]) {
				Painter.drawRegion(g, Resources.spriteSheet, 14, 0, 11, 11, 0,
					px + ((160 - px) * (i % 2)) + 36, py + row);
				paintNumber(g, currentStats[statId] - baseStats[statId],
					px + ((160 - px) * (i % 2)) + 48, py + row,
					totalNumberMode(statId));
			} else if (currentStats[statId] < baseStats[statId]) {
				Painter.drawRegion(g, Resources.spriteSheet, 25, 0, 11, 11, 0,
					px + ((160 - px) * (i % 2)) + 36, py + row);
				paintNumber(g, baseStats[statId] - currentStats[statId],
					px + ((160 - px) * (i % 2)) + 48, py + row,
					totalNumberMode(statId));
			} else {
				Painter.drawRegion(g, Resources.spriteSheet, 36, 0, 11, 11, 0,
					px + ((160 - px) * (i % 2)) + 36, py + row);
				paintNumber(g, 0,
					px + ((160 - px) * (i % 2)) + 48, py + row,
					totalNumberMode(statId));
			}
			// A row ends after each odd index, so entries 0 and 1 share y + 0 and entries 2 and 3
			// share y + 14.
			if (i % 2 != 0) row += 14;
		}
	}

	// 角色等级
	private static void paintLevel(final Graphics g, final int px, final int py,
								   final int charId) {
		// Draws a 60 px box with the label texts[19] and the character's level.
		Painter.fillRect(g, px, py, 60, 20, 0);
		Painter.drawString(g, Resources.texts[19],
			px + 5, py + 5, 3085102, 0);
		paintNumber(g, ItemData.getLevel(charId),
			px + 5 + 36, py + 5, 0);
	}

	// 文字按钮
	private static void paintTab(final Graphics g, final int px, final int py,
								 final int width, final int textId, final boolean selected) {
		// Text id 44 keeps one color whether selected or not; every other id changes color with
		// selection. The background style is 0 when selected and 2 otherwise.
		if (textId == 44) {

			Painter.fillRect(g, px, py, width, 20, selected ? 0 : 2);
			Painter.drawString(g, Resources.texts[textId],
				px + (width >> 1), py + 11, 56069, 3);

		} else {

			Painter.fillRect(g, px, py, width, 20, selected ? 0 : 2);
			Painter.drawString(g, Resources.texts[textId],
				px + (width >> 1), py + 11, selected ? 3085102 : 14732264,
				3);
		}
	}

	// 消耗品效果
	private static void paintEffectLine(final Graphics g, final int idx, final int px, final int py) {
		// The row index picks the number style: rows 0 to 3 use suffix mode 2 at +36, row 4 uses
		// mode 2 at +96, and rows 5 and up use prefix mode 1.
		Painter.drawString(g, Resources.texts[ItemData.statTextIds[ItemData.itemRows[idx][4]]],
			px, py, 3085102, 0);
		if (idx < 4) {
			paintNumber(g, ItemData.itemRows[idx][5], px + 36, py, 2);
			return;
		}
		if (idx > 4) {
			paintNumber(g, ItemData.itemRows[idx][5], px + 36, py, 1);
			return;
		}
		paintNumber(g, ItemData.itemRows[idx][5], px + 96, py, 2);
	}

	// 商品效果
	private static void paintStoreEffect(final Graphics g, final int idx, final int px, final int py) {
		// Table 2 entries below 4 get a suffixed number, other table 2 entries get no number, and
		// every other table gets a prefixed number.
		short itemId = ItemData.storeRows[idx][0];
		Painter.drawString(g, Resources.texts[ItemData.statTextIds[ItemData.itemDefs[itemId / 100][itemId % 100][3]]],
			px, py, 3085102, 0);
		if (itemId / 100 == 2) {
			if (itemId % 100 < 4) {
				paintNumber(g, ItemData.itemDefs[itemId / 100][itemId % 100][4], px + 36, py, 2);
				return;
			}
		} else {
			paintNumber(g, ItemData.itemDefs[itemId / 100][itemId % 100][4], px + 36, py, 1);
		}
	}

	/* ===== 金币 ===== */
	private static void paintCoinBar(final Graphics g) {
		// Draws the same layout as paintGold at y 198, showing the current gold.
		Painter.fillRect(g, 120, 198, 80, 20, 0);
		Painter.drawImage(g, Resources.goldIcon, 0,
			130, 202, 0);
		Painter.drawNumber(g, ItemData.getGold(),
			170, 212, 2, 33);
	}

	public static void paintGold(final Graphics g, final int py, final int amount) {
		Painter.fillRect(g, 120, py, 80, 20, 0);
		Painter.drawImage(g, Resources.goldIcon, 0,
			130, py + 4, 0);
		Painter.drawNumber(g, amount,
			170, py + 14, 2, 33);
	}

	/* ===== 队伍栏 ===== */
	private static void paintPartyBar(final Graphics g) {
		// Panels are 40 px wide and centred on x 160, so three members start at 100, 140 and 180.
		// After release, partyCount is -1 and nothing is drawn.
		for (int k = 0; k < partyCount; k++) {
			Painter.fillRect(g,
				160 - partyCount * 20 + k * 40, 38,
				40, 50, (itemCursor == k) ? 0 : 2);
			partyPanels[k].draw(g);
		}
		// The arrow appears only when there is more than one member to switch between.
		if (partyCount > 1) {
			Painter.drawArrow(g,
				97, 55,
				126, animTick >> 3, false);
		}
		// Shows the selected member's name tab and level beside it.
		paintTab(g, 100, 88, 60, ItemData.nameTextIds[partyIds[itemCursor]], true);
		paintLevel(g, 160, 88, partyIds[itemCursor]);
	}

	// 16x16 小图标，以中心点定位
	private static void paintIcon(final Graphics g, final int iconIdx,
								  final int px, final int py) {
		// The sheet holds six 16 px icons per row, so icon 14 reads column 2, row 2 from (32, 32).
		// The icon is drawn centred on (px, py).
		Painter.drawRegion(g, iconSheet,
			(iconIdx % 6) << 4, (iconIdx / 6) << 4, 16, 16, 0,
			px - 8, py - 8);
	}

	/* ===== 数字，可带前后符号 ===== */
	private static void paintNumber(final Graphics g, final int value,
									final int px, final int py, final int mode) {
		// Mode 0 draws the plain number, 1 adds a prefix sign (sheet x 65), 2 a suffix sign (x 70)
		// after the digits, and 3 both. The suffix is placed using drawNumber's return value times
		// 5, so three digits in mode 2 put it at px + 16.
		final int baseY = py + 3;
		switch (mode) {
			case 1:
				Painter.drawRegion(g, Resources.symbolSheets[2], 65, 0, 5, 7, 0,
					px, baseY);
				Painter.drawNumber(g, value, px + 6, baseY, 2, 0);
				break;
			case 2: {
				int digitLen = Painter.drawNumber(g, value, px, baseY, 2, 0);
				Painter.drawRegion(g, Resources.symbolSheets[2], 70, 0, 5, 7, 0,
					px + 1 + (digitLen * 5), baseY);
			} break;
			case 3: {
				Painter.drawRegion(g, Resources.symbolSheets[2], 65, 0, 5, 7, 0,
					px, baseY);
				int digitLen = Painter.drawNumber(g, value, px + 6, baseY, 2, 0);
				Painter.drawRegion(g, Resources.symbolSheets[2], 70, 0, 5, 7, 0,
					px + 7 + (digitLen * 5), baseY);
			} break;
			default:
				Painter.drawNumber(g, value, px, baseY, 2, 0);
				break;
		}
	}

	// 有弹框或列表时不画光标
	private static void paintCursorOnly(final Graphics g, final int px, final int py,
										final int width, final int height, final int delta) {
		if (Painter.locked) return;
		if (selectOpen) return;
		if (popupOpen) return;
		Painter.drawCursor(g, px, py,
			width, height, delta);
	}

	/**
	 * Centres the title text on the header image drawn at y 18.
	 */
	private static void paintHeader(final Graphics g, final int textId) {
		Painter.drawImage(g, Resources.rowImage, 0, 160,
			18, 17);
		Painter.drawString(g, Resources.texts[textId],
			161, 18 + (Resources.cellHeight >> 1) + 1,
			3085102, 3);
	}

	/**
	 * Codes 4, 6, 8 and 9 get mode 3 (prefix and suffix); every other code gets mode 1 (prefix
	 * only).
	 */
	private static int bonusNumberMode(final int code) {
		switch (code) {
			case 4:
			case 6:
			case 8:
			case 9:
				return 3;
		}
		return 1;
	}

	/**
	 * The same four codes as bonusNumberMode get mode 2 (suffix only); every other code gets mode
	 * 0 (plain).
	 */
	private static int totalNumberMode(final int code) {
		switch (code) {
			case 4:
			case 6:
			case 8:
			case 9:
				return 2;
		}
		return 0;
	}

	// 品质颜色
	private static int qualityColor(final int quality) {
		// Callers pass [6] % 10, the same digit that counts bonuses. Values 1 to 4 pick their own
		// color, and 0 or 5 to 9 get the default.
		switch (quality) {
			case 1:
				return 218862;
			case 2:
				return 16743936;
			case 3:
				return 830464;
			case 4:
				return 13762815;
		}
		return 3085102;
	}

	// 按队长等级随机选取商品
	private static int boxItemId(final int slot) {
		// The offset is the leader's level / 10 plus RandomUtil.randRange(-1, 1), clamped to 0 to
		// 4. For example, level 27 gives 2; with +1 that is 3, so slot 1 returns 8 and slot 3
		// returns 103. Slots above 3 return 0.
		int offset;
		if ((offset = ItemData.getLevel(partyIds[0]) / 10 + RandomUtil.randRange(-1, 1)) < 0) {
			offset = 0;
		} else if (offset >= 5) {
			offset = 4;
		}
		switch (slot) {
			case 0:
			case 1:
			case 2:
				// Ids 0 to 14 are five weapons per character slot. Slot 3 maps to the 100 range.
				return offset + (slot * 5);
			case 3:
				return 100 + offset;
		}
		return 0;
	}

	/**
	 * Picks 36 when field 4 of the active save slot is not -1, and 35 otherwise. It also clears
	 * hintShown so the next confirm saves.
	 */
	private static void updateLabel() {
		if (MainCanvas.saveSlots[MainCanvas.saveSlot][4] != -1) hintId = 36;
		else hintId = 35;
		hintShown = false;
	}

	// 载入队伍成员
	private static void loadParty(final boolean initPanels) {
		// Scans recruitIds indexes 0 to maxRecruit inclusive and keeps ids 0 to 2 in order;
		// partyIds has room for three.
		partyCount = 0;
		for (int k = 0; k <= ItemData.maxRecruit; k++) {
			if (ItemData.recruitIds[k] >= 0 && ItemData.recruitIds[k] <= 2) {
				partyIds[partyCount] = ItemData.recruitIds[k];
				partyCount++;
			}
		}
		// Panels are placed relative to the Viewport origin, using the same x formula as
		// paintPartyBar, with member 0 marked 5 and the rest 1.
		if (initPanels) {
			for (int k = 0; k < partyCount; k++) {
				partyPanels[k] = PartySlot.create(Resources.portraitIds[partyIds[k]]);
				partyPanels[k].place(Viewport.getOriginX() + 160 - partyCount * 20 + k * 40 + 20,
					Viewport.getOriginY() + 43 - 9 + 50, (k == 0) ? (byte) 5 : (byte) 1);
			}
		}
	}

	/**
	 * Re-places every panel at its fixed position, marking only the given member with 5.
	 */
	private static void selectMember(final int member) {
		for (int k = 0; k < partyCount; k++) {
			partyPanels[k].place(Viewport.getOriginX() + 160 - partyCount * 20 + k * 40 + 20,
				Viewport.getOriginY() + 43 - 9 + 50,
				(k == member) ? (byte) 5 : (byte) 1);
		}
	}

	// 角色是否在队伍中（-1 表示不限）
	private static boolean isInParty(final int charId) {
		// An owner of -1 counts as any member; otherwise the id must be among the first partyCount
		// ids.
		if (charId == -1) {
			return true;
		}
		for (int i = 0; i < partyCount; i++) {
			if (partyIds[i] == charId) {
				return true;
			}
		}
		return false;
	}

	// 汇总物品的主属性和附加属性
	private static int[] computeStats(final short[] item) {
		// Adds the main stat and the [6] % 10 bonus pairs into 13 stat slots; repeated stat ids
		// accumulate. Main stat 4 worth 10 plus a bonus (4, 3) gives stats[4] = 13. An empty row
		// (id -1) gives all zeros.
		final int[] stats = new int[13];
		if (item[0] > -1) {
			stats[item[4]] += item[5];

			for (int k = 0; k < (item[6] % 10); k++) {
				stats[item[7 + (k << 1)]] += item[8 + (k << 1)];
			}
		}
		return stats;
	}
}
