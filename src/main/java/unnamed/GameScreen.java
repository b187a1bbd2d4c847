/*
 * Runs a full-screen MIDP canvas as a state machine keyed on state: logo 8, splash 10, menu 9,
 * play 0/1 then 2, help 3, sound 4, about 5, high scores 7, exit 6, full-screen ad 11. The
 * constructor loads images, fits the help panel between the ad banners and starts a worker thread.
 * That thread moves from logo to splash to menu on timers and passes queued moves to processMoves
 * during play. keyPressed stores a menu choice in pendingAction and shows state 11 first;
 * onAdClosed then applies it. paint draws the current state and, outside state 11, the ad banner.
 * A subclass supplies drawing, timing, saving, restoring and audio.
 */
package unnamed;

import java.io.IOException;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import smapps.AdCallback;
import smapps.AdManager;

public abstract class GameScreen extends GameCanvas implements Runnable, AdCallback {
    /**
     * State to enter once the full-screen ad closes; -1 means none. onAdClosed applies it and
     * resets it to -1, so a later close leaves the state as it is.
     */
    public int pendingAction = -1;
    private Player reservedPlayer;
    Player sfxPlayer;
    Player musicPlayer;
    HighScoreStore highScoreStore;
    private Vector scoreList;
    int stageLevel;
    TimerTask timerTask;
    int menuX;
    protected Image[] menuImages;
    private Image[] menuSelectedImages;
    /**
     * Index into menuLabels of the highlighted row. With the continue row hidden it stays in 1..5;
     * with it shown, in 0..5.
     */
    int menuSelection;
    String[] menuLabels;
    int menuRowHeight;
    /**
     * Count of queued moves. The worker thread passes it to processMoves during play and then sets
     * it to 0; keyPressed also zeroes it, so it is volatile.
     */
    volatile int pendingMoves;
    int segmentCount;
    int levelLength;
    int volumeSteps;
    Graphics canvasGraphics;
    int soundState;
    boolean soundEnabled;
    /**
     * Set only when play is paused by key -6; paint then shows the play image in the bottom-left,
     * and a second -6 resumes.
     */
    boolean pauseRequested;
    /**
     * True while play is halted; the worker loop reads it, so it is volatile. It stays true after
     * leaving play for the menu, which makes the menu list the continue row.
     */
    volatile boolean gamePaused;
    /**
     * Set by hideNotify when it saves the stage; while true, key -6 resumes and key -7 shuts down,
     * and paint draws the paused screen instead of the game-over image.
     */
    boolean overlayShown;
    boolean leftTapPending;
    boolean rightTapPending;
    /**
     * Worker loop condition; only shutdown clears it.
     */
    private volatile boolean running;
    Sprite fireSprite;
    Image leftSideImage;
    Image rightSideImage;
    Image cornerImage;
    Image bottomLeftImage;
    /**
     * While non-empty, the menu shows the continue row and play states 0 and 1 call restoreStage
     * before initGame.
     */
    Vector savedStages;
    VolumeControl sfxVolume;
    VolumeControl musicVolume;
    protected AdManager adManager;
    protected int screenWidth;
    protected int screenHeight;
    /**
     * Y of the privacy-policy image on the about screen, recorded each time that screen is drawn.
     */
    protected int creditsBottom;
    /**
     * screenWidth minus 240 when the width is not 240, otherwise 0. Play is drawn shifted right by
     * half of it to centre a 240-wide layout: a 320-wide screen gives 80 and a 40-pixel shift.
     */
    protected int xOffset;
    /**
     * Whether the privacy-policy button on the about screen is highlighted; keys -1 and -2 toggle
     * it, and leaving the screen while it is set opens the policy URL.
     */
    private boolean policySelected;
    protected Image privacyPolicyImage;
    private Image privacyPolicySelectedImage;
    private Image pausedImage;
    private Image playImage;
    private Font font;
    private MenuPanel menuPanel;
    private int adTopHeight;
    private int adBottomHeight;
    private Image[] soundIcons;
    /**
     * Index into soundIcons: 0 when sound is on, 1 when off.
     */
    protected int soundIndex;
    private Image logoImage;
    private Image splashImage;
    private Image gameOverImage;
    private Image menuBackgroundImage;
    private Image splashBackground;
    int menuY;
    /**
     * Current screen. It is volatile because the worker thread advances it while paint and key
     * events read and write it.
     */
    public volatile int state;

