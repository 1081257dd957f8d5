/*
 * Shows a full-screen splash canvas: the constructor loads an image resource and makes itself the
 * current screen, and each paint fills the canvas white and centres the image when it loaded.
 */
package teldetec.microedition.lcdui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Logo extends Canvas
{
    private Image logoImage;

    Logo(Display display)
    {
        setFullScreenMode(true);
        
        try
        {
            // If loading throws, logoImage stays null and paint draws only the white background.
            logoImage = Image.createImage("/teldetec/microedition/lcdui/gw");
        }
        catch (Throwable th)
        {
        }

        display.setCurrent(this);
    }
    
    protected void paint(Graphics g)
    {
        g.setColor(0xFFFFFF);

        int cW = getWidth();
        int cH = getHeight();
        
        g.fillRect(0, 0, cW, cH);
        
        if (logoImage != null)
        {
            g.drawImage(logoImage, cW / 2, cH / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
