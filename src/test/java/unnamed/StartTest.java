/*
 * Times the start-up sequence. Launching without waiting for the menu lets the test see state 8
 * straight away, then state 10 and state 9. It checks that the first phase lasts about 3 s, the
 * second about 2 s, and that newgame is then highlighted.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class StartTest {
    @After
    public void stop() {
        Host.stop();
    }

    @Test
    public void logoThenSplashThenMenu() {
        Host.launch();
        long started = System.currentTimeMillis();
        TrainGameCanvas canvas = MineTrackMidlet.childCanvas;
        // The canvas must already exist and be in state 8 as soon as launch returns.
        assertEquals(8, canvas.state);
        Host.await("splash", 4000, () -> canvas.state == 10);
        long logo = System.currentTimeMillis() - started;
        Host.await("menu", 3000, () -> canvas.state == 9);
        // The splash time is measured from the end of the logo phase, not from launch.
        long splash = System.currentTimeMillis() - started - logo;
        assertTrue("logo about 3 s, was " + logo, logo >= 2000 && logo < 4000);
        assertTrue("splash about 2 s, was " + splash, splash >= 1800 && splash < 3000);
        assertEquals("newgame highlighted", 1, canvas.menuSelection);
    }
}
