/*
 * Plays a game through Host and checks scrolling, speed, lane changes at crossings, crashes and
 * stage changes. The tests read sprites and fields by reflection while play runs on the game's own
 * threads. Some tests also write fields such as segmentCount to jump to the end of a stage.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.game.Sprite;

import org.junit.After;
import org.junit.Test;

public class PlayTest {
    /**
     * Train X for lanes 0, 1 and 2. A new game starts in lane 1.
     */
    private static final int[] LANE_X = {38, 105, 174};

    @After
    public void stop() {
        Host.stop();
    }

    private static Sprite sprite(TrainGameCanvas canvas, String name) {
        return (Sprite) Host.field(canvas, name);
    }

    private static int lane(TrainGameCanvas canvas) {
        return ((Integer) Host.field(canvas, "lane")).intValue();
    }

    /** The crossing that is on screen, or null. */
    private static Sprite crossing(TrainGameCanvas canvas) {
        Sprite left = sprite(canvas, "crossingA");
        Sprite right = sprite(canvas, "crossingB");
        // crossingA is the left crossing and crossingB the right one. When both are visible, A is
        // returned.
        return left != null && left.isVisible() ? left : right != null && right.isVisible() ? right : null;
    }

    @Test
    public void newGameScrollsTheTrackAndSpeedsUpToTheStageLimit() {
        TrainGameCanvas canvas = Host.newGame(1);
        Sprite rails = sprite(canvas, "scrollA");
        Sprite train = sprite(canvas, "train");
        Sprite oncoming = sprite(canvas, "player");
        int oncomingY = oncoming.getY();
        Host.await("rails scroll", 2000, () -> rails.getY() > 0);
        // At stage 1 the speed must settle at 15 and stay there for a further 500 ms.
        Host.await("speed 1 * 3 + 12", 5000, () -> ((Integer) Host.field(canvas, "speed")).intValue() == 15);
        Host.sleep(500);
        assertEquals(15, ((Integer) Host.field(canvas, "speed")).intValue());
        // The player's train sits flush with the bottom of the 320 px screen, while the sprite
        // named player comes down towards it.
        assertEquals("train at the bottom", 320 - train.getHeight(), train.getY());
        assertTrue("oncoming train comes down", oncoming.getY() > oncomingY);
        assertTrue(sprite(canvas, "signalA").isVisible());
    }

    @Test
    public void laneKeyTurnsOnlyWhileTheTrainIsOnACrossingsLowerHalf() {
        TrainGameCanvas canvas = Host.newGame(1);
        Host.key(Host.LEFT);
        Host.key(Host.RIGHT);
        Host.sleep(300);
        // With no crossing under the train, both lane keys are ignored.
        assertEquals("no crossing, no turn", 1, lane(canvas));

        Sprite train = sprite(canvas, "train");
        Sprite[] crossing = new Sprite[1];
        Host.await("train on a crossing's lower half", 30000, () -> {
            crossing[0] = crossing(canvas);
            // Sprite.collidesWith returns false for a hidden sprite, so a used crossing never
            // matches. The train's top must also be below the crossing's middle. For example, a
            // crossing at Y 200 and 60 px high needs a train Y above 230.
            return crossing[0] != null && train.collidesWith(crossing[0], true)
                    && train.getY() > crossing[0].getY() + crossing[0].getHeight() / 2;
        });
        boolean left = crossing[0] == sprite(canvas, "crossingA");
        Host.key(left ? Host.LEFT : Host.RIGHT);
        int expected = left ? 0 : 2;
        // The turn counts as done only once the lane has changed and the train has stopped moving
        // sideways, so its X has reached the lane's X.
        Host.await("turn", 3000, () -> lane(canvas) == expected && !((Boolean) Host.field(canvas, "moving")).booleanValue());
        assertEquals(LANE_X[expected], train.getX());
        assertFalse("crossing used up", crossing[0].isVisible());
    }

    @Test
    public void arrowTapIsReplayedUntilTheNextCrossing() {
        TrainGameCanvas canvas = Host.newGame(1);
        Sprite train = sprite(canvas, "train");
        Sprite[] crossing = new Sprite[1];
        Host.await("crossing coming", 30000, () -> {
            crossing[0] = crossing(canvas);
            // Waits until a crossing lies wholly above the train's top, so the tap comes before
            // the train reaches it.
            return crossing[0] != null && crossing[0].getY() + crossing[0].getHeight() <= train.getY();
        });
        boolean left = crossing[0] == sprite(canvas, "crossingA");
        // Taps at X 10 or 230 hit the left or right arrow. The lane must change when the train
        // reaches the crossing, within 3 s.
        Host.tap(left ? 10 : 230, 160);
        int expected = left ? 0 : 2;
        Host.await("turn at the crossing", 3000, () -> lane(canvas) == expected);
    }

    @Test
    public void meetingTheOncomingTrainEndsInTheMenuAtStageOne() {
        TrainGameCanvas canvas = Host.newGame(2);
        // Left alone, the train meets an oncoming train. The crash returns to the menu with stage
        // 1 and newgame highlighted.
        Host.await("crash back to the menu", 90000, () -> canvas.state == 9);
        assertEquals(1, canvas.stageLevel);
        assertEquals(1, canvas.menuSelection);
    }

    @Test
    public void passingTheStationRaisesTheStageAndStageFiveEndsTheRun() {
        TrainGameCanvas canvas = Host.newGame(2);
        // Setting segmentCount to levelLength puts the train at the end of the stage, so the
        // station comes next.
        canvas.segmentCount = canvas.levelLength;
        Host.await("stage 3", 15000, () -> canvas.stageLevel == 3);
        // Stage 3 has length 19. Rain shows on stage 3, but fog does not yet.
        assertEquals(12 + 7, canvas.levelLength);
        Host.await("rain on stage 3", 5000, () -> sprite(canvas, "rainA").isVisible());
        assertFalse("no fog before stage 4", sprite(canvas, "fogSprite").isVisible());
        Host.await("play goes on", 5000, () -> canvas.state == 2);

        // Finishing stage 5 ends the run in the menu and resets the stage to 1.
        canvas.stageLevel = 5;
        canvas.segmentCount = canvas.levelLength;
        Host.await("back to the menu", 20000, () -> canvas.state == 9);
        assertEquals(1, canvas.stageLevel);
    }
}
