import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 *  Discipline Game (Whack-A-Duck)
 */
public final class DisciplineCanvas extends Canvas implements Runnable {

    // global references
    private MobilePet midlet = null;                  // main app
    private PetState rewards = null;                 // money, training
    private GameContext gameContext = null;                    // app context

    private String instructions =
            "Whack your duck to discipline it! The position of the ducks corresponds "
            + "to the keypad on your phone, press the corresponding key to whack "
            + "your duck.\n\n"
            + "Press Any Key To Start";
    private boolean onStartScreen = true;

    // game thread
    private volatile Thread gameThread = null;

    // sprites
    private Image duckDownImage;
    private Image duckUpImage;
    private Image duckBonkedImage;
    private Image panelImage;
    private Image ouchImage;
    private Image greenUpImage;
    private Image redDownImage;
    private Image moneyImage;
    private Image[] hammerImages = new Image[3];

    // game vars
    private int[] holeTimers = new int[9];
    private int[] bonkTimers = new int[9];
    private int[] hammerFrames = new int[9];
    private int hitCount = 0;
    private int duckCount = 0;
    private int tickCount = 0;
    private long gameSeconds = 30;  // seconds to play
    private long startTime = 0;
    private boolean gameOver = false;

    /** application constructor */
    public DisciplineCanvas(MobilePet midlet, PetState rewards, GameContext context) {

        // fullscreen mode
        this.setFullScreenMode(true);

        // Stored for the reward update made when leaving the results screen.
        this.midlet = midlet;
        this.gameContext = context;
        this.rewards = rewards;
        
        // prepare game state
        resetGame();

    }

    /** Load needed resources */
    public final void loadResources() {
        // Images stay null until this is called, and paint assumes they are loaded.
        if (gameContext.debug) gameContext.log("DisciplineCanvas.loadResources()", true);

        duckUpImage = GameContext.loadImage("/games/dis/duck_up.png");
        duckBonkedImage = GameContext.loadImage("/games/dis/duck_bonked.png");
        duckDownImage = GameContext.loadImage("/games/dis/duck_down.png");
        panelImage = GameContext.loadImage("/game_panel.png");
        ouchImage = GameContext.loadImage("/games/dis/ouch.png");
        greenUpImage = GameContext.loadImage("/games/green_up.png");
        // These two results are not kept in any field.
        GameContext.loadImage("/games/green_down.png");
        GameContext.loadImage("/games/red_up.png");
        redDownImage = GameContext.loadImage("/games/red_down.png");
        moneyImage = GameContext.loadImage("/money.png");

        // hammer sprites
        for (int i = 0; i < hammerImages.length; i++)
            hammerImages[i] = GameContext.loadImage("/games/dis/hammer" + i + ".png");

        // prepare hammer whacking sound
        gameContext.preloadSound("hit");
        if (gameContext.debug) gameContext.log("DisciplineCanvas.loadResources(): Resources loaded.", true);
    }

    /** Free allocated resources. */
    public final void purgeResources() {
        if (gameContext.debug) gameContext.log("DisciplineCanvas.purgeResources()", true);

        // Clearing the thread reference also ends a running game loop at its next check.
        gameThread = null;
        duckUpImage = null;
        duckBonkedImage = null;
        duckDownImage = null;
        panelImage = null;
        ouchImage = null;
        greenUpImage = null;
        redDownImage = null;
        moneyImage = null;
        for (int i = 0; i < hammerImages.length; i++) hammerImages[i] = null;

        // Garbage collection is requested only when the context enables it.
        if (gameContext.gcEnabled) System.gc();
        if (gameContext.debug) gameContext.log("DisciplineCanvas.purgeResources(): Resources purged.", true);
    }

    /** @return true if resources have been purged, false if not */
    public final boolean isResourcesPurged() {
        // The duck image serves as the marker for the whole set, because every load and purge sets
        // it together with the others.
        if (duckUpImage == null) return true;
        return false;
    }