    public GameScreen() {
        super(false);
        this.pendingAction = -1;
        this.reservedPlayer = null;
        this.sfxPlayer = null;
        this.musicPlayer = null;
        // Order matters: index i names images img i and img i+6, and the fire-key mapping relies
        // on continue at 0 and exit at 5.
        this.menuLabels = new String[]{"continue", "newgame", "help", "sound", "about", "exit"};
        this.menuImages = new Image[6];
        this.menuSelectedImages = new Image[6];
        this.stageLevel = 1;
        this.menuRowHeight = 50;
        this.segmentCount = 0;
        this.levelLength = 12;
        this.volumeSteps = 5;
        this.canvasGraphics = this.getGraphics();
        this.soundEnabled = true;
        this.running = true;
        Font.getFont(64, 1, 0);
        Font.getFont(0, 1, 8);
        this.screenWidth = 0;
        this.policySelected = false;
        this.font = Font.getFont(0, 0, 8);
        this.soundIcons = new Image[2];
        this.soundIndex = 0;
        // Full-screen mode is set before the size is read, so screenWidth, screenHeight and the ad
        // manager's size cover the whole display.
        this.setFullScreenMode(true);
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        if (this.screenWidth != 240) {
            this.xOffset = this.screenWidth - 240;
        }

        // The ad manager reports the top and bottom banner heights; what remains between them is
        // the free height for the help panel.
        this.adManager = AdManager.create(MineTrackMidlet.midlet, this.getWidth(), this.getHeight(), this, this, MineTrackMidlet.isRFWP);
        this.adTopHeight = this.adManager.getTopHeight();
        this.adBottomHeight = this.adManager.getBottomHeight();
        int freeHeight = this.screenHeight - (this.adTopHeight + this.adBottomHeight);
        this.menuPanel = new MenuPanel();
        // Fit the help panel into the space left between the ad banners
        int panelWidth = ImageUtil.scale(this.screenWidth, 96);
        // Ten pixels are held back from the free height. A 320-high screen with 50-pixel banners
        // top and bottom gives 220 free and a 210-high panel.
        int panelHeight = freeHeight - 10;
        this.menuPanel.width = panelWidth;
        this.menuPanel.height = panelHeight;
        // The content area is the panel minus border and padding on both sides, and also minus the
        // scroll bar on the width.
        this.menuPanel.contentWidth = panelWidth - 2 * this.menuPanel.border - 2 * this.menuPanel.padding - this.menuPanel.scrollBarWidth;
        this.menuPanel.contentHeight = panelHeight - 2 * this.menuPanel.border - 2 * this.menuPanel.padding;
        // The panel top sits 31 pixels below the top banner.
        this.menuPanel.setOrigin(ImageUtil.scale(this.screenWidth, 2), this.adTopHeight + 6 + 25);
        this.menuPanel.addItem(Config.helpText);
        // Start on the logo screen; the worker thread moves on to the splash after 3 seconds.
        this.state = 8;
        this.highScoreStore = new HighScoreStore();
        this.savedStages = new Vector();

        // All images load in one try block, so a failure leaves that image and every later one in
        // the block null.
        try {
            this.soundIcons[0] = Image.createImage("/On.png");
            this.soundIcons[1] = Image.createImage("/Off.png");
            this.privacyPolicyImage = Image.createImage("/privacyPolicy.png");
            this.privacyPolicySelectedImage = Image.createImage("/privacyPolicy_sel.png");
            this.pausedImage = Image.createImage("/paused.png");
            this.playImage = Image.createImage("/play.png");
            this.logoImage = Image.createImage("/logo.png");
            this.splashImage = Image.createImage("/splash.png");
            this.gameOverImage = Image.createImage("/gameover.png");
            this.menuBackgroundImage = Image.createImage("/menubackground.png");
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.loadMenuImages();
        // Row 1 (newgame) is the first visible row, because the continue row is hidden while no
        // stage is saved and play is not paused.
        this.menuSelection = 1;
        this.updateAudio();
        // The worker thread starts last, after every field it reads is set.
        new Thread(this).start();
    }

    /**
     * Loads the splash background scaled to the screen. For each menu row i it loads a normal
     * image img i and a highlighted image img i+6, both scaled to the same size so rows line up;
     * row 2 uses img2 and img8. An IOException stops the loop and leaves the later rows null.
     */
    private void loadMenuImages() {
        try {
            this.splashBackground = Image.createImage("/splash.png");
            this.splashBackground = ImageUtil.scaleImage(this.splashBackground, this.screenWidth, this.screenHeight);

            for (int index = 0; index < this.menuLabels.length; ++index) {
                this.menuImages[index] = Image.createImage(new StringBuffer().append("/menu/img").append(index).append(".png").toString());
                this.menuImages[index] = ImageUtil.scaleImage(this.menuImages[index], ImageUtil.scale(this.screenWidth, 58), ImageUtil.scale(this.screenHeight, 10));
                this.menuSelectedImages[index] = Image.createImage(new StringBuffer().append("/menu/img").append(index + 6).append(".png").toString());
                this.menuSelectedImages[index] =
                        ImageUtil.scaleImage(this.menuSelectedImages[index], ImageUtil.scale(this.screenWidth, 58), ImageUtil.scale(this.screenHeight, 10));
                System.out.println(new StringBuffer().append(" i ").append(index).append("Image ").append(this.menuSelectedImages[index]).toString());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void onResume() {
        this.updateAudio();
    }

    /**
     * Re-reads the audio settings through updateAudio, then starts the effects player if sound is
     * on or stops it if off; with no player nothing happens.
     */
    public final void resumeSfx() {
        this.updateAudio();

        try {
            if (this.soundEnabled) {
                if (this.sfxPlayer != null) {

                    this.sfxPlayer.start();

                }
            } else if (this.sfxPlayer != null) {
                this.sfxPlayer.stop();
            }
        } catch (MediaException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same as resumeSfx, for the music player.
     */
    public final void resumeMusic() {
        this.updateAudio();

        try {
            if (this.soundEnabled) {
                if (this.musicPlayer != null) {

                    this.musicPlayer.start();

                }
            } else if (this.musicPlayer != null) {
                this.musicPlayer.stop();
            }
        } catch (MediaException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public final void reset() {
    }

    /**
     * Stops and releases the effects player and drops the reference, so a second call does
     * nothing.
     */
    public final void stopSfx() {
        try {
            if (this.sfxPlayer != null) {
                this.sfxPlayer.stop();
                this.sfxPlayer.deallocate();
                this.sfxPlayer = null;
            }
        } catch (MediaException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public final void stopMusic() {
        try {
            if (this.musicPlayer != null) {
                this.musicPlayer.stop();
                this.musicPlayer.deallocate();
                this.musicPlayer = null;
            }
        } catch (MediaException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Called by paint when entering play, after any saved stage is restored.
     */
    public abstract void initGame();

    /**
     * Clears to white and draws the screen for the current state. It then draws the parts that
     * depend on state: the ad banner, the play-mode bottom-left button and the corner image.
     */
    public void paint(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());

        switch (this.state) {
            case 0:
            case 1:
                // Entering play clears the pause flags, resumes effects and restarts the timer if
                // play was paused.
                this.pauseRequested = false;
                this.soundState = 0;
                this.reset();
                this.resumeSfx();
                if (this.gamePaused) {
                    this.startTimer();
                    this.gamePaused = false;
                }

                // A saved stage is restored before initGame. While one is saved, the menu lists
                // "continue".
                if (this.savedStages.size() > 0) {
                    this.restoreStage();
                    System.out.println(new StringBuffer().append("contin  ").append(this.savedStages.size()).toString());
                }

                // The state becomes 2, so later repaints draw the game instead of setting it up
                // again.
                this.initGame();
                this.state = 2;
                break;
            case 2:
                if (!this.gamePaused) {
                    try {
                        // On screens not 240 wide the margins are filled black and drawing shifts
                        // by half of xOffset. It shifts back afterwards so the banner and side
                        // images use screen coordinates.
                        if (this.screenWidth != 240) {
                            g.setColor(0);
                            g.fillRect(0, 0, this.screenWidth, this.screenHeight);
                            g.translate(this.xOffset / 2, 0);
                        }

                        this.drawGame(g);
                        if (this.screenWidth != 240) {
                            g.translate(-(this.xOffset / 2), 0);
                        }
                    } catch (Exception ex) {
                        // A failing drawGame is only printed, so the banner and side images still
                        // draw.
                        System.out.println(new StringBuffer().append("Exception in drawGame  ").append(ex).toString());
                    }
                }

                if (this.pauseRequested && this.gamePaused) {
                    this.drawPaused(g);
                }

                if (this.overlayShown) {
                    this.drawPaused(g);
                } else if (this.gamePaused && this.fireSprite.isVisible()) {
                    // Paused with the fire sprite visible and no overlay shows the game-over
                    // image. drawGame was skipped above because gamePaused is true.
                    System.out.println("checkCollision 322");
                    try {
                        g.drawImage(this.gameOverImage, this.getWidth() / 2, this.getHeight() / 2, 3);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Anchor 0 is top-left, so the image hugs the right edge and is centred
                // vertically.
                g.drawImage(this.rightSideImage, this.getWidth() - this.rightSideImage.getWidth(), (this.getHeight() - this.rightSideImage.getHeight()) / 2, 0);
                break;
            case 3:
                // The help panel draws Config.helpText. Drawing errors are swallowed, and the clip
                // is reset to the full screen afterwards.
                System.out.println(" draw help ");
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, this.screenWidth, this.screenHeight);

                try {
                    this.menuPanel.draw(g);
                    g.drawImage(this.cornerImage, this.getWidth() - this.cornerImage.getWidth(), this.getHeight() - this.cornerImage.getHeight(), 0);
                } catch (Exception ignored) {
                }

                g.setClip(0, 0, this.screenWidth, this.screenHeight);
                break;
            case 4:
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, this.getWidth(), this.getHeight());

                try {
                    g.drawImage(this.menuBackgroundImage, 0, 0, 0);
                    // Anchors 20 and 24 are TOP|LEFT and TOP|RIGHT, so the arrows sit on the left
                    // and right edges with their tops at mid-height. The sound icon between them
                    // uses 17, which is HCENTER|TOP.
                    g.drawImage(Image.createImage("/leftarrow.png"), 0, this.getHeight() / 2, 20);
                    g.drawImage(Image.createImage("/rightarrow.png"), this.getWidth(), this.getHeight() / 2, 24);
                    g.drawImage(this.soundIcons[this.soundIndex], this.getWidth() / 2, this.getHeight() / 2, 17);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                g.setColor(0);
                int startY;
                if (this.privacyPolicyImage != null) {
                    // The text block is lifted by two font heights plus the image height, and
                    // lines are spaced font height + 5. With a 320-high screen, font 16 and image
                    // 30: startY is 98, lines fall at 98, 119, 140 and 161, and the image at 182.
                    startY = this.screenHeight / 2 - (this.font.getHeight() * 2 + this.privacyPolicyImage.getHeight());
                    g.drawString(AppStrings.aboutTitle, this.screenWidth / 2, startY, 17);
                    g.drawString(AppStrings.aboutSubtitle, this.screenWidth / 2, startY + this.font.getHeight() + 5, 17);
                    g.drawString("Developed By", this.screenWidth / 2, startY + 2 * (this.font.getHeight() + 5), 17);
                    g.drawString(AppStrings.developerName, this.screenWidth / 2, startY + 3 * (this.font.getHeight() + 5), 17);
                    this.creditsBottom = startY + 4 * (this.font.getHeight() + 5);
                    if (!this.policySelected) {
                        g.drawImage(this.privacyPolicyImage, this.screenWidth / 2, startY + 4 * (this.font.getHeight() + 5), 17);
                    } else {
                        g.drawImage(this.privacyPolicySelectedImage, this.screenWidth / 2, startY + 4 * (this.font.getHeight() + 5), 17);
                    }
                } else {
                    // Without the image only the two-font-height lift applies.
                    startY = this.screenHeight / 2 - 2 * this.font.getHeight();
                    g.drawString(AppStrings.aboutTitle, this.screenWidth / 2, startY, 17);
                    g.drawString(AppStrings.aboutSubtitle, this.screenWidth / 2, startY + this.font.getHeight() + 5, 17);
                    g.drawString("Developed By", this.screenWidth / 2, startY + 2 * (this.font.getHeight() + 5), 17);
                    g.drawString(AppStrings.developerName, this.screenWidth / 2, startY + 3 * (this.font.getHeight() + 5), 17);
                }
                break;
            case 6:
                // Exit releases sound, stops the timer and ends the worker loop through shutdown
                // before the ad is drawn.
                this.shutdown();
                // falls through to show the full-screen ad
            case 11:
                System.out.println("come inside full add");
                this.adManager.setAdVisible(true);

                // If no full ad can be drawn, onAdClosed runs at once and applies pendingAction,
                // so a menu choice is not held up. When state 6 was set by onAdClosed,
                // pendingAction is already -1 and the state stays 6.
                if (!this.adManager.drawFullAd(g)) {
                    this.onAdClosed(AdManager.AD_CLOSED);
                }
                break;
            case 7:
                this.drawHighScores(g);
                break;
            case 8:
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, this.getWidth(), this.getHeight());

                try {
                    g.drawImage(this.logoImage, this.getWidth() / 2, this.getHeight() / 2, 3);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 9:
                try {
                    g.drawImage(this.splashBackground, 0, 0, 0);
                    // The short menu, without continue, starts half a row lower and draws rows
                    // 1..5; otherwise all six rows are drawn from menuY. Each row is centred with
                    // anchor 17 and moves y down by its own image height.
                    startY = this.menuY;
                    if (!this.gamePaused && this.savedStages.size() <= 0) {
                        int startY1 = startY + this.menuImages[0].getHeight() / 2;

                        for (int i = 1; i < this.menuLabels.length; ++i) {
                            if (i == this.menuSelection) {
                                g.drawImage(this.menuSelectedImages[i], this.screenWidth / 2, startY1, 17);
                            } else {
                                g.drawImage(this.menuImages[i], this.screenWidth / 2, startY1, 17);
                            }

                            startY1 += this.menuImages[i].getHeight();
                        }
                    } else {
                        for (int index = 0; index < this.menuLabels.length; ++index) {
                            if (index == this.menuSelection) {
                                g.drawImage(this.menuSelectedImages[index], this.screenWidth / 2, startY, 17);
                            } else {
                                g.drawImage(this.menuImages[index], this.screenWidth / 2, startY, 17);
                            }

                            startY += this.menuImages[index].getHeight();
                        }
                    }

                    // updateMenu runs on every menu repaint, after the rows are drawn.
                    this.updateMenu();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10:
                try {
                    g.drawImage(this.splashImage, 0, 0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

        // Every state but the full-screen ad resets the clip and draws the banner at the top with
        // ad visibility off.
        if (this.state != 11) {
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            this.adManager.setAdVisible(false);
            this.adManager.drawBanner(g, 0, 0);
        }

        if (this.state == 2) {
            // During play the bottom-left shows the play button after a key pause. Otherwise it
            // shows bottomLeftImage, unless the child canvas is ready or the overlay is up.
            if (this.pauseRequested && this.gamePaused) {
                g.drawImage(this.playImage, 0, this.getHeight() - this.pausedImage.getHeight(), 0);
            } else if (!MineTrackMidlet.childCanvas.childReady && !this.overlayShown) {
                g.drawImage(this.bottomLeftImage, 0, this.getHeight() - this.bottomLeftImage.getHeight(), 0);
            }
        }

        // States 0 to 7 get the corner image unless the resume overlay is shown.
        if (this.state < 8 && !this.overlayShown) {
            g.drawImage(this.cornerImage, this.getWidth() - this.cornerImage.getWidth(), this.getHeight() - this.cornerImage.getHeight(), 0);
        }

    }

    /**
     * The code argument is not read. A stored pendingAction becomes the state, for example 4 after
     * choosing sound; it is then cleared and a repaint draws the new screen.
     */
    public final void onAdClosed(int code) {
        System.out.println(new StringBuffer().append("inside advertisementsCallBack").append(this.pendingAction).toString());
        if (this.pendingAction != -1) {
            this.state = this.pendingAction;
        }

        this.pendingAction = -1;
        this.repaint();
    }

    /**
     * serviceRepaints blocks until the queued paint has run, so callers see the screen updated on
     * return.
     */
    public final void refreshScreen() {
        this.repaint();
        this.serviceRepaints();
    }

    abstract void startTimer();

    abstract void restoreStage();

    /**
     * Draws the game under the centred paused image; errors are ignored so the rest of paint goes
     * on.
     */
    private void drawPaused(Graphics g) {
        try {
            System.out.println("Game paused");
            this.drawGame(g);
            g.drawImage(this.pausedImage, (this.getWidth() - this.pausedImage.getWidth()) / 2, this.getHeight() / 2, 0);
        } catch (Exception ignored) {
        }

    }

    abstract void updateMenu();

    abstract void updateAudio();

    abstract void stopTimer();

    /**
     * Opens the HighScore store, reads its records and closes it. It draws one red line per
     * record, 35 pixels apart and numbered from 1: the third record is drawn at y 105 as "3)"
     * followed by its text. The list is emptied after drawing, so each paint reads the store
     * again.
     */
    private void drawHighScores(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());

        try {
            g.drawImage(this.menuBackgroundImage, 0, 0, 0);
            this.highScoreStore.open("HighScore");
            this.scoreList = this.highScoreStore.getRecords();
            this.highScoreStore.close();
            System.out.println(this.scoreList.size());

            for (int i = 0; i < this.scoreList.size(); ++i) {
                int y = (i + 1) * 35;
                g.setColor(255, 0, 0);
                g.drawString(new StringBuffer().append(String.valueOf(i + 1)).append(")").append(this.scoreList.elementAt(i).toString()).toString(), this.getWidth() / 2 - 10, y, 17);
            }

            this.scoreList.removeAllElements();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    abstract void drawGame(Graphics g);

    /**
     * Sound is released and the timer stopped before running is cleared, which ends the worker
     * loop; finish runs last. If stopTimer throws, running stays true.
     */
    public final void shutdown() {
        this.reset();
        this.stopSfx();
        this.stopMusic();

        try {
            this.stopTimer();

            this.running = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.finish();
    }

    abstract void finish();

    abstract void saveStage();

    /**
     * Leaving the screen during play marks it paused and stops the timer. If the fire sprite is
     * hidden, saveStage runs and the resume overlay is shown. Both players are released in every
     * state.
     */
    public void hideNotify() {
        try {
            if (this.state == 2) {
                this.gamePaused = true;
                if (!this.fireSprite.isVisible()) {
                    this.saveStage();
                    this.overlayShown = true;
                }

                this.stopTimer();
            }

            this.soundState = 0;
            if (this.sfxPlayer != null) {
                this.stopSfx();
                this.sfxPlayer = null;
            }

            if (this.musicPlayer != null) {
                this.stopMusic();
                this.musicPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles a key in three passes. The first pauses, resumes or leaves play by key code; the
     * second runs the per-state action; the third moves ad focus by key code. adManager.onKey and
     * a repaint follow every key.
     */
    public void keyPressed(int keyCode) {
        int keyAction = this.getGameAction(keyCode);
        this.getGraphics();

        try {
            if (this.overlayShown) {
                // With the overlay up, -6 during paused play resumes and clears every pause flag,
                // while -7 shuts down.
                if (this.state == 2 && keyCode == -6 && this.gamePaused) {
                    this.soundState = 0;
                    this.startTimer();
                    this.gamePaused = false;
                    this.pauseRequested = false;
                    this.overlayShown = false;
                    this.repaint();
                } else if (keyCode == -7) {
                    this.shutdown();
                    this.repaint();
                }
            } else if (!this.gamePaused && !this.pauseRequested && this.state == 2 && keyCode == -6) {
                this.soundState = 0;
                this.pauseRequested = true;
                this.gamePaused = true;
                this.reset();
                this.stopSfx();
                this.stopMusic();
                this.stopTimer();
                this.repaint();
            } else if (this.pauseRequested && keyCode == -6 && this.state == 2) {
                this.startTimer();
                this.pauseRequested = false;
                this.gamePaused = false;
                this.repaint();
            } else if (keyCode == -7 && this.state == 2 && !this.gamePaused) {
                try {
                    if (this.state == 2) {
                        this.gamePaused = true;
                        this.stopTimer();
                        this.saveStage();
                        this.stopSfx();
                        this.stopMusic();
                        this.reset();
                    }

                    this.soundState = 0;
                    this.state = 9;
                    this.repaint();
                } catch (Exception ignored) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Game actions follow the Canvas constants UP 1, LEFT 2, RIGHT 5, DOWN 6 and FIRE 8. Key
        // codes 50, 53 and 56 are the 2, 5 and 8 number keys.
        switch (this.state) {
            case 2:
                // gamePaused may have just changed above: a -6 that pauses is not passed on, while
                // a -6 that resumes is.
                if (!this.gamePaused) {
                    this.handleKey(keyCode);
                }
            default:
                break;
            case 3:
                if (keyAction == 8 || keyCode == 53 || keyCode == -7) {
                    this.state = 9;
                    this.repaint();
                }
                break;
            case 4:
                if (keyAction == 8 || keyCode == -7) {
                    this.state = 9;
                    this.repaint();
                }

                // LEFT turns sound off and releases both players; RIGHT turns it on and restarts
                // them.
                if (keyAction == 2) {
                    this.soundIndex = 1;
                    this.soundEnabled = false;
                    this.reset();
                    this.stopSfx();
                    this.stopMusic();
                    this.state = 4;
                    this.repaint();
                } else if (keyAction == 5) {
                    this.soundIndex = 0;
                    this.soundEnabled = true;
                    this.onResume();
                    this.resumeSfx();
                    this.resumeMusic();
                    this.state = 4;
                    this.repaint();
                }
                break;
            case 5:
                if (keyAction == 8 || keyCode == 53 || keyCode == -7) {
                    // Leaving the about screen with the policy button highlighted opens
                    // Config.privacyPolicyUrl first.
                    if (this.state == 5 && this.policySelected) {
                        MineTrackMidlet.midlet.iOpenUrl(Config.privacyPolicyUrl);
                    }

                    this.state = 9;
                    this.repaint();
                }
                break;
            case 7:
                if (keyAction == 8 || keyCode == 53 || keyCode == -7) {
                    this.state = 9;
                    this.repaint();
                }
                break;
            case 9:
                // Moving down wraps past the last row, to 1 on the short menu and to 0 when
                // continue is shown.
                if (keyAction == 6 || keyCode == 56) {
                    if (!this.gamePaused && this.savedStages.size() <= 0) {
                        if (this.menuSelection > 4) {
                            this.menuSelection = 1;
                            this.adManager.moveFocus(true, false);
                        } else {
                            ++this.menuSelection;
                            this.adManager.moveFocus(false, false);
                        }
                    } else if (this.menuSelection > 4) {
                        this.menuSelection = 0;
                    } else {
                        ++this.menuSelection;
                        this.adManager.moveFocus(true, false);
                    }
                }

                // Moving up wraps below the first visible row to 5: row 1 goes to 5 on the short
                // menu, and row 0 goes to 5 on the full one.
                if (keyAction == 1 || keyCode == 50) {
                    --this.menuSelection;
                    this.adManager.moveFocus(false, false);
                    if (!this.gamePaused && this.savedStages.size() <= 0) {
                        if (this.menuSelection <= 0) {
                            this.menuSelection = 5;
                            this.adManager.moveFocus(false, true);
                        }
                    } else if (this.menuSelection < 0) {
                        this.menuSelection = 5;
                        this.adManager.moveFocus(false, true);
                    }
                }

                // The selection maps to a state: continue 0, newgame 1, help 3, sound 4, about 5,
                // exit 6, skipping 2, which is play itself. With continue shown, row 3 gives 4.
                if (keyAction == 8 || keyCode == 53) {
                    System.out.println(new StringBuffer().append("Fire pressed").append(this.menuSelection).toString());

                    // Without the "continue" entry the menu indices are shifted by one
                    if (!this.gamePaused && this.savedStages.size() <= 0) {
                        if (this.menuSelection == 2) {
                            this.pendingAction = 3;
                        } else if (this.menuSelection == 3) {
                            this.pendingAction = 4;
                        } else if (this.menuSelection == 4) {
                            this.pendingAction = 5;
                        } else if (this.menuSelection == 5) {
                            this.pendingAction = 6;
                        } else {
                            this.pendingAction = this.menuSelection;
                        }
                    } else if (this.menuSelection > 1) {
                        this.pendingAction = this.menuSelection + 1;
                    } else {
                        this.pendingAction = this.menuSelection;
                    }

                    System.out.println(new StringBuffer().append("skipActionCode ").append(this.pendingAction).toString());
                    // A set pendingAction routes through the full-screen ad state 11 before the
                    // chosen screen appears.
                    if (this.pendingAction != -1) {
                        this.state = 11;
                    } else {
                        this.state = this.menuSelection;
                    }

                    System.out.println(new StringBuffer().append("this.state  ").append(this.state).toString());
                    if (this.state == 2) {
                        this.pendingMoves = 0;
                        this.stageLevel = 1;
                        this.reset();
                        if (this.gamePaused) {
                            this.gamePaused = false;
                        }

                        this.initGame();
                    }
                }

                this.repaint();
        }

        // Codes -3 and -4 move ad focus in any state. Codes -1 and -2 toggle the privacy-policy
        // highlight on the about screen, and move ad focus in the other states except the menu.
        switch (keyCode) {
            case -4:
            case -3:
                this.adManager.moveFocus(false, false);
                break;
            case -2:
                if (this.state == 5) {
                    if (this.policySelected) {
                        this.policySelected = false;
                        this.adManager.moveFocus(false, true);
                    } else {
                        this.adManager.moveFocus(false, false);
                        this.policySelected = true;
                    }
                } else if (this.state != 9) {
                    this.adManager.moveFocus(false, true);
                }
                break;
            case -1:
                if (this.state == 5) {
                    if (this.policySelected) {
                        this.policySelected = false;
                        this.adManager.moveFocus(true, false);
                    } else {
                        this.adManager.moveFocus(false, false);
                        this.policySelected = true;
                    }
                } else if (this.state != 9) {
                    this.adManager.moveFocus(true, false);
                }
        }

        this.adManager.onKey(keyCode);
        this.repaint();
    }

    abstract void handleKey(int keyCode);

    /**
     * An interrupt is printed and cuts the pause short.
     */
    private static void sleep(int milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    /**
     * Loops until shutdown clears running, and skips its body while gamePaused is set. The logo
     * shows for 3 seconds, then the splash for 2 seconds, then the menu. During play, queued moves
     * go to processMoves, and the count is cleared before a repaint.
     */
    public void run() {
        while (this.running) {
            if (!this.gamePaused) {
                if (this.state == 8) {
                    sleep(3000);
                    this.state = 10;
                    this.repaint();
                }

                if (this.state == 10) {
                    sleep(2000);
                    this.state = 9;
                    this.repaint();
                }

                if (this.state == 2 && !this.gamePaused && this.pendingMoves > 0) {
                    this.processMoves();
                    this.pendingMoves = 0;
                    this.repaint();
                }
            }
        }
    }

    abstract void processMoves();

    /**
     * Release events reach the subclass only during unpaused play.
     */
    protected void keyReleased(int keyCode) {
        this.getGameAction(keyCode);
        this.getGraphics();
        if (this.state == 2 && !this.gamePaused) {
            this.onKeyReleased(keyCode);
        }

    }

    abstract void onKeyReleased(int keyCode);

    /**
     * Repeat events reach the subclass only during unpaused play.
     */
    protected void keyRepeated(int keyCode) {
        this.getGameAction(keyCode);
        this.getGraphics();
        if (this.state == 2 && !this.gamePaused) {
            this.onKeyRepeated(keyCode);
        }

    }

    abstract void onKeyRepeated(int keyCode);
}
