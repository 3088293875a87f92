/*
 * Runs the game: the first startApp builds the canvas, which loads resources and data, shows it
 * and starts its loop thread. A later startApp returns early, and destroyApp stops the loop and
 * closes the music.
 */
import java.io.IOException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMidlet extends MIDlet {

	private MainCanvas canvas;

	protected void startApp() throws MIDletStateChangeException {
		if (canvas != null) return; // resumed after a pause
		try {
			canvas = new MainCanvas(this);
		} catch (IOException e) {
			// A failed resource load refuses the start.
			throw new MIDletStateChangeException(e.toString());
		}
		Display.getDisplay(this).setCurrent(canvas);
		new Thread(canvas).start();
	}

	protected void pauseApp() {
	}

	public void destroyApp(final boolean unconditional) {
		MainCanvas.running = false;
		if (Resources.music != null) {
			Resources.music.close();
		}
	}
}