    /** Game logic within a loop. */
    public final void run() {

        try {
            // The loop runs only while this thread is still the current game thread. Setting
            // gameThread to null or to a new thread makes this one exit after its current pass.
            Thread thread = Thread.currentThread();
            while (gameThread == thread) {

                // Errors inside a single pass are swallowed, so one failed frame does not end the
                // game.
                try {

                    // Check game over
                    if (!onStartScreen && System.currentTimeMillis() >= startTime + gameSeconds * 1000) {
                        // The loop ends after this pass, but the repaint below still runs once, so
                        // the results screen gets drawn.
                        gameThread = null;
                        gameOver = true;
                        gameContext.playSound("fanfare");
                    }

                    // update display
                    repaint();
                    // The frame is painted before the tick, so the timers change only between
                    // frames.
                    serviceRepaints();  // paint now

                    // game state tick
                    if (!onStartScreen) {

                        // handle holes
                        for (int i = 0; i < 9; i++) {

                            // swing hammer
                            if (hammerFrames[i] > 0) hammerFrames[i]--;

                            // duck's ouch (red)
                            else if (bonkTimers[i] > 0) bonkTimers[i]--;

                            // duck is out of the hole
                            else if (holeTimers[i] > 0) {
                                // A positive holeTimers value counts the ticks left above ground.
                                // A value of zero or below counts up toward the next appearance.
                                // Ticks are 50 ms, so a duck stays up 20 to 69 ticks (1.0 to 3.45
                                // s) and rests 50 to 199 ticks (2.5 to about 10 s).
                                holeTimers[i]--;
                                if (holeTimers[i] == 0) {
                                    // duck goes back into the hole
                                    holeTimers[i] = -50 - gameContext.randomInt(150);
                                }
                            } else {
                                // duck is in the hole
                                holeTimers[i]++;
                                // Timers are checked in this order: hammer, then bonk, then hole.
                                // While the hammer swings or the duck shows its ouch, the hole
                                // timer is paused.
                                if (holeTimers[i] == 0) {
                                    // duck comes out
                                    duckCount++;
                                    holeTimers[i] = 20 + gameContext.randomInt(50);
                                }
                            }
                        }
                        // game state tick
                        tickCount++;
                    }
                    
                    // A 50 ms sleep gives about 20 ticks per second, before the time spent
                    // painting is added.
                    Thread.sleep(50);
                } catch (Exception e) {
                    //no-op
                }
            }
        } catch (Exception e) {
            //no-op
        }
    }

