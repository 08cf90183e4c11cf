/*
 * A timed side-scrolling flight game drawn on a full-screen canvas. A worker thread started by
 * start() moves the duck, clouds and birds each tick, tests collisions and repaints; the key
 * handlers only set the duck's velocity or switch screens. paint() draws the scene and then an
 * intro, countdown or results panel, chosen by showingIntro and timeUp. loadResources() must run
 * before painting, and resetGame() reads the profile's items to pick the bird count and the
 * feathers bonus. When the countdown ends the loop stops, and the left soft key then credits the
 * distance score to the profile.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// force feedback for hit!

public final class PlayGameCanvas extends Canvas implements Runnable {
	
	private MobilePet midlet = null;
	private GameContext resources = null;
	private PetState profile = null;

	private String introText = "The aim of this game is to fly as far as you can whilst avoiding the on-coming birds. Flying further forward will increase your speed but a collision will cost you dearly.\n\nPress Any Key To Start";
	/**
	 * While true, run() skips every game update and only repaints. The first key that is not a
	 * soft key clears it and restarts the clock.
	 */
	private boolean showingIntro = true;
	
	/**
	 * animStep counts from 0 to 9 and paint() shows frame animStep >> 1, so each of the five
	 * frames stays on screen for two ticks.
	 */
	private Image duckFrames[] = new Image[5];
	private int animStep = 0;
	private int duckX = 10;
	private int duckY = 10;
	private int duckSpeedX = 0;
	private int duckSpeedY = 0;
	private int duckWidth = 60;
	private int duckHeight = 35;
	
	private Image[] birdFrames = new Image[4];
	/**
	 * Each row holds a bird's x, its y and its current frame index. Only the first birdCount rows
	 * are moved, tested and drawn.
	 */
	private int[][] birds = new int[10][3];
	private int birdSpeed = 2;
	/**
	 * These widen the hit box around the duck. A bird counts from duckX - skirtX/3 (10 px left)
	 * and from duckY - skirtY/2 (17 px above).
	 */
	private int skirtX = 32;
	private int skirtY = 35;
	/**
	 * Ticks left after a hit during which no collision is tested.
	 */
	private int invulnerableCount = 0;
	private int birdCount = 10;
	private Image ouchImage;
	private Image panelImage;
	private int ouchX;
	private int ouchY;
	/**
	 * Ticks the ouch image stays on screen. The image rises 2 px on each of those ticks.
	 */
	private int ouchCount;
	private Image greenUpImage;
	private Image redUpImage;
	private Image moneyImage;
	
	private Image[] cloudFrames = new Image[6];
	private int[][] clouds = new int[15][3]; // type, x, y

	private int flightSpeed = 2;
	
	private long startTime = 0;
	/**
	 * In seconds. run() multiplies it by 1000 to compare it with millisecond times.
	 */
	private long playTime = 30;
	private boolean timeUp = false;
	
	private int canvasWidth;
	private int canvasHeight;
	
	private int distance; // approx 250 == 1 obstacle
	/**
	 * The best distance possible so far, used as the 100% reference in the results.
	 */
	private int totalDistance;
	/**
	 * Finishing with zero hits doubles the money.
	 */
	private int hitCount;
	
	private boolean feathers = false;
	/**
	 * The run loop continues only while this still refers to the running thread, so setting it to
	 * null ends the loop after the current tick.
	 */
	private Thread thread = null;
	
	public PlayGameCanvas(MobilePet midlet, PetState profile, GameContext resources) {
		super();
		this.setFullScreenMode(true);
		this.midlet = midlet;
		this.resources = resources;
		this.profile = profile;
		resetGame();
		// Cached after full-screen mode is set. paint() uses these for off-screen culling and for
		// the clip rectangle.
		canvasWidth = this.getWidth();
		canvasHeight = this.getHeight();
	}

	 /**
	  * Frames are loaded by index into file names, so each array's length sets how many numbered
	  * images are expected.
	  */
	 public final void loadResources() {
		if (resources.debug) resources.log("PlayGameCanvas.loadResources()", true);

		for (int i = 0; i < duckFrames.length; ++i)
		duckFrames[i] = GameContext.loadImage("/games/play/duck_flap" + i + ".png");

		for (int i = 0; i < birdFrames.length; ++i)
		birdFrames[i] = GameContext.loadImage("/games/play/bird_flap" + i + ".png");

		for (int i = 0; i < cloudFrames.length; ++i)
		cloudFrames[i] = GameContext.loadImage("/games/play/cloud" + i + ".png");

		ouchImage = GameContext.loadImage("/games/play/ouch.png");
		panelImage = GameContext.loadImage("/game_panel.png");
		greenUpImage = GameContext.loadImage("/games/green_up.png");
		GameContext.loadImage("/games/green_down.png");
		redUpImage = GameContext.loadImage("/games/red_up.png");
		GameContext.loadImage("/games/red_down.png");
		moneyImage = GameContext.loadImage("/money.png");
		
		// load shared sounds
		resources.preloadSound("slam");

		if (resources.debug) resources.log("PlayGameCanvas.loadResources(): Resources loaded.", true);
	}
	
	public final void purgeResources() {
		if (resources.debug) resources.log("PlayGameCanvas.purgeResources()", true);

		// Clearing the thread also stops the game loop before the images it draws are dropped.
		thread = null;
		
		// free game resources
		for (int i = 0; i < duckFrames.length; ++i) duckFrames[i] = null;
		for (int i = 0; i < birdFrames.length; ++i) birdFrames[i] = null;
		for (int i = 0; i < cloudFrames.length; ++i) cloudFrames[i] = null;
		ouchImage = null;
		panelImage = null;
		greenUpImage = null;
		redUpImage = null;
		moneyImage = null;
		
		if (resources.gcEnabled) System.gc();
		if (resources.debug) resources.log("PlayGameCanvas.purgeResources(): Resources purged.", true);
	}
	
	public final boolean isResourcesPurged() {
		// Only the first duck frame is checked; loadResources() sets it and purgeResources()
		// clears it.
		if (duckFrames[0] == null) return true;
		return false;
	}
	
	public final void run() {
		try {
		Thread thisThread = Thread.currentThread();
		long frameStart, frameEnd;
		while (thread == thisThread) {
			if (!showingIntro) {
				// Nulling thread makes this the last pass. The rest of the tick still runs, and
				// the final repaint shows the results panel.
				if (System.currentTimeMillis() >= startTime + (playTime * 1000)) {
					thread = null;
					timeUp = true;
					resources.playSound("fanfare");
				}
				// Wraps from 9 (5 frames * 2 - 1) back to 0.
				animStep = (animStep == (duckFrames.length * 2) - 1) ? 0 : animStep + 1;

				duckX += duckSpeedX;
				duckY += duckSpeedY;
				
				// Keeps x between -20 (a third of the duck may leave the left edge) and 115, and y
				// between 20 and the height minus 40.
				if (duckX < 0 - (duckWidth / 3)) duckX = 0 - (duckWidth / 3);
				if (duckX > 115) duckX = 115;
				if (duckY < 20) duckY = 20;
				if (duckY > getHeight() - 40) duckY = getHeight() - 40;
				
				// The duck's x picks a speed band. flightSpeed is the distance earned and the
				// cloud scroll per tick, and birdSpeed is how far birds move per tick. Feathers raise
				// flightSpeed in every band.
				if (duckX > 80) {
					// Example: at duckX 90, flightSpeed is 4 and birdSpeed 7, or 6 and 4 with
					// feathers. Feathers also lower birdSpeed in every band.
					flightSpeed = 4;
					birdSpeed = 7;
					if (feathers) { flightSpeed = 6; birdSpeed = 4; }
				} else {
					if (duckX < 30) {
						flightSpeed = 2;
						birdSpeed = 3;
						if (feathers) { flightSpeed = 4; birdSpeed = 2; }
					} else {
						flightSpeed = 3;
						birdSpeed = 5;
						if (feathers) { flightSpeed = 5; birdSpeed = 3; }
					}
				}
				
				// Grows by the top band's flightSpeed each tick, so the score reaches 100% only if
				// the duck stays past x 80 all game with no hits. Example: 100 ticks in the middle
				// band without feathers gives 300 of 400, or 75%.
				if (feathers) totalDistance += 6; else totalDistance += 4;
				
				distance += flightSpeed;
				
				for (int n = 0; n < clouds.length; ++n) {
					clouds[n][1] -= flightSpeed;
					// A cloud past x -100 reappears four screen widths to the right at a random y
					// and keeps its type.
					if (clouds[n][1] <= -100) {
						clouds[n][1] = this.getWidth() * 4;
						clouds[n][2] = resources.randomInt(getHeight());
					}
				}
				
				if (invulnerableCount > 0) --invulnerableCount;
				
				if (ouchCount > 0) {
					--ouchCount;
					ouchY -= 2;
				}
				
				for (int n = 0; n < birdCount; ++n) {
					birds[n][0] -= birdSpeed;
					// The frame index cycles 0 to 3. A bird at or past x -60 reappears three
					// widths to the right at a random y.
					birds[n][2] = (birds[n][2] == (birdFrames.length - 1)) ? 0 : birds[n][2] + 1;
					if (birds[n][0] <= -60) {
						birds[n][0] = this.getWidth() * 3;
						birds[n][1] = resources.randomInt(getHeight());
					}
					
					if (invulnerableCount == 0) {
						// Tests the bird's top-left corner against duck x from duckX - 10 to duckX
						// + 55, and y from duckY - 17 to duckY + 17.
						if ((birds[n][0] >= duckX - (skirtX / 3)) && (birds[n][0] <= duckX + duckWidth - 5) &&
						    (birds[n][1] >= duckY - (skirtY / 2)) && (birds[n][1] <= duckY + (duckHeight / 2))) {
							resources.playSound("slam");
							resources.vibrator.vibrate(100);
							ouchCount = 10;
							// Twenty ticks of immunity, about one second at the 50 ms pacing, so
							// one bird cannot score several hits in a row.
							invulnerableCount = 20;
							ouchX = duckX + (duckWidth >> 1);
							ouchY = duckY;
							++hitCount;
							// The 250 penalty applies only above 250, so distance never goes
							// negative. Example: 300 becomes 50, but 200 stays 200.
							if (distance > 250) distance -= 250;
						}
					 }
				}
			}

			// Only the repaint is timed, and the sleep pads it to 50 ms. Update time is not
			// counted.
			frameStart = System.currentTimeMillis();
			this.repaint();
			this.serviceRepaints();
			frameEnd = System.currentTimeMillis();
			
			// the screen updates every 50 milliseconds
			if (frameEnd - frameStart < 50) {
				try {
					Thread.sleep(50 - (frameEnd - frameStart));
				} catch (Exception ex) { }
			}
		}
		} catch (Exception e) { }
	}

	public final void start() {
		// resetGame() nulls thread, so this always starts a fresh thread, and any previous loop
		// stops at its next check.
		resetGame();
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}
	
	private void stopThread() {
		thread = null;
	}
	
	public final void resetGame() {
		thread = null;
		distance = 0;
		totalDistance = 0;
		hitCount = 0;
		animStep = 0;
		// Centres the duck. Rows beyond birdCount are still reset so that a later change in
		// birdCount finds valid data.
		duckX = (this.getWidth() - duckWidth) / 2;
		duckY = (this.getHeight() - duckHeight) / 2;
		timeUp = false;
		showingIntro = true;
		startTime = System.currentTimeMillis();
		
		for (int n = 0; n < clouds.length; ++n) {
			clouds[n][0] = resources.randomInt(cloudFrames.length);
			clouds[n][1] = resources.randomInt(4 * this.getWidth());
			clouds[n][2] = resources.randomInt(getHeight());
		}

		for (int n = 0; n < birds.length; ++n) {
			// Birds start one to four screen widths to the right, so none is visible when play
			// begins.
			birds[n][0] = this.getWidth() + resources.randomInt(3 * this.getWidth());
			birds[n][1] = resources.randomInt(getHeight());
			birds[n][2] = resources.randomInt(birdFrames.length);
		}

		ouchCount = 0;
		invulnerableCount = 0;
		
		// A compass halves the flock to 5 birds, and extra feathers switch on the faster speed
		// bands.
		if (profile.countItem("map/compass") > 0) {
			birdCount = 5;
			System.out.println("slick compass");
		} else {
			birdCount = 10;
		}
		
		if (profile.countItem("extra feathers") > 0) {
			feathers = true;
			System.out.println("nice threads!");
		} else {
			feathers = false;
		}
	}
	
	public final void paint(Graphics g) {
		g.setColor(0x99CCFF);
		g.fillRect(0, 0, getWidth(), getHeight());

		for (int n = 0; n < clouds.length; ++n) {
			// Objects at or past the right edge are skipped. Order: background, clouds, birds,
			// duck, ouch, then the overlays on top.
			if (clouds[n][1] <= canvasWidth) g.drawImage(cloudFrames[clouds[n][0]], clouds[n][1], clouds[n][2], Graphics.TOP | Graphics.LEFT);
		}
		
		for (int n = 0; n < birdCount; ++n) {
			if (birds[n][0] <= canvasWidth)
				g.drawImage(birdFrames[birds[n][2]], birds[n][0], birds[n][1], Graphics.TOP | Graphics.LEFT);
		}
		g.drawImage(duckFrames[animStep >> 1], duckX, duckY, Graphics.TOP | Graphics.LEFT);
		
		if (ouchCount > 0) g.drawImage(ouchImage, ouchX, ouchY, Graphics.TOP | Graphics.LEFT);

		// reset clip rectangle
		g.setClip(0, 0, canvasWidth, canvasHeight);
		
		int imageX = (getWidth() - resources.titleImage.getWidth()) >> 1;
		int imageY = 0;
		int textY = imageY + 2;
		g.drawImage(resources.titleImage, imageX, textY, Graphics.TOP | Graphics.LEFT);

		if (showingIntro) {
			imageY = textY + (resources.titleImage.getHeight() + 3);
			g.drawImage(panelImage, imageX, imageY, Graphics.TOP | Graphics.LEFT);
			textY = imageY + 15;

			// The intro is wrapped to 130 px, and each line is centred on its own width.
			String[] lines = StringUtils.split("\n", resources.font.wrapText(introText, 130));
			for (int i = 0; i < lines.length; ++i) {
				resources.font.drawText(g, lines[i], (getWidth() - resources.font.stringWidth(lines[i])) / 2, textY);
				textY += resources.font.lineHeight + 2;
			}

			resources.font.drawText(g, "Flight Training", (getWidth() - resources.font.stringWidth("Flight Training")) >> 1, 13);
			resources.drawLeftSoftKey(g, this, "Menu");
		} else if (!timeUp) {
			// Whole seconds remaining, truncated. Example: 12.4 s elapsed shows "Time: 18".
			long elapsed = (System.currentTimeMillis() - startTime) / 1000;
			String text = "Time: " + (playTime - elapsed);
			resources.font.drawText(g, text, (getWidth() - resources.font.stringWidth(text)) >> 1, 13);
			resources.drawLeftSoftKey(g, this, "Menu");
		} else {
			imageY = textY + (resources.titleImage.getHeight() + 3);
			g.drawImage(panelImage, imageX, imageY, Graphics.TOP | Graphics.LEFT);
			resources.font.drawText(g, "Playtime Over!", (getWidth() - resources.font.stringWidth("Playtime Over!")) >> 1, 13);
			resources.drawLeftSoftKey(g, this, "Continue");

			int x = imageX + 15;
			int y = imageY + 15;
			resources.font.drawText(g, "RESULTS", (getWidth() - resources.font.stringWidth("RESULTS")) / 2, y);
			y += resources.font.lineHeight + 10;
			// Same formula as keyPressed(), so the figure shown equals the money credited.
			// Example: 300 of 400 gives 75.
			int amount = (distance * 100) / totalDistance;
			resources.font.drawText(g, "Distance", x, y);
			resources.font.drawText(g, amount + "%", x + 60, y);
			y += resources.font.lineHeight + 5;
			String money = Integer.toString(amount);
			// Matches the second addMoney() in keyPressed() when hitCount is 0.
			if (hitCount == 0) money += " x 2";
			resources.font.drawText(g, "Money", x, y);
			g.drawImage(moneyImage, x + 60, y, Graphics.TOP | Graphics.LEFT);
			resources.font.drawText(g, money, x + 60 + moneyImage.getWidth() + 3, y);
			y += resources.font.lineHeight + 5;
			resources.font.drawText(g, "Training", x, y);
			g.drawImage(greenUpImage, x + 60, y, Graphics.TOP | Graphics.LEFT);
			y += resources.font.lineHeight + 5;
			resources.font.drawText(g, "Happiness", x, y);
			g.drawImage(greenUpImage, x + 60, y, Graphics.TOP | Graphics.LEFT);
			y += resources.font.lineHeight + 5;
			resources.font.drawText(g, "Hunger", x, y);
			g.drawImage(redUpImage, x + 60, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void keyPressed(int key) {
		// left soft key
		if (((!resources.altKeys) && (key == -6)) ||
		    ((resources.altKeys) && (    (key == -21)
			                      || (key == 21) ))) {
			// Score and money are credited here only after time is up, so leaving during play pays
			// nothing.
			if (timeUp) {
				int amount = (distance * 100) / totalDistance;
				profile.recordDistance(amount);
				profile.addMoney(amount);
				if (hitCount == 0) profile.addMoney(amount);
			}

			stopThread();
			midlet.showMenu();
			return;
		}

		// right soft key
		if (((!resources.altKeys) && (key == -7)) ||
        	    ((resources.altKeys) && (    (key == -22)
		    			              || (key == 22) ))) {
			return;
		}
		
		// During the intro, any non-soft key starts play and restarts the clock, so the countdown
		// runs from this press.
		if (showingIntro) {
			showingIntro = false;
			startTime = System.currentTimeMillis();
			return;
		}
		
		int action = getGameAction(key);
		if (action == Canvas.RIGHT) {
			// 3 px per tick, until the key is released.
			duckSpeedX = 3;
			return;
		} else if (action == Canvas.LEFT) {
			duckSpeedX = -3;
			return;
		} else if (action == Canvas.UP) {
			duckSpeedY = -3;
			return;
	       	} else if (action == Canvas.DOWN) {
			duckSpeedY = 3;
			return;
	    	}
	}
	
	/**
	 * Releasing either key of an axis stops motion on that axis, even if the opposite key is still
	 * held.
	 */
	public final void keyReleased(int key) {
		int action = getGameAction(key);
		if (action == Canvas.LEFT || action == Canvas.RIGHT) {
			duckSpeedX = 0;
		} else if (action == Canvas.UP || action == Canvas.DOWN) {
			duckSpeedY = 0;
		}
	}
}
