/*
 * Runs the in-play screen of a three-lane rail game: a train sprite sits at the bottom in one lane
 * while rail tiles, crossings, signals and a hazard sprite scroll down towards it. startTimer
 * schedules a FrameTask every 100 ms, and processMoves replays pending tap turns and then runs
 * checkCollision. drawGame advances and paints every sprite, and handleKey and checkCollision also
 * call it directly to animate turns and crashes. pointerPressed routes taps for the menu, sound,
 * pause and play states, while saveStage and restoreStage keep the reached stage in the MineTrack
 * record store. initGame must build the sprites before drawGame or checkCollision run, and
 * releaseSprites nulls them again when a game ends.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.LayerManager;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.control.VolumeControl;

/**
 * Main gameplay canvas: renders the scrolling rail track,
 * manages the player carriage, handles lane switches, spawns obstacles,
 * and triggers level progression and collision checks.
 */
public final class TrainGameCanvas extends GameScreen {

    private MineTrackMidlet midlet;

    private Image railPathImage, playerImage, turnLeftImage, turnRightImage,
            singleRedImage, rainEffectImage, crossroadImage, trainImage, stationRoofImage,
            wayImage, signalLightImage, fireEffectImage, objectImages, fogEffectImage;
    /**
     * Sprites built by initGame and nulled by releaseSprites. scrollA and scrollB are two rail
     * tiles that leapfrog each other. crossingA is the mirrored crossing used for left turns and
     * crossingB the one used for right turns. The sprite named player is the oncoming hazard whose
     * collision with the train ends the run.
     */
    private Sprite scrollA, scrollB, obstacle, train, wayTrack, crossingA, crossingB,
            player, rainA, rainB, roofSprite, fogSprite;
    /**
     * signalA is always painted and changes frame and x as hazards spawn; signalB appears only
     * from stage 2 and is hidden again once the hazard starts entering the screen.
     */
    private Sprite signalA, signalB;
    /**
     * True while handleKey animates a turn; drawGame then moves the crossings a fixed 10 pixels
     * per frame instead of speed + 3.
     */
    private boolean moving = false;
    /**
     * Pixel margin that pointerPressed adds around the arrow images to widen their tap zones.
     */
    private int buttonSlop = 60;
    /**
     * Draw list built in initGame; layer 0 is painted on top, so the train, appended first, covers
     * the hazard, crossings and rail tiles.
     */
    private LayerManager layers;

    private int speed, lane;         // travel speed and current lane index
    private int[] laneX = {38, 105, 174};      // x position for each lane
    private int[] signalX = {22, 90, 159};      // x position for each signal light
    /**
     * Top y of both signal sprites and of the red signal strip drawn each frame; it stays 0 until
     * the constructor sets it.
     */
    private int signalY;
    private Random random = new Random();
    /**
     * Bold large system font (face 0, style 1, size 16), set on the graphics after a crash.
     */
    private Font textFont = Font.getFont(0, 1, 16);

    /**
     * Draw from 0..2 made when a hazard spawns in the train's lane: 1 or 2 keep the hazard in
     * place and point signalA at the escape lane, while 0 moves the hazard one lane over.
     */
    private int randomChoice;

    /**
     * Ticks spent resending a tapped turn; processMoves stops resending once a counter passes 10.
     */
    private int leftTapTicks, rightTapTicks;

    /**
     * Tap width of every menu row, measured from menuX.
     */
    private int menuRowWidth = 143;

    /**
     * Emptied and set to null by releaseSprites, but only when it holds elements.
     */
    private Vector pendingEvents2 = new Vector();

    /**
     * Set when a tap pauses play; nothing reads it.
     */
    private boolean showPauseScreen;
    /**
     * Read by GameScreen.paint through MineTrackMidlet.childCanvas. Nothing sets it, so the
     * pause icon shows during play.
     */
    boolean childReady;