    /** start the game. */
    public final void startGame() {

        // prepare game state
        resetGame();

        // start game loop in a new thread
        if (gameThread == null) {
            // resetGame has just cleared gameThread, so a new thread always starts here and any
            // old loop exits.
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

    /** stop the game */
    private void stopGame() {
        gameThread = null;
    }

    /** reset game state */
    public final void resetGame() {
        // The timer restarts again on the first key press that leaves the start screen.
        tickCount = 0;
        gameOver = false;
        onStartScreen = true;
        startTime = System.currentTimeMillis();
        duckCount = 0;
        hitCount = 0;
        for (int i = 0; i < 9; i++) {
            // Every hole starts underground, with 1 to 50 ticks to wait, so the ducks appear at
            // staggered times.
            holeTimers[i] = -1 - gameContext.randomInt(50);
            bonkTimers[i] = 0;
            hammerFrames[i] = 0;
        }
        // Clearing the reference stops any game loop that is still running.
        gameThread = null;
    }

    /** update screen */
    public final void paint(Graphics g) {

        // paint screen white
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());

        // app title
        int x = (getWidth() - gameContext.titleImage.getWidth()) / 2;
        int y = 2;
        g.drawImage(gameContext.titleImage, x, y, Graphics.TOP | Graphics.LEFT);

        // start screen instructions
        if (onStartScreen) {

            y += gameContext.titleImage.getHeight() + 3;
            g.drawImage(panelImage, x, y, Graphics.TOP | Graphics.LEFT);

            y += 15;
            // Text is wrapped to 130 pixels, and the wrapped lines are then split on newlines so
            // each one can be centered.
            String[] lines = StringUtils.split("\n", gameContext.font.wrapText(instructions, 130));

            for (int i = 0; i < lines.length; i++) {
                gameContext.font.drawText(g, lines[i], (getWidth() - gameContext.font.stringWidth(lines[i])) / 2, y);
                y += gameContext.font.lineHeight + 2;
            }

            // game text
            gameContext.font.drawText(g, "Discipline", getWidth() - gameContext.font.stringWidth("Discipline") >> 1, 13);

            gameContext.drawLeftSoftKey(g, this, "Menu");

            return;
        }

        // main game area
        if (!gameOver) {

            // play field
            drawPlayfield(g);

            // game text
            long elapsed = (System.currentTimeMillis() - startTime) / 1000;
            // The remaining time is computed from the wall clock, not from tickCount.
            gameContext.font.drawText(g, "Time: " + (gameSeconds - elapsed), (getWidth() - gameContext.font.stringWidth("Time: " + (gameSeconds - elapsed))) / 2, 13);
            gameContext.drawLeftSoftKey(g, this, "Menu");

        } else {

            // show panel
            y += gameContext.titleImage.getHeight() + 3;
            g.drawImage(panelImage, x, y, Graphics.TOP | Graphics.LEFT);

            // game text
            gameContext.font.drawText(g, "Discipline Over!", getWidth() - gameContext.font.stringWidth("Discipline Over!") >> 1, 13);

            gameContext.drawLeftSoftKey(g, this, "Continue");

            // display score
            x += 15;
            y += 15;
            gameContext.font.drawText(g, "RESULTS", (getWidth() - gameContext.font.stringWidth("RESULTS")) / 2, y);

            y += gameContext.font.lineHeight + 10;

            // hit percentage
            int percent = 100 * hitCount / duckCount;
            gameContext.font.drawText(g, "Ducks Hit", x, y);
            gameContext.font.drawText(g, percent + "%", x + 60, y);

            // money
            y += gameContext.font.lineHeight + 5;
            gameContext.font.drawText(g, "Money", x, y);
            g.drawImage(moneyImage, x + 60, y, Graphics.TOP | Graphics.LEFT);
            gameContext.font.drawText(g, Integer.toString(percent), x + 60 + moneyImage.getWidth() + 3, y);

            // training
            y += gameContext.font.lineHeight + 5;
            gameContext.font.drawText(g, "Training", x, y);
            g.drawImage(greenUpImage, x + 60, y, Graphics.TOP | Graphics.LEFT);

            // happiness
            y += gameContext.font.lineHeight + 5;
            gameContext.font.drawText(g, "Happiness", x, y);
            g.drawImage(redDownImage, x + 60, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /** draw the play field */
    private void drawPlayfield(Graphics g) {

        // calculate spacing between images in a grid
        int gapX = (getWidth() - 30 - duckUpImage.getWidth() * 3) / 2;
        // 80 is the 40-pixel top offset plus 40 pixels at the bottom. The rest of the height is
        // split into the 2 gaps between 3 rows.
        int gapY = (getHeight() - 80 - duckUpImage.getHeight() * 3) / 2;

        // For example, a 30-pixel-high up image and a 10-pixel-high down image give an offset of
        // 20, so both sprites share a bottom edge.
        int downAdjustY = duckUpImage.getHeight() - duckDownImage.getHeight(); // align lowered duck at the bottom
        int downAdjustX = (duckUpImage.getWidth() - duckDownImage.getWidth()) / 2; // center lowered duck horizontally

        // draw ducks above hole, or hidden
        int duckId = 0;
        // duckId runs 0 to 8 in row-major order, which matches key 1 through key 9 on the keypad.
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 3; col++) {

                int destX = 15 + col * (duckUpImage.getWidth() + gapX);
                int destY = 40 + row * (duckUpImage.getHeight() + gapY);

                // paint ducks and hole
                Image img = null;

                // hammer is swinging: duck stays up
                if (hammerFrames[duckId] > 0) {
                    img = duckUpImage;

                // duck's ouch (red)
                } else if (bonkTimers[duckId] > 0) {

                    // duck moves down more as it shows its ouch
                    g.setClip(destX, destY, duckUpImage.getWidth(), duckUpImage.getHeight());
                    // The duck sinks as bonkTimers falls. At 10 the offset is 0, and at 1 it is
                    // 18. The clip hides whatever passes below the cell.
                    g.drawImage(duckBonkedImage, destX, destY + 20 - bonkTimers[duckId] * 2, Graphics.TOP | Graphics.LEFT);
                    // The full clip is restored so that later sprites are not cut off.
                    g.setClip(0, 0, getWidth(), getHeight());

                    img = ouchImage;
                    destX = destX + (duckUpImage.getWidth() - ouchImage.getWidth()) / 2;
                    // The ouch label rises as bonkTimers falls: at 10 it sits 20 pixels down, and
                    // at 1 it sits 11 pixels down.
                    destY = destY + 20 - (10 - bonkTimers[duckId]);

                    // duck is sticking out
                } else if (holeTimers[duckId] > 0) {

                    destY = 40 + row * (duckUpImage.getHeight() + gapY);
                    img = duckUpImage;

                    // duck is in hole
                } else {
                    img = duckDownImage;
                    destX = destX + downAdjustX;
                    destY = 40 + row * (duckUpImage.getHeight() + gapY) + downAdjustY;
                }

                // draw the sprite
                g.drawImage(img, destX, destY, Graphics.TOP | Graphics.LEFT);
                duckId++;
            }


        // second pass: hammers (on top)
        duckId = 0;
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 3; col++) {

                // hammer is swinging
                if (hammerFrames[duckId] > 0) {
                    int destX = 15 + col * (duckUpImage.getWidth() + gapX);
                    // Hammers are drawn in a second pass so they appear over the neighboring
                    // ducks. They sit 20 pixels above the cell.
                    int destY = 40 + row * (duckUpImage.getHeight() + gapY) -  20;
                    // draw the sprite
                    g.drawImage(hammerImages[hammerFrames[duckId] - 1], destX, destY, Graphics.TOP | Graphics.LEFT);
                }
                duckId++;
            }
    }

    /** handle key presses */
    public final void keyPressed(int keyCode) {

        // left soft key
        if ((!gameContext.altKeys && keyCode == -6)
                || (gameContext.altKeys && (keyCode == -21 || keyCode == 21))) {

            // update rewards
            if (gameOver) {
                // For example, 15 hits out of 20 ducks gives 75 money and 37 training, because
                // integer division rounds down.
                int percent = 100 * hitCount / duckCount;
                rewards.addMoney(percent);
                rewards.addTraining(percent / 2);
            }

            // The loop is stopped before the menu is shown, so it stops repainting this canvas.
            stopGame();
            midlet.showMenu();
            return;
        }

        // right soft key
        if ((!gameContext.altKeys && keyCode == -7)
                || (gameContext.altKeys && (keyCode == -22 || keyCode == 22))) {
            // The right soft key is consumed so that it does not count as the key that starts the
            // game.
            return;
        }

        // Any other key leaves the start screen. The countdown is measured from this moment.
        if (onStartScreen) {
            onStartScreen = false;
            startTime = System.currentTimeMillis();
            return;
        }

        // keyboard: 1,2,3 are the top row, 7,8,9 the bottom row, 1,4,7 the left column and so on
        // 9 holes on the screen, phone keypad layout in grid matches field grid
        switch (keyCode) {
            case Canvas.KEY_NUM1:
                whackDuck(1);
                return;
            case Canvas.KEY_NUM2:
                whackDuck(2);
                return;
            case Canvas.KEY_NUM3:
                whackDuck(3);
                return;
            case Canvas.KEY_NUM4:
                whackDuck(4);
                return;
            case Canvas.KEY_NUM5:
                whackDuck(5);
                return;
            case Canvas.KEY_NUM6:
                whackDuck(6);
                return;
            case Canvas.KEY_NUM7:
                whackDuck(7);
                return;
            case Canvas.KEY_NUM8:
                whackDuck(8);
                return;
            case Canvas.KEY_NUM9:
                whackDuck(9);
                return;
            default:
        }

    }

    /** swing hammer down if duck is out */
    private void whackDuck(int id) {

        // Keys 1 to 9 map to array slots 0 to 8.
        id = id - 1;  // key presses are offset

        // check if the game is on, the duck is out and not already bonked
        if (!gameOver && holeTimers[id] > 0 && bonkTimers[id] == 0) {

            gameContext.playSound("hit");
            // duck needs to rest some time
            holeTimers[id] = -50 - gameContext.randomInt(150);

            // swing the hammer and bonk the duck
            hammerFrames[id] = hammerImages.length;
            // The bonk lasts 10 ticks, and it starts only after the hammer frames have run out.
            bonkTimers[id] = 10;

            // vibrate and increase hit count
            gameContext.vibrator.vibrate(100);
            hitCount++;
        }
    }

    public final void keyReleased(int keyCode) {}

}
