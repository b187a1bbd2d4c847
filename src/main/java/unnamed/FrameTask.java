package unnamed;

import java.util.TimerTask;

/**
 * The frame timer's task: each run queues one move, which the screen's worker loop turns into
 * processMoves and a repaint.
 */
public class FrameTask extends TimerTask {
    private GameScreen screen;

    public FrameTask(GameScreen screen) {
        this.screen = screen;
    }

    public void run() {
        this.screen.pendingMoves++;
    }
}
