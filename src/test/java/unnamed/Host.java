package unnamed;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the game in MicroEmulator's Headless, as the host runs it, and plays it by keys and taps
 * through the host's display.
 */
final class Host {
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;

    private Host() {
    }

    /** Starts the MIDlet with the README's arguments. */
    static void launch() {
        Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320",
                "unnamed.MineTrackMidlet"});
    }

    /** Starts the MIDlet and waits for the menu. */
    static TrainGameCanvas start() {
        launch();
        return awaitMenu();
    }

    /** Starts the MIDlet again in the same host, which keeps its record stores. */
    static TrainGameCanvas restart() {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return awaitMenu();
    }

    private static TrainGameCanvas awaitMenu() {
        TrainGameCanvas canvas = MineTrackMidlet.childCanvas;
        await("menu after logo and splash", 10000, () -> canvas.state == 9);
        return canvas;
    }

    /** Ends the MIDlet if it is still the host's current one. */
    static void stop() {
        if (MIDletBridge.getCurrentMIDlet() instanceof MineTrackMidlet) {
            MineTrackMidlet.childCanvas.shutdown();
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(MineTrackMidlet.midlet).getDisplayAccess();
    }

    static void key(int keyCode) {
        DisplayAccess display = display();
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
    }

    static void tap(int x, int y) {
        DisplayAccess display = display();
        display.pointerPressed(x, y);
        display.pointerReleased(x, y);
    }

    /** Starts the MIDlet and a new game at the given stage, and waits for the frame timer. */
    static TrainGameCanvas newGame(int stage) {
        TrainGameCanvas canvas = start();
        canvas.stageLevel = stage;
        choose(canvas, 1);
        await("play", 3000, () -> canvas.state == 2 && canvas.pendingMoves > 0);
        return canvas;
    }

    /** Chooses a menu entry by its index in GameScreen.menuLabels and waits for play or screen. */
    static void choose(TrainGameCanvas canvas, int index) {
        while (canvas.menuSelection != index) {
            int before = canvas.menuSelection;
            key(canvas.menuSelection < index ? DOWN : UP);
            await("menu highlight moves", 2000, () -> canvas.menuSelection != before);
        }
        key(FIRE);
    }

    static void await(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(5);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Reads a private field of the game canvas or its GameScreen. */
    static Object field(TrainGameCanvas canvas, String name) {
        try {
            Field field;
            try {
                field = TrainGameCanvas.class.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                field = GameScreen.class.getDeclaredField(name);
            }
            field.setAccessible(true);
            return field.get(canvas);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Paints the canvas as the host would and returns the colour at x, y. */
    static int pixel(TrainGameCanvas canvas, int x, int y) {
        Image screen = Image.createImage(240, 320);
        canvas.paint(screen.getGraphics());
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /** The colour of a placeholder image. */
    static int colour(String resource) {
        try {
            int[] rgb = new int[1];
            Image.createImage(resource).getRGB(rgb, 0, 1, 0, 0, 1, 1);
            return rgb[0] & 0xffffff;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
