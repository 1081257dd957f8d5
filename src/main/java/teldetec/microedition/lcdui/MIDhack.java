/*
 * An abstract MIDlet base whose constructor stores itself and its Display in static fields, shows
 * the Logo splash, then blocks for half a second before subclass construction continues.
 */
package teldetec.microedition.lcdui;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class MIDhack extends MIDlet
{
    public static MIDlet m;
    public static Display d;

    public MIDhack()
    {
        m = this;
        d = Display.getDisplay(this);
        
        new Logo(d);
        
        try
	{
            Thread.sleep(500);
	}
	catch(Throwable th)
        {
            // An interrupt during the pause escapes unchecked.
            throw rethrow(th);
        }
    }

    // Rethrows any throwable without declaring it as a checked exception
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
