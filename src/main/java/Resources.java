import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class Resources {

	/* ===== 文本 ===== */
	public static String[] texts;          // every UI string, by text id

	/* ===== 图片 ===== */
	// The art is missing: each image is a blank placeholder of its size.
	public static Image rowImage;          // menu row button
	public static Image panelImage;        // pointer beside the chosen row
	public static Image goldIcon;
	public static Image spriteSheet;       // 11x11 arrows at x 14, 25, 36: gain, loss, same
	public static Image[] symbolSheets = new Image[3];
	public static Image partySheet;        // 24x32 party sprites, a row each, standing and chosen
	public static Image portraitSheet;     // 60x90 portraits side by side
	public static final int cellWidth  = 80;
	public static final int cellHeight = 20;
	public static final int[] portraitIds = { 0, 1, 2 };

	/* ===== 声音 ===== */
	public static int volume = 4;          // 0..8
	public static Player music;

	/* ===== 载入 ===== */
	public static void load() throws IOException {
		// One line a text id, blank lines for ids that nothing uses.
		final InputStreamReader in = new InputStreamReader(
			Resources.class.getResourceAsStream("/texts.txt"), "UTF-8");
		final Vector lines = new Vector();
		final StringBuffer line = new StringBuffer();
		// Lines must end in a bare \n: a \r stays in the text, and a last line with no \n is
		// dropped.
		for (int c; (c = in.read()) != -1; ) {
			if (c == '\n') {
				lines.addElement(line.toString());
				line.setLength(0);
			} else {
				line.append((char) c);
			}
		}
		in.close();
		// A text id is its line's index in the file.
		texts = new String[lines.size()];
		lines.copyInto(texts);

		rowImage = loadImage("/u/r");
		panelImage = loadImage("/u/a");
		goldIcon = loadImage("/u/g");
		spriteSheet = loadImage("/u/s");
		symbolSheets[2] = loadImage("/u/n");
		partySheet = loadImage("/u/c");
		portraitSheet = loadImage("/u/f");

		try {
			final Player player = Manager.createPlayer(
				Resources.class.getResourceAsStream("/u/m"), "audio/midi");
			// -1 loops the music for as long as it plays.
			player.setLoopCount(-1);
			// Controls are available only after realize, so it must come before applyVolume.
			player.realize();
			// music is set only after realize succeeds, so an earlier failure leaves it null.
			music = player;
			applyVolume(music);
			music.start();
		} catch (Exception e) {
			// No sound line here: the game goes on without music.
		}
	}

	public static Image loadImage(final String path) {
		try {
			return Image.createImage(path);
		} catch (IOException e) {
			// A missing image gives null, which the drawing helpers skip.
			return null;
		}
	}

	public static void applyVolume(final Player player) {
		if (player == null) return;
		final VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
		if (control != null) {
			// Volume 0..8 maps to level 0..100: 4 gives 50.
			control.setLevel(volume * 100 / 8);
		}
	}
}
