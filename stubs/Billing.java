/*
 * Stand-in for the phones' SMS billing service, which can't be had here. It keeps which billing
 * points are paid and answers every charge as unpaid: nothing in the game marks a point paid;
 * only a test's own call to setPaid does.
 */
public final class Billing {

	private static final boolean[] paid = new boolean[16];

	public static boolean isPaid(final int point) {
		return paid[point];
	}

	// The charge for a billing point: always refused here.
	public static boolean charge(final int point) {
		return false;
	}

	public static void setPaid(final int point, final boolean isPaid) {
		paid[point] = isPaid;
	}
}
