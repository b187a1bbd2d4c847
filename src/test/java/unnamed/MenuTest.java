/*
 * Plays the menu through Host, pressing keys and tapping the emulator display, then polls canvas
 * fields such as state, menuSelection and soundEnabled until they reach the expected value or time
 * out. Each test starts a new MIDlet with Host.start, which returns once state 9 follows the logo
 * and splash. Screens are checked by painting the canvas into an image and comparing a pixel with
 * the top-left pixel of a resource image. The @After hook ends a MIDlet that is still running, so
 * each test starts from a fresh host state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

public class MenuTest {
    /**
     * Runs after every test. It does nothing when the test already ended the MIDlet through the
     * exit row.
     */
    @After
    public void stop() {
        Host.stop();
    }

    /**
     * Polls the host for up to 3 s until its current MIDlet is no longer the game's.
     */
    private static void awaitMidletEnded() {
        Host.await("MIDlet ended", 3000, () -> !(MIDletBridge.getCurrentMIDlet() instanceof MineTrackMidlet));
    }

    /**
     * Presses and releases one key, then polls for up to 2 s rather than reading menuSelection at
     * once, so a key that takes effect after key() returns still passes.
     */
    private static void keyTo(TrainGameCanvas canvas, int keyCode, int selection) {
        Host.key(keyCode);
        Host.await("highlight on " + selection, 2000, () -> canvas.menuSelection == selection);
    }

    @Test
    public void keysMoveAndWrapTheHighlightAndFireOpensTheScreen() {
        TrainGameCanvas canvas = Host.start();
        // UP from the first highlighted row, 1, lands on 5 rather than 0, so the highlight wraps
        // to the bottom without stopping at row 0. DOWN from 5 then wraps back to 1.
        keyTo(canvas, Host.UP, 5);
        keyTo(canvas, Host.DOWN, 1);
        // Key codes 56 and 50 are the number keys 8 and 2 in MIDP. They move the highlight down
        // and up like the arrows do.
        keyTo(canvas, 56, 2);
        keyTo(canvas, 50, 1);
        keyTo(canvas, Host.DOWN, 2);
        Host.key(Host.FIRE);
        Host.await("help", 2000, () -> canvas.state == 3);
        // Key 53 is the number key 5. Here it leaves help, and below it opens the highlighted row,
        // acting like FIRE in both places.
        Host.key(53);
        Host.await("menu", 2000, () -> canvas.state == 9);
        // The highlight stays on 2 after returning from help, so one DOWN reaches 3.
        keyTo(canvas, Host.DOWN, 3);
        Host.key(53);
        Host.await("sound", 2000, () -> canvas.state == 4);
    }

    @Test
    public void tappingARowOpensItsScreenAndTheExitRowEndsTheMidlet() {
        TrainGameCanvas canvas = Host.start();
        // Row index k is expected to start at menuY + k * menuRowHeight, and row is the top of row
        // 1. Adding 5 puts a tap inside a row. For example, menuY 100 and menuRowHeight 30 give
        // row 130, a help tap at 165 and an exit tap at 255. With an odd row height the two halves
        // sum to one less than the full height.
        int row = canvas.menuY + canvas.menuRowHeight / 2 + canvas.menuRowHeight / 2;
        Host.tap(120, row + canvas.menuRowHeight + 5);
        Host.await("help", 2000, () -> canvas.state == 3);
        // A tap in the bottom-right corner leaves help.
        Host.tap(235, 315);
        Host.await("menu", 2000, () -> canvas.state == 9);
        Host.tap(120, row + 4 * canvas.menuRowHeight + 5);
        awaitMidletEnded();
    }

    @Test
    public void helpShowsTheBorderedPanelWithItsScrollBarAndFireGoesBack() {
        TrainGameCanvas canvas = Host.start();
        Host.choose(canvas, 2);
        Host.await("help", 2000, () -> canvas.state == 3);
        // MenuPanel draws its frame, scroll bar and thumb in colour 0. Host.pixel masks off alpha,
        // so black reads as 0. The two frame pixels lie on the left and top edges, and the third
        // pixel lies in the bar column at the right edge.
        assertEquals("frame", 0, Host.pixel(canvas, 4, 100));
        assertEquals("frame", 0, Host.pixel(canvas, 120, 31));
        assertEquals("scroll bar", 0, Host.pixel(canvas, 232, 40));
        int ink = 0;
        // Counts black pixels along one row inside the content area. Any ink shows that the first
        // wrapped line was drawn.
        for (int x = 7; x < 120; ++x) {
            ink += Host.pixel(canvas, x, 40) == 0 ? 1 : 0;
        }
        assertTrue("first line of help text", ink > 0);
        Host.key(Host.FIRE);
        Host.await("menu", 2000, () -> canvas.state == 9);
    }

    @Test
    public void soundScreenLeftTurnsSoundOffAndRightTurnsItOn() {
        TrainGameCanvas canvas = Host.start();
        Host.choose(canvas, 3);
        Host.await("sound", 2000, () -> canvas.state == 4);
        Host.key(Host.LEFT);
        Host.await("off", 2000, () -> !canvas.soundEnabled);
        // The pixel sampled in the middle of the screen must match the Off image, then the On
        // image.
        assertEquals(Host.colour("/Off.png"), Host.pixel(canvas, 120, 170));
        Host.key(Host.RIGHT);
        Host.await("on", 2000, () -> canvas.soundEnabled);
        assertEquals(Host.colour("/On.png"), Host.pixel(canvas, 120, 170));
        // A tap on the right edge while sound is on turns it off. So a tap on that strip does not
        // act like the Right key, which turned sound on.
        Host.tap(230, 160);
        Host.await("off by the right strip", 2000, () -> !canvas.soundEnabled);
        assertEquals(Host.colour("/Off.png"), Host.pixel(canvas, 120, 170));
        Host.key(Host.SOFT_RIGHT);
        Host.await("menu", 2000, () -> canvas.state == 9);
    }

    @Test
    public void aboutOpensThePrivacyPolicyOnlyWhenItIsSelected() {
        List<String> requests = new Vector<>();
        // Records the text of every message the emulator raises. The test expects a request to
        // open a URL to show up as such a message, with text that ends in the URL.
        Message.addListener((level, title, text, throwable) -> requests.add(text));
        TrainGameCanvas canvas = Host.start();
        Host.choose(canvas, 4);
        Host.await("about", 2000, () -> canvas.state == 5);
        // Paints once and discards the colour before creditsBottom is read, so the field reflects
        // a painted about screen.
        Host.pixel(canvas, 0, 0);
        int policyY = canvas.creditsBottom + 2;
        assertEquals(Host.colour("/privacyPolicy.png"), Host.pixel(canvas, 120, policyY));
        Host.key(Host.FIRE);
        Host.await("menu", 2000, () -> canvas.state == 9);
        // Waits 300 ms so that a late request would have arrived. FIRE with the policy entry not
        // selected must open nothing.
        Host.sleep(300);
        assertTrue(requests.isEmpty());

        Host.choose(canvas, 4);
        Host.await("about", 2000, () -> canvas.state == 5);
        Host.key(Host.DOWN);
        Host.await("policy selected", 2000, () -> ((Boolean) Host.field(canvas, "policySelected")).booleanValue());
        assertEquals(Host.colour("/privacyPolicy_sel.png"), Host.pixel(canvas, 120, policyY));
        Host.key(Host.FIRE);
        Host.await("URL handed to the device", 2000, () -> !requests.isEmpty());
        assertTrue(requests.get(0), requests.get(0).endsWith(Config.privacyPolicyUrl));
        // Firing the selected policy entry also returns to the menu.
        assertEquals(9, canvas.state);

        Host.choose(canvas, 4);
        Host.await("about", 2000, () -> canvas.state == 5);
        // A tap 2 px above creditsBottom opens nothing. A tap 15 px below it, on the policy image,
        // opens Config.url rather than the privacy policy address.
        Host.tap(120, canvas.creditsBottom - 2);
        Host.sleep(300);
        assertEquals("a tap above the policy image", 1, requests.size());
        Host.tap(120, canvas.creditsBottom + 15);
        Host.await("URL handed to the device by a tap", 2000, () -> requests.size() == 2);
        assertTrue(requests.get(1), requests.get(1).endsWith(Config.url));
    }

    @Test
    public void exitStopsTheGameAndEndsTheMidlet() {
        TrainGameCanvas canvas = Host.start();
        Host.choose(canvas, 5);
        awaitMidletEnded();
        // After exit, the worker loop's running flag must be false and the frame timer field must
        // be cleared. Both are read by reflection.
        assertFalse("worker loop ended", ((Boolean) Host.field(canvas, "running")).booleanValue());
        assertEquals(null, Host.field(canvas, "gameTimer"));
    }
}
