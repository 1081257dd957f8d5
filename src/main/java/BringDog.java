import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDletStateChangeException;

import teldetec.microedition.lcdui.MIDhack;

public class BringDog extends MIDhack {

	public Display display2 = null;
	public GameCanvas canvas = null;

	public BringDog() {
		display2 = Display.getDisplay(this);
		canvas = new GameCanvas(this);
	}

	protected void startApp() throws MIDletStateChangeException {
		display2.setCurrent(canvas);
	}

	public void tick() {
	}

	public void pauseApp() {

	}

	protected void destroyApp(boolean arg0) {
		notifyDestroyed();
	}

}
