package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts. It creates the one game canvas and shows it; a resume by the host
 * shows the same canvas again.
 */
public class MineTrackMidlet extends MIDlet {
    public static MineTrackMidlet midlet;
    /**
     * Handed to the ad manager when the canvas creates it.
     */
    public static boolean isRFWP;
    public static TrainGameCanvas childCanvas;

    protected void startApp() {
        if (midlet != this) {
            midlet = this;
            childCanvas = new TrainGameCanvas(this);
        }
        Display.getDisplay(this).setCurrent(childCanvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * Asks the device to open the URL, for example in its browser.
     */
    public void iOpenUrl(String url) {
        try {
            this.platformRequest(url);
        } catch (ConnectionNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void midpStop() {
        this.destroyApp(true);
        this.notifyDestroyed();
    }
}