    /**
     * Reads any saved stage, places the menu and loads and scales all images; no sprites are built
     * here, which initGame does later.
     */
    public TrainGameCanvas(MineTrackMidlet pMidlet) {
        Font.getFont(64, 1, 0);
        this.leftTapPending = false;
        this.rightTapPending = false;
        this.leftTapTicks = 0;
        this.rightTapTicks = 0;

        this.midlet = pMidlet;
        // savedStages is filled here so the menu can tell whether a saved stage exists before any
        // game has run.
        this.highScoreStore.open("MineTrack");
        this.savedStages = this.highScoreStore.getRecords();
        this.highScoreStore.close();
        // Row height comes from ImageUtil.scale of the screen height with 10, and each row gets 5
        // more pixels of gap.
        int itemHeight = ImageUtil.scale(screenHeight, 10);
        int availableHeight = getHeight() - (adManager.getTopHeight() + adManager.getBottomHeight());
        int menuHeight = (itemHeight + 5) * this.menuLabels.length;
        if (availableHeight > menuHeight) {
            menuY = (availableHeight - menuHeight) / 2;
        } else {
            menuY = this.signalY;
        }
        // menuY ends as a fifth of the canvas height, so a 320-pixel canvas puts the menu at 64.
        menuY = getHeight() / 5;

        // menuX is the x that centres the first menu image, and that image's height is the row
        // height.
        this.menuX = getWidth() / 2 - this.menuImages[0].getWidth() / 2;
        this.menuRowHeight = this.menuImages[0].getHeight();

        // Full-screen mode lets the canvas cover the whole display, so later getWidth and
        // getHeight calls lay out against all of it.
        this.setFullScreenMode(true);
        this.signalY = 60;
        this.moving = false;
        try {
            this.railPathImage = Image.createImage("/railPath.png");
            // Rail tiles are stretched to the screen height so two stacked tiles fill the display;
            // drawGame wraps each tile by one getHeight, which relies on this match.
            this.railPathImage = ImageUtil.scaleImage(this.railPathImage,
                    this.railPathImage.getWidth(), this.screenHeight);
            this.playerImage = Image.createImage("/player.png");
            this.trainImage = Image.createImage("/railgadi.png");
            this.objectImages = Image.createImage("/ObjectImages.png");
            this.crossroadImage = Image.createImage("/crossJoad.png");
            this.wayImage = Image.createImage("/Way.png");
            // The station track and roof are stretched the same way, so each arrives as one
            // full-height piece.
            this.wayImage = ImageUtil.scaleImage(this.wayImage, this.wayImage.getWidth(), this.screenHeight);
            this.turnRightImage = Image.createImage("/turn3.png");
            this.fireEffectImage = Image.createImage("/fireEffect.png");
            this.turnLeftImage = Image.createImage("/turn2.png");
            this.signalLightImage = Image.createImage("/signalLight.png");
            this.singleRedImage = Image.createImage("/Singlered.png");
            this.rainEffectImage = Image.createImage("/rainEffect.png");
            this.stationRoofImage = Image.createImage("/StationRoof.png");
            this.stationRoofImage = ImageUtil.scaleImage(this.stationRoofImage,
                    this.stationRoofImage.getWidth(), this.screenHeight);
            this.fogEffectImage = Image.createImage("/fogEffect.png");

            Image.createImage("/up.png");
            this.leftSideImage = Image.createImage("/left.png");
            this.rightSideImage = Image.createImage("/right.png");
            Image.createImage("/down.png");
            Image.createImage("/enterImg.png");
            this.bottomLeftImage = Image.createImage("/pauseIcon.png");
            this.cornerImage = Image.createImage("/menu1.png");
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Creates the looping music player and the collide.mid player, each only while its field is
     * still null, so repeated calls reuse the existing players.
     */
    public final void updateAudio() {
        String name = "backgroundSound.mid";
        System.out.println(name);
        if (this.musicPlayer == null) {
            // getResourceAsStream gives null for an absent file; createPlayer then throws, the
            // catch below prints it, and the player stays null.
            InputStream inputStream = this.getClass().getResourceAsStream(
                    new StringBuffer().append("/sound/").append(name).toString());
            try {
                this.musicPlayer = Manager.createPlayer(inputStream, "audio/midi");
                // The player is realized before getControl, since a player's controls may be
                // unavailable until then.
                this.musicPlayer.realize();
                // A loop count of -1 repeats the music until it is stopped.
                this.musicPlayer.setLoopCount(-1);
                this.musicVolume = (VolumeControl) this.musicPlayer.getControl("VolumeControl");
                // VolumeControl levels run 0..100, in steps of 20 here: 3 volumeSteps give 60.
                this.musicVolume.setLevel(volumeSteps * 20);
            } catch (MediaException localMediaException) {
                localMediaException.printStackTrace();
            } catch (Exception localException) {
                localException.printStackTrace();
            }
        }
        name = "collide.mid";
        System.out.println(name);
        if (this.sfxPlayer == null) {
            InputStream inputStream = this.getClass().getResourceAsStream(
                    new StringBuffer().append("/sound/").append(name).toString());
            try {
                this.sfxPlayer = Manager.createPlayer(inputStream, "audio/midi");
                this.sfxPlayer.realize();
                // No loop count is set here, so the collide sound plays once per start.
                this.sfxVolume = (VolumeControl) this.sfxPlayer.getControl("VolumeControl");
                this.sfxVolume.setLevel(volumeSteps * 20);
            } catch (MediaException exc) {
                exc.printStackTrace();
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
    }

    /**
     * Advances one frame and paints it. It recycles crossings that have passed the bottom,
     * respawns the hazard above the top and opens the station at the level end. It then adjusts
     * speed, moves the sprites unless the game is paused, and wraps the tiles and weather. Finally
     * it paints the layers, signals, roof, weather and both arrows. handleKey and checkCollision
     * call it directly to animate, so each of those calls also moves the scene one step.
     */
    public final void drawGame(Graphics g) {

        // Crossings below the bottom are hidden, so handleKey's isVisible test rejects them until
        // they are placed again.
        if (this.crossingA != null && this.crossingA.getY() > getHeight()) {
            this.crossingA.setVisible(false);
        }
        if (this.crossingB != null && this.crossingB.getY() > getHeight()) {
            this.crossingB.setVisible(false);
        }

        // The hazard respawns only after fully leaving the bottom, and only mid-level: with
        // levelLength 10, only while segmentCount is 1..8.
        if (this.player.getY() > getHeight()) {
            this.random.setSeed(System.currentTimeMillis());
            if (this.segmentCount > 0 && this.segmentCount < this.levelLength - 1) {
                // abs of nextInt % 12 lies in 0..11, and 3..11 fall back to the train's lane, so
                // the hazard lands in the train's lane 10 times in 12 and in each other lane once
                // in 12.
                int laneIndex = Math.abs(this.random.nextInt() % 12);
                if (laneIndex > 2) {
                    laneIndex = this.lane;
                }
                // The hazard starts two of its own heights above the top plus 5 pixels per stage;
                // a 40-pixel image at stage 3 starts at y -95.
                this.player.setPosition(this.laneX[laneIndex],
                        0 - this.playerImage.getHeight() - this.playerImage.getHeight() - 5 * this.stageLevel);

                // Crossings and signals are set up only when the hazard shares the train's x, that
                // is, when it spawned in the train's lane.
                if (this.train.getX() == this.player.getX()) {
                    this.randomChoice = Math.abs(this.random.nextInt() % 3); // always 0..2
                    // Each case opens a crossing towards a neighbouring lane: from lane 0 only
                    // crossingB to the right, from lane 2 only crossingA to the left.
                    switch (laneIndex) {
                        case 0:
                            this.crossingB.setPosition(this.train.getX(), 0 - this.playerImage.getHeight());
                            this.crossingB.setVisible(true);
                            // With choice 1 or 2 the hazard stays and signalA points at the right
                            // lane; with 0 the hazard moves into that right lane and signalA shows
                            // frame 1.
                            if (this.randomChoice > 0) {
                                this.signalA.setPosition(this.signalX[laneIndex + 1], this.signalY);
                            } else {
                                // Subtracting train.getY() puts the moved hazard further up, e.g.
                                // y -280 for a 40-pixel hazard with the train at y 240.
                                this.player.setPosition(this.laneX[laneIndex + 1],
                                        0 - this.playerImage.getHeight() - this.train.getY());
                                this.signalA.setFrame(1);
                                // From stage 2, signalB, which initGame gives frame 2, is also
                                // shown over the lane the hazard moved to.
                                if (this.stageLevel > 1) {
                                    this.signalB.setPosition(this.signalX[laneIndex + 1], this.signalY);
                                    this.signalB.setVisible(true);
                                }
                            }
                            break;
                        case 1:
                            // crossingChoice 0 opens the right crossing and 1 the left one; from
                            // stage 3 the other crossing opens too, and the obstacle sprite is
                            // placed in the opposite neighbouring lane.
                            this.random.setSeed(System.currentTimeMillis());
                            int crossingChoice = Math.abs(this.random.nextInt() % 2);
                            if (crossingChoice == 0) {
                                this.crossingB.setPosition(this.train.getX(), 0 - this.playerImage.getHeight());
                                this.crossingB.setVisible(true);
                                if (this.stageLevel > 2) {
                                    this.crossingA.setPosition(this.laneX[laneIndex - 1], 0 - this.playerImage.getHeight());
                                    this.crossingA.setVisible(true);
                                }
                                if (this.randomChoice > 0) {
                                    this.signalA.setPosition(this.signalX[laneIndex + 1], this.signalY);
                                    if (this.stageLevel > 2) {
                                        this.obstacle.setPosition(this.laneX[laneIndex - 1], 0 - this.playerImage.getHeight() - this.train.getY());
                                        this.obstacle.setVisible(true);
                                        // The obstacle sheet is cut into three frames; abs of
                                        // nextInt % 2 picks frame 0 or 1.
                                        this.obstacle.setFrame(Math.abs(this.random.nextInt() % 2));
                                    }
                                } else {
                                    this.player.setPosition(this.laneX[laneIndex + 1], 0 - this.playerImage.getHeight() - this.train.getY());
                                    this.signalA.setFrame(1);
                                    if (this.stageLevel > 2) {
                                        this.obstacle.setPosition(this.laneX[laneIndex - 1], 0 - this.playerImage.getHeight() - this.train.getY());
                                        this.obstacle.setVisible(true);
                                        this.obstacle.setFrame(Math.abs(this.random.nextInt() % 2));
                                    }
                                    if (this.stageLevel > 1) {
                                        this.signalB.setPosition(this.signalX[laneIndex - 1], this.signalY);
                                        this.signalB.setVisible(true);
                                    }
                                }
                            }
                            // crossingChoice is only 0 or 1, so exactly one of these two blocks
                            // runs.
                            if (crossingChoice == 1) {
                                this.crossingA.setPosition(this.laneX[laneIndex - 1], 0 - this.playerImage.getHeight());
                                this.crossingA.setVisible(true);
                                if (this.stageLevel > 2) {
                                    this.crossingB.setPosition(this.train.getX(), 0 - this.playerImage.getHeight());
                                    this.crossingB.setVisible(true);
                                }
                                if (this.randomChoice > 0) {
                                    this.signalA.setPosition(this.signalX[laneIndex - 1], this.signalY);
                                    if (this.stageLevel > 2) {
                                        this.obstacle.setPosition(this.laneX[laneIndex + 1], 0 - this.playerImage.getHeight() - this.train.getY());
                                        this.obstacle.setVisible(true);
                                        // Here % 3 lets any of the three obstacle frames be
                                        // picked.
                                        this.obstacle.setFrame(Math.abs(this.random.nextInt() % 3));
                                    }
                                } else {
                                    this.player.setPosition(this.laneX[laneIndex - 1], 0 - this.playerImage.getHeight() - this.train.getY());
                                    this.signalA.setFrame(1);
                                    if (this.stageLevel > 2) {
                                        this.obstacle.setPosition(this.laneX[laneIndex + 1], 0 - this.playerImage.getHeight() - this.train.getY());
                                        this.obstacle.setVisible(true);
                                        this.obstacle.setFrame(Math.abs(this.random.nextInt() % 2));
                                    }
                                    if (this.stageLevel > 1) {
                                        this.signalB.setPosition(this.signalX[laneIndex - 1], this.signalY);
                                        this.signalB.setVisible(true);
                                    }
                                }
                            }
                            break;
                        // Mirror of lane 0: only the left crossing can open, through crossingA.
                        case 2:
                            this.crossingA.setPosition(this.laneX[laneIndex - 1], 0 - this.playerImage.getHeight());
                            this.crossingA.setVisible(true);
                            if (this.randomChoice > 0) {
                                this.signalA.setPosition(this.signalX[laneIndex - 1], this.signalY);
                            } else {
                                this.player.setPosition(this.laneX[laneIndex - 1], 0 - this.playerImage.getHeight() - this.train.getY());
                                this.signalA.setFrame(1);
                                if (this.stageLevel > 1) {
                                    this.signalB.setPosition(this.signalX[laneIndex - 1], this.signalY);
                                    this.signalB.setVisible(true);
                                }
                            }
                            break;
                    }
                }
            }
        }

        // When segmentCount reaches levelLength, the station track and roof are placed just above
        // the top and speed drops to 8; the isVisible test makes this happen once per level.
        if (this.wayTrack != null && this.segmentCount == this.levelLength && !this.wayTrack.isVisible()) {
            this.speed = 8;
            this.wayTrack.setVisible(true);
            this.wayTrack.setPosition(0, 0 - this.wayImage.getHeight());
            this.roofSprite.setPosition(0, 0 - this.stationRoofImage.getHeight());
            this.roofSprite.setVisible(true);
        }
        // Once the station track is wholly on screen, speed falls by one per frame. Otherwise it
        // rises by one per frame up to stageLevel * 3 + 12. That is 15 at stage 1 and 27 at
        // stage 5.
        if (this.segmentCount > this.levelLength - 1 && this.wayTrack.getY() > 0) {
            if (this.speed > 0) {
                this.speed--;
            }
        } else if (this.speed < this.stageLevel * 3 + 12) {
            this.speed++;
        }

        // While paused nothing scrolls, but rain and fog still drift and the frame is still
        // painted.
        if (!this.gamePaused) {
            // The hazard and crossings fall 3 pixels per frame faster than the rails, while the
            // obstacle falls with the rails.
            this.player.move(0, this.speed + 3);
            this.obstacle.move(0, this.speed);
            if (!this.moving) {
                this.crossingA.move(0, this.speed + 3);
                this.crossingB.move(0, this.speed + 3);
            } else {
                // During a turn the crossings fall a fixed 10 pixels per frame, whatever the
                // speed.
                this.crossingA.move(0, 10);
                this.crossingB.move(0, 10);
            }
            this.scrollA.move(0, this.speed);
            this.scrollB.move(0, this.speed);

            if (this.wayTrack != null && this.wayTrack.isVisible()) {
                this.wayTrack.move(0, this.speed);
                this.roofSprite.move(0, this.speed);
            }
        }
        // Rain slides left by 150 pixels plus the speed each frame, e.g. 165 at speed 15, while
        // fog drifts 5.
        this.rainA.move(-this.speed - 150, 0);
        this.rainB.move(-this.speed - 150, 0);
        this.fogSprite.move(-5, 0);
        // A rail tile that leaves the bottom is put one screen height above the other tile, so the
        // two always stack without a gap.
        if (this.scrollA.getY() > getHeight()) {
            this.scrollA.setPosition(this.scrollA.getX(), this.scrollB.getY() - getHeight());
        }

        if (this.scrollB.getY() > getHeight()) {
            this.scrollB.setPosition(this.scrollB.getX(), this.scrollA.getY() - getHeight());
            // Only scrollB's wraps are counted, one per two screen heights of travel; this count
            // gates hazard spawns, the station and the level end.
            this.segmentCount++;
        }

        // The rain pieces leapfrog sideways in the same way: one that passes a full width off the
        // left is placed one width to the right of the other.
        if (this.rainA != null && this.rainA.getX() < -getWidth()) {
            this.rainA.setPosition(this.rainB.getX() + getWidth(), this.rainA.getY());
        }
        if (this.fogSprite != null && this.fogSprite.getX() < -getWidth()) {
            // nextInt % getWidth may be negative, so the fog re-enters between 1 and 2 × width − 1
            // pixels; with width 240 that is x 1..479.
            this.fogSprite.setPosition(getWidth() + this.random.nextInt() % getWidth(), -this.fogSprite.getHeight() / 4);
        }

        if (this.rainA != null && this.rainB.getX() < -getWidth()) {
            this.rainB.setPosition(this.rainA.getX() + getWidth(), this.rainB.getY());
        }
        // signalB is hidden as soon as the hazard's lower edge crosses onto the screen.
        if (this.signalB.isVisible() && this.player.getY() > -this.player.getHeight()) {
            this.signalB.setVisible(false);
        }

        // The layer manager paints the train, hazards, crossings and track; the red strip,
        // signals, roof and weather follow, so they sit above all layers.
        this.layers.paint(g, 0, 0);
        g.drawImage(this.singleRedImage, 0, this.signalY, 0);

        this.signalA.paint(g);
        this.signalB.paint(g);
        this.roofSprite.paint(g);
        this.rainA.paint(g);
        this.rainB.paint(g);
        this.fogSprite.paint(g);

        // The clip is reset to the full screen so the arrows at the edges draw fully, whatever
        // clip was set before.
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        // Both arrows are centred vertically, and pointerPressed measures its arrow tap zones from
        // these same y positions.
        g.drawImage(this.leftSideImage, 0, (getHeight() - this.leftSideImage.getHeight()) / 2, 0);
        g.drawImage(this.rightSideImage, getWidth() - this.rightSideImage.getWidth(),
                (getHeight() - this.rightSideImage.getHeight()) / 2, 0);
    }

    /**
     * Handles the two events that end a stretch of play. A crash into the hazard or obstacle plays
     * the fire animation and sets state 11 with pendingAction 9. Reaching the station raises the
     * stage, shows its banner, and after stage 5 sets state 9. processMoves calls it, and
     * handleKey calls it after each turn step.
     */
    private void checkCollision() {

        try {
            // Pixel-level collidesWith only tests within the collision rectangle, which initGame
            // and handleKey limit to the train's top tenth, so only the train's front can crash.
            if (this.train.collidesWith(this.player, true) || this.train.collidesWith(this.obstacle, true)) {
                this.gamePaused = true;
                System.out.println("checkCollision 1");
                Graphics gc = getGraphics();
                reset();
                stopMusic();
                resumeSfx();
                // The fire is placed half a frame left of the hit sprite's x and half its height
                // above the train's top edge.
                if (this.train.collidesWith(this.player, true)) {
                    this.fireSprite.setPosition(this.player.getX() - this.fireSprite.getWidth() / 2,
                            this.train.getY() - this.fireEffectImage.getHeight() / 2);
                } else {
                    this.fireSprite.setPosition(this.obstacle.getX() - this.fireSprite.getWidth() / 2,
                            this.train.getY() - this.fireEffectImage.getHeight() / 2);
                }

                // On screens not 240 wide the area is blanked and drawing is shifted right by half
                // of xOffset; the shift is undone after the animation.
                if (this.screenWidth != 240) {
                    gc.setColor(0);
                    gc.fillRect(0, 0, this.screenWidth, this.screenHeight);
                    gc.translate(this.xOffset / 2, 0);
                }
                this.fireSprite.setVisible(true);
                // Three fire frames at 100 ms each; gamePaused, set above, keeps drawGame from
                // moving anything while it redraws.
                for (int frame = 0; frame < 3; frame++) {
                    drawGame(gc);
                    this.fireSprite.paint(gc);
                    this.fireSprite.nextFrame();
                    flushGraphics();
                    Thread.sleep(100L);
                }

                if (this.screenWidth != 240) {
                    gc.translate(-(this.xOffset / 2), 0);
                }

                Thread.sleep(1000L);
                gc.setColor(255, 255, 255);
                gc.setFont(this.textFont);
                System.out.println("checkCollision 2");
                flushGraphics();
                stopSfx();
                // soundState 0 makes the next processMoves or resumeGame switch the audio again.
                this.soundState = 0;
                stopTimer();
                // The sprites are nulled here, so the station checks below find wayTrack null and
                // skip.
                releaseSprites();

                this.gamePaused = false;
                this.stageLevel = 1;
                this.menuSelection = 1;
                System.out.println("checkCollision 3");
                // State 11 carries pendingAction 9, the same state 9 that the stage-5 path sets
                // directly.
                this.state = 11;
                this.pendingAction = 9;
                repaint();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }

        // A level is complete once the station track's top is on screen after at least three
        // wraps; segmentCount is reset to 0 below, so this cannot fire again on the next tick.
        if (this.wayTrack != null && this.wayTrack.getY() > 0 && this.segmentCount > 2) {
            try {
                Graphics gc = getGraphics();
                this.stageLevel++;
                // Each stage is 7 segments longer than the last, so a first level of 10 segments
                // gives 17 and then 24.
                this.levelLength += 7;
                this.layers.paint(gc, 0, 0);
                gc.drawImage(this.singleRedImage, 0, this.signalY, 0);
                this.signalA.paint(gc);
                this.signalB.paint(gc);
                this.roofSprite.paint(gc);
                this.rainA.paint(gc);
                this.rainB.paint(gc);

                try {
                    // Anchor 17 is HCENTER | TOP, centring the stage image below the roof's upper
                    // quarter; a null image from loadLevelImage makes drawImage throw, and the
                    // empty catch then drops the banner.
                    gc.drawImage(loadLevelImage(), getWidth() / 2,
                            this.roofSprite.getY() + this.roofSprite.getHeight() / 4 + 10, 17);
                } catch (Exception localException) {
                }
                this.fogSprite.paint(gc);
                flushGraphics();
                Thread.sleep(2000L);
                // Weather for the new stage: rain on stages 3 and 4, and fog from stage 4 on.
                if (this.stageLevel == 3 || this.stageLevel == 4) {
                    this.rainA.setVisible(true);
                    this.rainB.setVisible(true);
                } else {
                    this.rainA.setVisible(false);
                    this.rainB.setVisible(false);
                }
                if (this.stageLevel > 3) {
                    this.fogSprite.setVisible(true);
                } else {
                    this.fogSprite.setVisible(false);
                }
                // The state that was running is kept in pendingAction while the state becomes 11.
                this.pendingAction = this.state;
                this.state = 11;
            } catch (Exception localException) {
                localException.printStackTrace();
            }
            // These resets run even if the banner failed, so the next level always starts from
            // segment 0 at speed 0.
            this.segmentCount = 0;
            this.speed = 0;
            // After stage 5 the game ends: audio, timer and sprites are released, and state 9 is
            // set after a 2-second wait.
            if (this.stageLevel > 5) {
                stopMusic();
                stopSfx();
                reset();
                stopTimer();
                releaseSprites();
                this.gamePaused = false;
                this.stageLevel = 1;
                this.menuSelection = 1;
                try {
                    Thread.sleep(2000L);
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }
                this.state = 9;
                repaint();
            }
        }
        // Once the station track leaves the bottom it is hidden and parked above the top; the null
        // check covers calls made after releaseSprites.
        if (this.wayTrack != null && this.wayTrack.getY() > getHeight()) {
            this.wayTrack.setVisible(false);
            this.wayTrack.setPosition(0, 0 - this.wayImage.getHeight());
            this.roofSprite.setVisible(false);
        }
    }

    /**
     * Loads the banner for the current stage from /dist plus the stage number, e.g. /dist3.png at
     * stage 3, and returns null if the resource can't be read.
     */
    private Image loadLevelImage() {
        try {
            return Image.createImage(new StringBuffer().append("/dist")
                    .append(this.stageLevel).append(".png").toString());
        } catch (IOException localIOException) {
            localIOException.printStackTrace();
        }
        return null;
    }

    /**
     * Resets the run state, builds a fresh LayerManager and every sprite for the current
     * stageLevel, then starts the timer; an exception anywhere skips startTimer, so no frames are
     * scheduled.
     */
    public final void initGame() {
        this.soundState = 0;
        this.leftTapPending = false;
        this.rightTapPending = false;
        this.leftTapTicks = 0;
        this.rightTapTicks = 0;
        this.gamePaused = false;
        this.showPauseScreen = false;
        this.overlayShown = false;
        try {
            // The train starts in the middle lane, matching laneX[1] below.
            this.lane = 1;
            this.speed = 0;
            this.segmentCount = 0;
            this.randomChoice = 0;

            System.out.println(new StringBuffer().append("The level is ").append(this.stageLevel).toString());
            this.layers = new LayerManager();
            this.scrollA = new Sprite(this.railPathImage);
            this.scrollB = new Sprite(this.railPathImage);
            this.scrollA.setPosition(0, 0);
            // scrollB starts one screen above scrollA, so together the tiles cover the display and
            // the stretch just above it.
            this.scrollB.setPosition(0, 0 - getHeight());

            // The train sheet is cut into three frames and frame 1 is used while driving straight;
            // only the top tenth can collide.
            this.train = new Sprite(this.trainImage, this.trainImage.getWidth() / 3, this.trainImage.getHeight());
            this.train.defineCollisionRectangle(0, 0, this.trainImage.getWidth() / 3, this.trainImage.getHeight() / 10);
            this.train.setFrame(1);
            // Placed so that the train's lower edge meets the bottom of the screen.
            this.train.setPosition(this.laneX[1], getHeight() - this.trainImage.getHeight());

            this.player = new Sprite(this.playerImage);
            // Transform 1 is Sprite.TRANS_MIRROR_ROT180, which flips the image vertically.
            this.player.setTransform(1);
            this.player.setPosition(this.laneX[0], 0 - this.playerImage.getHeight());

            // The obstacle sheet has three frames; it stays hidden until a spawn at stage 3 or
            // higher.
            this.obstacle = new Sprite(this.objectImages, this.objectImages.getWidth() / 3, this.objectImages.getHeight());
            this.obstacle.setPosition(this.laneX[0], 0 - this.playerImage.getHeight());
            this.obstacle.setVisible(false);

            this.crossingA = new Sprite(this.crossroadImage);
            // Transform 2 is TRANS_MIRROR, so crossingA is the horizontally mirrored copy of the
            // same crossing image.
            this.crossingA.setTransform(2);
            this.crossingB = new Sprite(this.crossroadImage);
            this.crossingA.setVisible(false);
            this.crossingB.setVisible(false);

            this.wayTrack = new Sprite(this.wayImage);
            this.wayTrack.setVisible(false);
            this.roofSprite = new Sprite(this.stationRoofImage);
            this.roofSprite.setVisible(false);
            this.fogSprite = new Sprite(this.fogEffectImage);
            // Fog starts one screen width to the right, raised by a quarter of its height.
            this.fogSprite.setPosition(this.fogSprite.getX() + getWidth(), -this.fogSprite.getHeight() / 4);
            this.fogSprite.setVisible(false);
            this.signalA = new Sprite(this.signalLightImage,
                    this.signalLightImage.getWidth() / 3, this.signalLightImage.getHeight());
            this.signalA.setPosition(this.signalX[1], this.signalY);
            // The signal sheet has three frames: signalA starts on frame 1, and signalB on frame
            // 2, hidden.
            this.signalA.setFrame(1);
            this.signalB = new Sprite(this.signalLightImage,
                    this.signalLightImage.getWidth() / 3, this.signalLightImage.getHeight());
            this.signalB.setPosition(this.signalX[1], this.signalY);
            this.signalB.setFrame(2);
            this.signalB.setVisible(false);
            this.fireSprite = new Sprite(this.fireEffectImage,
                    this.fireEffectImage.getWidth() / 3, this.fireEffectImage.getHeight());
            this.fireSprite.setVisible(false);

            this.rainA = new Sprite(this.rainEffectImage);
            this.rainB = new Sprite(this.rainEffectImage);
            this.rainA.setPosition(0, 0);
            // The rain pieces sit side by side, so their leftward wrap in drawGame shows no gap.
            this.rainB.setPosition(getWidth(), 0);
            this.rainA.setVisible(false);
            this.rainB.setVisible(false);

            // Append order sets drawing order: the train is topmost and the rail tiles
            // bottom-most; the roof, signals, rain, fog and fire are not layers and are painted
            // directly.
            this.layers.append(this.train);
            this.layers.append(this.player);
            this.layers.append(this.obstacle);
            this.layers.append(this.crossingA);
            this.layers.append(this.crossingB);
            this.layers.append(this.wayTrack);
            this.layers.append(this.scrollA);
            this.layers.append(this.scrollB);
            // Weather is chosen by stage here too, so a game started at a later stage shows it
            // from the first frame.
            if (this.stageLevel == 3 || this.stageLevel == 4) {
                this.rainA.setVisible(true);
                this.rainB.setVisible(true);
            } else {
                this.rainA.setVisible(false);
                this.rainB.setVisible(false);
            }
            if (this.stageLevel > 3) {
                this.fogSprite.setVisible(true);
            } else {
                this.fogSprite.setVisible(false);
            }
            startTimer();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Stops the timer and drops every sprite and the layer manager; initGame must run again before
     * the next drawGame or handleKey.
     */
    private void releaseSprites() {

        stopTimer();
        this.scrollA = null;
        this.scrollB = null;
        this.train = null;
        this.player = null;
        this.obstacle = null;
        this.crossingA = null;
        this.crossingB = null;
        this.wayTrack = null;
        this.rainA = null;
        this.rainB = null;
        this.signalB = null;
        this.signalA = null;
        this.fogSprite = null;
        this.roofSprite = null;
        this.fireSprite = null;

        if (this.layers != null) {
            this.layers = null;
        }
        if (this.pendingEvents2.size() > 0) {
            this.pendingEvents2.removeAllElements();
            this.pendingEvents2 = null;
            System.out.println("Screen cleared ");
        }
    }

    /**
     * Created by startTimer and cancelled by stopTimer; startTimer stops any running timer first,
     * so at most one exists.
     */
    private Timer gameTimer;

    /**
     * Per-tick work: once soundState has been reset, it switches from the collide sound to music;
     * it then resends a pending tap turn and checks for collisions.
     */
    public final void processMoves() {
        if (this.soundState == 0) {
            stopSfx();
            resumeMusic();
            this.soundState = 1;
        }

        // A tap sets a pending flag, and each tick resends key code 52 or 54 so that a turn tapped
        // slightly early still fires once the crossing is in range. Resending runs for 11 ticks
        // before the flag clears, and left wins if both flags are set.
        if (leftTapPending) {
            leftTapTicks++;
            keyPressed(52);
            if (leftTapTicks > 10) {
                leftTapPending = false;
            }
        } else if (rightTapPending) {
            rightTapTicks++;
            keyPressed(54);
            if (rightTapTicks > 10) {
                rightTapPending = false;
            }
        }

        checkCollision();
    }

    public final void startTimer() {
        System.out.println("timer start");
        stopTimer();
        this.gameTimer = new Timer();
        this.timerTask = new FrameTask(this);
        // The first tick comes after pendingMoves ms, then one every 100 ms. A running timer is
        // stopped first, so only one ever runs.
        this.gameTimer.schedule(this.timerTask, this.pendingMoves, 100L);
    }

    /**
     * Cancels and drops the timer; it does nothing when no timer is running.
     */
    public final void stopTimer() {
        System.out.println("timer stop");
        if (this.gameTimer != null) {
            this.gameTimer.cancel();
            this.gameTimer = null;
        }
    }

    /**
     * Restores audio through onResume only when soundState has been reset to 0, then marks it as
     * handled so repeated calls do nothing.
     */
    public final void resumeGame() {
        if (this.soundState == 0) {
            onResume();
            this.soundState = 1;
        }
    }

    /**
     * Turns the train into the neighbouring lane on left (game action LEFT or key '4') or right
     * (RIGHT or '6'), but only while it overlaps the matching visible crossing below that
     * crossing's midline. The turn runs inline as 10 steps of 5 pixels; each step draws, flushes,
     * sleeps 20 ms and checks collisions, so the call blocks for about 200 ms.
     */
    public final void handleKey(int keyCode) {
        int gameAction = getGameAction(keyCode);

        if (!this.gamePaused && ((gameAction == 2) || keyCode == 52)) { // Left arrow

            // Pixel overlap with crossingA plus the train's top lying below the crossing's midline
            // means the train has reached the junction; earlier presses do nothing.
            if (this.crossingA.isVisible() && this.train.collidesWith(this.crossingA, true)) {
                if (this.train.getY() > (this.crossingA.getY() + this.crossingA.getHeight() / 2)) {
                    System.out.println("Left key pressed");
                    this.moving = true;

                    // The lane index is clamped at 0.
                    if (this.lane > 0) {
                        this.lane--;
                    }

                    // On screens not 240 wide, the inline frames are shifted by half of xOffset;
                    // the shift is undone after the loop.
                    if (this.screenWidth != 240) {
                        this.canvasGraphics.translate(this.xOffset / 2, 0);
                    }
                    // The turn image is one whole frame, and its collision rectangle is kept to
                    // its top tenth like the straight train's.
                    this.train.setImage(this.turnLeftImage, this.turnLeftImage.getWidth(),
                            this.turnLeftImage.getHeight());
                    this.train.defineCollisionRectangle(0, 0, this.turnLeftImage.getWidth(),
                            this.turnLeftImage.getHeight() / 10);

                    // The turn starts a fifth of the turn image's width left of the train, at the
                    // crossing's midline.
                    this.train.setPosition(this.train.getX() - this.turnLeftImage.getWidth() / 5,
                            this.crossingA.getY() + this.crossingA.getHeight() / 2);

                    // Ten steps of -5 move the train 50 pixels; the lanes are 67 pixels apart, and
                    // the snap to laneX afterwards closes the gap.
                    for (int step = 0; step < 10; step++) {
                        // train is checked again because checkCollision inside the loop can end
                        // the run and release every sprite.
                        if (!this.gamePaused && this.train != null) {
                            this.train.move(-5, 0);
                            drawGame(this.canvasGraphics);
                            flushGraphics();
                            sleep(20);
                            checkCollision();
                        }
                    }
                    if (this.screenWidth != 240) {
                        this.canvasGraphics.translate(-(this.xOffset / 2), 0);
                    }
                    // If play continues, the straight sheet returns and the train snaps to its new
                    // lane's x at the bottom.
                    if (!this.gamePaused) {
                        if (this.train != null) {
                            this.train.setImage(this.trainImage, this.trainImage.getWidth() / 3,
                                    this.trainImage.getHeight());
                            this.train.defineCollisionRectangle(0, 0, this.trainImage.getWidth() / 3,
                                    this.trainImage.getHeight() / 10);
                            this.train.setFrame(1);
                            this.train.setPosition(this.laneX[this.lane], getHeight() - this.train.getHeight());
                        }
                    }
                    // The used crossing is hidden so it cannot trigger a second turn.
                    if (this.crossingA != null) {
                        this.crossingA.setVisible(false);
                    }
                    this.moving = false;
                }
            }
        }

        if (!this.gamePaused && ((gameAction == 5) || keyCode == 54)) {

            // Mirror of the left turn using crossingB, with the turn image offset by half its
            // width and steps of +5 pixels.
            if (this.crossingB.isVisible() && this.train.collidesWith(this.crossingB, true)) {
                if (this.train.getY() > (this.crossingB.getY() + this.crossingB.getHeight() / 2)) {
                    this.moving = true;
                    if (this.lane < 2) {
                        this.lane++;
                    }
                    if (this.screenWidth != 240) {
                        this.canvasGraphics.translate(this.xOffset / 2, 0);
                    }
                    this.train.setImage(this.turnRightImage, this.turnRightImage.getWidth(),
                            this.turnRightImage.getHeight());
                    this.train.defineCollisionRectangle(0, 0, this.turnRightImage.getWidth(),
                            this.turnRightImage.getHeight() / 10);

                    this.train.setPosition(this.train.getX() - this.turnRightImage.getWidth() / 2,
                            this.crossingB.getY() + this.crossingB.getHeight() / 2);

                    for (int step = 0; step < 10; step++) {
                        if (!this.gamePaused && this.train != null) {
                            this.train.move(5, 0);
                            drawGame(this.canvasGraphics);
                            flushGraphics();
                            sleep(20);
                            checkCollision();
                        }
                    }
                    if (this.screenWidth != 240) {
                        this.canvasGraphics.translate(-(this.xOffset / 2), 0);
                    }
                    if (!this.gamePaused) {
                        if (this.train != null) {
                            this.train.setImage(this.trainImage, this.trainImage.getWidth() / 3,
                                    this.trainImage.getHeight());
                            this.train.defineCollisionRectangle(0, 0, this.trainImage.getWidth() / 3,
                                    this.trainImage.getHeight() / 10);
                            this.train.setFrame(1);
                            this.train.setPosition(this.laneX[this.lane], getHeight() - this.train.getHeight());
                        }
                    }
                    if (this.crossingB != null) {
                        this.crossingB.setVisible(false);
                    }
                    this.moving = false;
                }
            }
        }

        // Action 8 is FIRE; it only resets soundState, so the next tick switches the audio again.
        if (gameAction == 8) {
            this.soundState = 0;
        }
    }

    /**
     * Pauses for 20 ms whatever the argument; an interrupt is printed and otherwise ignored.
     */
    private static void sleep(int time) {
        try {
            Thread.sleep(20L);
        } catch (InterruptedException localInterruptedException) {
            localInterruptedException.printStackTrace();
        }
    }

    /**
     * Runs after the menu is drawn; this canvas adds nothing to it.
     */
    public final void updateMenu() {
    }

    public final void onKeyReleased(int keyCode) {
        getGameAction(keyCode);
        getGraphics();
    }

    public final void onKeyRepeated(int keyCode) {
        getGameAction(keyCode);
        getGraphics();
    }

    /**
     * Replaces the MineTrack store with the current stageLevel as a decimal string, e.g. the byte
     * for '3' at stage 3. Old records are deleted first, and nothing is written at stage 1, so the
     * store holds at most one record and is empty when there is nothing to resume.
     */
    public final void saveStage() {
        this.highScoreStore.open("MineTrack");
        this.savedStages = this.highScoreStore.getRecords();
        this.highScoreStore.close();
        if (this.savedStages.size() > 0) {
            HighScoreStore.deleteRecords("MineTrack");
            this.savedStages.removeAllElements();
        }
        if (this.stageLevel > 1) {
            this.highScoreStore.open("MineTrack");
            System.out.println(" write records ");
            byte[] bytes = String.valueOf(this.stageLevel).getBytes();
            try {
                this.highScoreStore.recordStore.addRecord(bytes, 0, bytes.length);
                System.out.println(
                        new StringBuffer().append("no of records***********************").append(this.highScoreStore.recordStore.getNumRecords())
                                .toString());
            } catch (Exception exc) {
                exc.printStackTrace();
            }
            this.highScoreStore.close();
        }
    }

    /**
     * Reads the stage from the first loaded record, then deletes the store so the save is used
     * only once; savedStages must hold a numeric record, or the call throws.
     */
    public final void restoreStage() {
        this.stageLevel = Integer.parseInt(this.savedStages.elementAt(0).toString());
        HighScoreStore.deleteRecords("MineTrack");
        this.savedStages.removeAllElements();
    }

    /**
     * Routes taps by state: state 9 is the menu, 4 the sound screen, 2 the play arrows and corner
     * buttons, and 3 and 5 the privacy link and back corner. Other states do nothing here, and
     * taps that don't return early reach adManager.
     */
    protected final void pointerPressed(int x, int y) {
        getGraphics();
        if (this.state == 9) {

            // Menu rows are menuRowWidth (143) pixels wide from menuX and menuRowHeight pixels
            // tall, one row per menu image.
            if (this.gamePaused && x >= this.menuX && x < this.menuX + this.menuRowWidth
                    && y >= this.menuY && y < this.menuY + this.menuRowHeight) {
                // A paused game tapped at the first row asks for action 1, but the loop below sets
                // action 0 for any tap strictly inside row 0.
                this.pendingAction = 1;
                this.state = 11;
            }
            int selectedIndex = -1;
            int rowY = this.menuY;
            // With a paused game or a saved stage, every row counts from 0; otherwise row 0 is
            // left out, and the remaining rows start half a first-image height lower, numbered
            // from 1.
            if (this.gamePaused || savedStages.size() > 0) {
                for (int i = 0; i < this.menuLabels.length; ++i) {
                    // With menuY 64 and 40-pixel rows, y 100 hits row 0 and y 110 hits row 1.
                    if (x >= this.menuX && x <= this.menuX + this.menuRowWidth && y > rowY && y < rowY + this.menuRowHeight) {
                        selectedIndex = i;
                        break;
                    }
                    rowY += this.menuImages[i].getHeight();
                }
            } else {
                int shiftedRowY = rowY + this.menuImages[0].getHeight() / 2;
                for (int k = 1; k < this.menuLabels.length; ++k) {
                    if (x >= this.menuX && x <= this.menuX + this.menuRowWidth && y > shiftedRowY && y < shiftedRowY + this.menuRowHeight) {
                        selectedIndex = k;
                        break;
                    }
                    shiftedRowY += this.menuImages[k].getHeight();
                }
            }
            System.out.println(new StringBuffer().append(" selectedIndex ").append(selectedIndex).toString());

            // Row indices map to actions: without a resumable game, rows 2..5 become 3..6 and row
            // 1 stays 1; with one, rows 0 and 1 stay and higher rows add 1, so row 3 gives action
            // 4.
            if (selectedIndex != -1) {
                if (!this.gamePaused && savedStages.size() <= 0) {
                    if (selectedIndex == 2) {
                        this.pendingAction = 3;
                    } else if (selectedIndex == 3) {
                        this.pendingAction = 4;
                    } else if (selectedIndex == 4) {
                        this.pendingAction = 5;
                    } else if (selectedIndex == 5) {
                        this.pendingAction = 6;
                    } else {
                        this.pendingAction = selectedIndex;
                    }
                } else if (selectedIndex > 1) {
                    this.pendingAction = selectedIndex + 1;
                } else {
                    this.pendingAction = selectedIndex;
                }
            }
            if (this.pendingAction >= 0) {
                // Row 5 stops the MIDlet instead of changing state.
                if (selectedIndex == 5) {
                    MineTrackMidlet.midlet.midpStop();
                } else {
                    this.state = 11;
                }
            }

            if (this.state == 2) {
                this.pendingMoves = 0;
                this.stageLevel = 1;
                reset();
                if (this.gamePaused) {
                    this.gamePaused = false;
                }
                initGame();
            }
            System.out.println(
                    new StringBuffer().append("the value of mcount").append(this.menuSelection).toString());
            repaint();
        } else if (this.state == 4) {

            // A tap in the left 40-pixel band turns sound on (soundIndex 0) and one in the right
            // band turns it off (soundIndex 1); both bands leave out 50 pixels at the top and
            // bottom, and the bottom-right 40-pixel square returns to state 9.
            if (x < 40 && y > 50 && y < this.screenHeight - 50) {
                keyPressed(52);
                this.soundIndex = 0;
                this.soundEnabled = true;
                onResume();
                resumeMusic();
                resumeSfx();
            } else if (x > this.screenWidth - 40 && y > 50 && y < this.screenHeight - 50) {
                keyPressed(54);
                this.soundIndex = 1;
                this.soundEnabled = false;
                reset();
                stopMusic();
                stopSfx();
            } else if ((x > getWidth() - 40) && (y > getHeight() - 40)) {
                keyPressed(53);
                this.state = 9;
                repaint();
                return;
            }
        } else if (this.state != 3 && this.state != 5) {

            if (this.state == 2) {
                // The left-arrow zone is 40 pixels wide on 240-wide screens and 100 otherwise, and
                // lies vertically within buttonSlop of the arrow's top y: y 81..199 for a 40-pixel
                // arrow on a 320 canvas.
                int iconSize = this.screenWidth == 240 ? 40 : 100;
                if (!this.gamePaused
                        && x < iconSize
                        && y > (getHeight() - this.leftSideImage.getHeight()) / 2 - this.buttonSlop
                        && y < (getHeight() - this.leftSideImage.getHeight()) / 2 + this.buttonSlop) {
                    // Left arrow tapped: switch the train to the left lane
                    this.leftTapTicks = 0;
                    this.rightTapTicks = 0;
                    this.leftTapPending = true;
                    this.rightTapPending = false;
                    // -3 goes straight to handleKey, which maps it through getGameAction; if no
                    // turn fires yet, processMoves keeps retrying with key 52.
                    handleKey(-3);
                } else if (!this.gamePaused
                        && x > getWidth() - this.rightSideImage.getWidth() - this.buttonSlop
                        && x < getWidth() - this.rightSideImage.getWidth() + this.buttonSlop
                        && y > (getHeight() - this.rightSideImage.getHeight()) / 2 - this.buttonSlop
                        && y < (getHeight() - this.rightSideImage.getHeight()) / 2 + this.buttonSlop) {
                    // Right arrow tapped: switch the train to the right lane
                    this.leftTapTicks = 0;
                    // The right zone is x within buttonSlop of the right arrow's left edge, in the
                    // same vertical band as the left one.
                    this.rightTapTicks = 0;
                    this.leftTapPending = false;
                    this.rightTapPending = true;
                    handleKey(-4);
                } else if (x < 40 && y > getHeight() - 40) {
                    // The bottom-left 40-pixel square cycles pause: from the overlay it resumes
                    // and deletes the saved stage; during play it stops the timer and music; when
                    // paused from here it resumes.
                    try {
                        if (this.overlayShown) {
                            // Resume tapped on overlay 
                            this.highScoreStore.open("MineTrack");
                            this.highScoreStore.close();
                            HighScoreStore.deleteRecords("MineTrack");
                            startTimer();
                            if (this.soundEnabled && this.musicPlayer != null) {
                                resumeMusic();
                            }
                            this.gamePaused = false;
                            this.overlayShown = false;
                            this.pauseRequested = false;
                        } else if (!this.gamePaused && !this.pauseRequested) {
                            // Pause icon
                            stopTimer();
                            if (this.soundEnabled && this.musicPlayer != null) {
                                stopMusic();
                            }
                            this.pauseRequested = true;
                            this.gamePaused = true;
                            this.showPauseScreen = true;
                            repaint();
                        } else if (this.pauseRequested) {
                            // Resume from pause icon state
                            startTimer();
                            System.out.println("sound on");
                            if (this.soundEnabled) {
                                resumeMusic();
                            }
                            this.gamePaused = false;
                            this.pauseRequested = false;
                        }
                    } catch (Exception localException) {
                        localException.printStackTrace();
                    }
                } else if (x > getWidth() - 40 && y > getHeight() - 40) {
                    // The bottom-right square leaves play for state 9, saving the stage and
                    // marking the game paused so the menu counts it as resumable; with the overlay
                    // shown it shuts down instead.
                    if (!this.overlayShown) {
                        
                        try {
                            if (this.soundEnabled && this.musicPlayer != null) {
                                stopMusic();
                                onResume();
                            }
                            if (this.state == 2) {
                                stopTimer();
                                saveStage();
                                this.gamePaused = true;
                            }
                            this.state = 9;
                            repaint();
                            return;
                        } catch (Exception localException1) {
                            localException1.printStackTrace();
                        }
                    } else {
                        // Home button tapped 
                        shutdown();
                        
                    }
                }
            }
        } else {
            // The privacy policy image opens Config.url when tapped inside its bounds below the
            // credits.
            if (this.privacyPolicyImage != null) {
                if (x > this.screenWidth / 2 - this.privacyPolicyImage.getWidth() / 2
                        && x < this.screenWidth / 2 + this.privacyPolicyImage.getWidth() / 2
                        && y > this.creditsBottom
                        && y < this.creditsBottom + this.privacyPolicyImage.getHeight()) {
                    MineTrackMidlet.midlet.iOpenUrl(Config.url);
                }
            }

            // The bottom-right 40-pixel square sends key 53 and returns before the ad manager sees
            // the tap.
            if ((x > getWidth() - 40) && (y > getHeight() - 40)) {
                keyPressed(53);
                return;
            }
        }
        // Taps that didn't return early also reach the ad manager.
        this.adManager.handlePointer(x, y);
    }

    /**
     * Stops the MIDlet; a failure is only printed.
     */
    public final void finish() {
        System.out.println(" drawExit ");
        try {
            this.midlet.midpStop();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

}
