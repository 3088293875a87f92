/**
 * targetIndex starts at -1 and holds a party index once one is set.
 */
public final class Battle {

	/* ===== 战斗 ===== */
	// The party member that the battle's item command served. The battle itself is not in this
	// code.
	public static int targetIndex = -1;
}
