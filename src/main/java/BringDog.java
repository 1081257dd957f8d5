/*
 * MIDlet entry point: the constructor binds the Display and builds the GameCanvas, startApp shows
 * that canvas, and destroyApp signals destruction; tick and pauseApp do nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDletStateChangeException;

import teldetec.microedition.lcdui.MIDhack;

public class BringDog extends MIDhack {

	public Display display = null;
	public GameCanvas canvas = null;

	public BringDog() {
		display = Display.getDisplay(this);
		canvas = new GameCanvas(this);
	}

	protected void startApp() throws MIDletStateChangeException {
		display.setCurrent(canvas);
	}

	public void tick() {
	}

	public void pauseApp() {

	}

	protected void destroyApp(boolean unconditional) {
		notifyDestroyed();
	}

}
