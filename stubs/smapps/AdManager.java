/*
 * Stand-in for the smapps ad SDK, which can't be had here. It shows no ads: no banner (heights
 * 0), no full-screen ad (drawFullAd answers false, so the game closes the ad step at once), and
 * it ignores focus, keys and taps.
 */
package smapps;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public class AdManager {
    public static final int AD_CLOSED = 0;

    public static AdManager create(MIDlet midlet, int width, int height, Canvas canvas, AdCallback callback, boolean rfwp) {
        return new AdManager();
    }

    public int getTopHeight() {
        return 0;
    }

    public int getBottomHeight() {
        return 0;
    }

    public void moveFocus(boolean up, boolean down) {
    }

    public void onKey(int keyCode) {
    }

    public void handlePointer(int x, int y) {
    }

    public void setAdVisible(boolean visible) {
    }

    public boolean drawFullAd(Graphics g) {
        return false;
    }

    public void drawBanner(Graphics g, int x, int y) {
    }
}
