/*
 * Plays a game through Host and checks pausing, resuming, leaving to the menu and the stage saved
 * on leaving. Motion is measured by the Y of the scrollA sprite. A pause is confirmed by that Y
 * holding still and by the paused and play images being painted. The saved stage is read straight
 * from the MineTrack record store. Host.restart keeps that store, so one test can check that a new
 * MIDlet offers the saved stage and empties the store once it is played.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;

public class PauseTest {
    @After
    public void stop() {
        Host.stop();
    }

    private static int railsY(TrainGameCanvas canvas) {
        // scrollA is read by reflection, and its Y changes while the track scrolls.
        return ((Sprite) Host.field(canvas, "scrollA")).getY();
    }

    private static void assertFrozen(TrainGameCanvas canvas) {
        int y = railsY(canvas);
        // The sprite must not move for 400 ms. The pixel at (5, 315) is the bottom-left corner
        // that also pauses and resumes.
        Host.sleep(400);
        assertEquals("frozen", y, railsY(canvas));
        assertEquals("paused image", Host.colour("/paused.png"), Host.pixel(canvas, 120, 170));
        assertEquals("play icon", Host.colour("/play.png"), Host.pixel(canvas, 5, 315));
    }

    private static void assertMoving(TrainGameCanvas canvas) {
        int y = railsY(canvas);
        // Waits up to 2 s for the track to move again.
        Host.await("play goes on", 2000, () -> railsY(canvas) != y);
        assertFalse(canvas.gamePaused);
    }

    private static String[] savedStages() throws Exception {
        // Opens the store, creating it if absent, and reads each record as text in enumeration
        // order. It closes the store again before the game uses it. A saved stage reads as its
        // decimal digits, for example "2".
        RecordStore store = RecordStore.openRecordStore("MineTrack", true);
        RecordEnumeration records = store.enumerateRecords(null, null, false);
        String[] stages = new String[records.numRecords()];
        for (int i = 0; i < stages.length; ++i) {
            stages[i] = new String(records.nextRecord());
        }
        store.closeRecordStore();
        return stages;
    }

    /** True when the menu draws its "continue" row above "newgame". */
    private static boolean listsContinue(TrainGameCanvas canvas) {
        // The top of the menu shows img0 only when the continue row is drawn above newgame.
        return Host.pixel(canvas, 120, canvas.menuY + 2) == Host.colour("/menu/img0.png");
    }

    @Test
    public void softKeyPausesAndTheCornerTapResumes() {
        TrainGameCanvas canvas = Host.newGame(1);
        Host.key(Host.SOFT_LEFT);
        Host.await("paused", 2000, () -> canvas.gamePaused);
        assertFrozen(canvas);
        // Bottom-left corner tap.
        Host.tap(5, 315);
        assertMoving(canvas);
    }

    @Test
    public void cornerTapPausesAndTheSoftKeyResumes() {
        TrainGameCanvas canvas = Host.newGame(1);
        Host.tap(5, 315);
        Host.await("paused", 2000, () -> canvas.gamePaused);
        assertFrozen(canvas);
        Host.key(Host.SOFT_LEFT);
        assertMoving(canvas);
    }

    @Test
    public void leavingAtStageTwoListsContinueWhichPlaysThatStage() throws Exception {
        TrainGameCanvas canvas = Host.newGame(2);
        Host.key(Host.SOFT_RIGHT);
        Host.await("menu", 2000, () -> canvas.state == 9);
        assertTrue(listsContinue(canvas));
        assertEquals("2", savedStages()[0]);
        // Index 0 is the continue row, and playing it must restart the saved stage 2.
        Host.choose(canvas, 0);
        Host.await("play", 3000, () -> canvas.state == 2);
        assertEquals(2, canvas.stageLevel);
        assertMoving(canvas);
        Host.key(Host.SOFT_LEFT);
        Host.await("paused", 2000, () -> canvas.gamePaused);
        // FrameTask adds one to pendingMoves on each run. A count that stays the same for 300 ms
        // while paused means no frame timer task is still running, including one left from the
        // first game.
        int moves = canvas.pendingMoves;
        Host.sleep(300);
        assertEquals("no frame timer left running", moves, canvas.pendingMoves);
    }

    @Test
    public void leavingByTheCornerTapSavesTheStageToo() throws Exception {
        TrainGameCanvas canvas = Host.newGame(3);
        // A tap in the bottom-right corner leaves to the menu and saves the stage, as the right
        // soft key does.
        Host.tap(235, 315);
        Host.await("menu", 2000, () -> canvas.state == 9);
        assertTrue(listsContinue(canvas));
        assertEquals("3", savedStages()[0]);
    }

    @Test
    public void savedStageIsOfferedAfterARestartAndThenEmptied() throws Exception {
        TrainGameCanvas first = Host.newGame(2);
        Host.key(Host.SOFT_RIGHT);
        Host.await("menu", 2000, () -> first.state == 9);
        Host.choose(first, 5);
        Host.await("MIDlet ended", 3000, () -> !(org.microemu.MIDletBridge.getCurrentMIDlet() instanceof MineTrackMidlet));

        // Restarts in the same host, which keeps the record store. The new canvas is a different
        // object because startApp builds a new canvas for each new MIDlet instance.
        TrainGameCanvas canvas = Host.restart();
        assertTrue(canvas != first);
        assertTrue(listsContinue(canvas));
        // menuY + 5 falls in the top row, which is the continue row here.
        Host.tap(120, canvas.menuY + 5);
        Host.await("play", 3000, () -> canvas.state == 2);
        assertEquals(2, canvas.stageLevel);
        // listRecordStores returns null when no record store exists, so playing the saved stage
        // deletes the store and the continue row disappears.
        assertNull("store emptied", RecordStore.listRecordStores());
        assertFalse(listsContinue(canvas));
    }

    @Test
    public void hiddenCanvasShowsTheResumeOverlayAndTheSoftKeyResumes() throws Exception {
        TrainGameCanvas canvas = Host.newGame(2);
        Display display = Display.getDisplay(MineTrackMidlet.midlet);
        // Showing another Displayable hides the canvas. This alone must pause the game, raise the
        // overlay and save stage 2.
        display.setCurrent(new Form("call"));
        Host.await("overlay", 2000, () -> canvas.overlayShown);
        assertTrue(canvas.gamePaused);
        assertEquals("2", savedStages()[0]);
        display.setCurrent(canvas);
        Host.await("shown again", 2000, () -> display.getCurrent() == canvas);
        assertEquals("paused image", Host.colour("/paused.png"), Host.pixel(canvas, 120, 170));
        // The left soft key both removes the overlay and resumes play.
        Host.key(Host.SOFT_LEFT);
        Host.await("overlay gone", 2000, () -> !canvas.overlayShown);
        assertMoving(canvas);
    }
}
