import java.util.Random;

public final class RandomUtil {

	private static final Random random = new Random();

	// A random int from lo to hi, both included.
	public static int randRange(final int lo, final int hi) {
		// randRange(1, 6) gives 1..6; hi below lo makes nextInt throw.
		return lo + random.nextInt(hi - lo + 1);
	}
}
