/*
 * A timed weightlifting mini-game on a full-screen canvas. The intro screen stays up until a key
 * other than a softkey is pressed, which starts the clock. From then on, a background thread ticks
 * about every 50 ms. Each tick it moves powerLevel up or down by boost, adds boost to totalPower
 * and then decays boost, while correct presses of the cycling number key raise boost. When
 * durationSeconds have passed, the loop ends and paint shows the results. Pressing the left
 * softkey then adds strength and money to playerStats. loadResources must run before paint,
 * because paint uses the images without null checks.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Strength game: press the numbers 1 2 3 in sequence to lift the weights.
 * The faster they are pressed the faster the weights are lifted.
 */
public final class ExerciseCanvas extends Canvas implements Runnable {

	private MobilePet midlet = null;
	private GameContext gameContext = null;

	private PetState playerStats = null;

	// Intruction
	private String instructionText = "To exercise your pet press 1 2 3 repeatedly. This will make your pet lift the weights more quickly and the more times the weights are lifted the stronger  will become!\nPress Any Key To Start";
	private boolean showingIntro = true;

	// Weightlifting animation
	private Image[] frames = new Image[5];
	/**
	 * Kept in 0..4999, so powerLevel/1000 picks one of the five frames (0..4).
	 */
	private int powerLevel = 0;
	/**
	 * Lies in 0..1000. It is added to or taken from powerLevel each tick, raised by key presses
	 * and decayed after each sleep.
	 */
	private int boost = 0;
	/**
	 * Sum of boost over every tick, even when powerLevel is pinned at a limit.
	 */
	private int totalPower = 0;
	/**
	 * Grows by 1000 per tick, not by real milliseconds, so the result is
	 * totalPower*100/elapsedTime, which equals the average boost divided by 10.
	 */
	private int elapsedTime = 0;
	private boolean rising = true;

	// Images
	private Image buttonUpImage;
	private Image buttonDownImage;
	private Image powerBarImage;
	private Image barImage;
	private Image gamePanelImage;
	private Image greenUpImage;
	private Image redUpImage;
	private Image moneyImage;

	// Time
	private long startTime = 0;
	private long durationSeconds = 30;

	// Game state
	private boolean finished = false;
	private Thread gameThread = null;
	/**
	 * Only bit 2 is read, to flash the button: it shows the up image for 4 ticks, then the down
	 * image for 4.
	 */
	private int frameCounter = 0;

	// Next number key to press and item bonus
	private int expectedKey = 1;
	private boolean hasTowel = false;

	/**
	 * The fields must be set before reset(), because reset reads playerStats for the towel check.
	 */
	public ExerciseCanvas(MobilePet midlet, PetState playerStats, GameContext g) {

		this.setFullScreenMode(true);

		this.midlet = midlet;
		this.gameContext = g;
		this.playerStats = playerStats;

		showingIntro = true;

		reset();
	}

	public final void loadResources() {

		if (gameContext.debug)
			gameContext.log(
				"ExerciseCanvas.loadResources()", true);

		for (int i = 0; i < frames.length; i++) {
			frames[i] = GameContext.loadImage("/games/train/" + i + ".png");
		}

		buttonUpImage = GameContext.loadImage("/games/train/button_up.png");
		buttonDownImage = GameContext.loadImage("/games/train/button_down.png");

		powerBarImage = GameContext.loadImage("/games/train/powerbar.png");
		barImage = GameContext.loadImage("/games/train/bar.png");

		gamePanelImage = GameContext.loadImage("/game_panel.png");

		greenUpImage = GameContext.loadImage("/games/green_up.png");
		GameContext.loadImage("/games/green_down.png");
		redUpImage = GameContext.loadImage("/games/red_up.png");
		GameContext.loadImage("/games/red_down.png");
		moneyImage = GameContext.loadImage("/money.png");

		gameContext.preloadSound("dot");

		if (gameContext.debug)
			gameContext.log(
				"ExerciseCanvas.loadResources(): " +
				"Resources loaded.", true);
	}

	/**
	 * Clearing gameThread also makes a running loop exit on its next check. areResourcesPurged
	 * detects this state through frames[0].
	 */
	public final void purgeResources() {

		if (gameContext.debug)
			gameContext.log(
				"ExerciseCanvas.purgeResources()", true);

		gameThread = null;
		for (int i = 0; i < frames.length; i++) {
			frames[i] = null;
		}
		buttonUpImage = null;
		buttonDownImage = null;
		powerBarImage = null;
		barImage = null;
		gamePanelImage = null;
		greenUpImage = null;
		redUpImage = null;
		moneyImage = null;

		if (gameContext.gcEnabled) {

			System.gc();
		}

		if (gameContext.debug)
			gameContext.log(
				"ExerciseCanvas.purgeResources(): " +
				"Resources purged.", true);
	}

	public final boolean areResourcesPurged() {

		if (frames[0] == null) {

			return true;
		}
		return false;
	}

	/**
	 * Exits once gameThread no longer refers to this thread. That happens after stopGame, reset,
	 * purgeResources, a newer startGame, or the time limit.
	 */
	public final void run() {

		try {

			Thread currentThread = Thread.currentThread();

			while (gameThread == currentThread) {

				// The intro pauses all updates, so boost, powerLevel and the totals stay frozen
				// while the instructions show.
				if (!showingIntro) {

					// stop when the time is up
					if (System.currentTimeMillis() >=
						startTime + durationSeconds * 1000) {

						// Finishing happens in the same tick that later adds 1000 to elapsedTime,
						// so the results division has a non-zero divisor.
						gameThread = null;
						finished = true;
						gameContext.playSound("fanfare");
					}

					// update the stat bar
					if (rising) {

						// At the top the direction flips. The same rule at 0 on the way down makes
						// the weights move up and down.
						if (powerLevel >= 4999) {

							gameContext.playSound("dot");
							rising = false;
							powerLevel = 4999;
							totalPower += boost;

						} else {

							// Clamped in one step, so paint never sees 5000 or more.
							powerLevel = Math.min(powerLevel + boost, 4999);
							totalPower += boost;
						}

					} else {

						if (powerLevel <= 0) {

							rising = true;
							powerLevel = 0;
							totalPower += boost;

						} else {

							powerLevel -= boost;
							totalPower += boost;
							if (powerLevel < 0) {

								powerLevel = 0;
							}
						}
					}

					// elapsedTime and frameCounter only advance after the intro.
					elapsedTime += 1000;
					frameCounter++;
				}

				// serviceRepaints makes the tick wait until the frame has been painted before
				// sleeping.
				repaint();
				serviceRepaints();

				// sleep
				try {

					Thread.sleep(50);

				} catch (Exception e) {
				}

				if (!showingIntro) {

					// Decay runs after painting. Without a towel, a full boost of 1000 falls to 0
					// in 67 ticks; with a towel it lasts 100 ticks.
					boost = boost - (hasTowel ? 10 : 15);
					if (boost < 0) {

						boost = 0;
					}
				}
			}

		} catch (Exception e) {
		}
	}

	/**
	 * reset() clears gameThread, so the check below always passes and a fresh thread starts. Any
	 * older thread then fails its identity test and stops.
	 */
	public final void startGame() {

		reset();

		if (gameThread == null) {

			gameThread = new Thread(this);
			gameThread.start();
		}
	}

	private void stopGame() {

		gameThread = null;
	}

	/**
	 * Clears the counters and returns to the intro. powerLevel and rising are kept, so the
	 * lifter's pose carries over from the last round.
	 */
	public final void reset() {

		gameThread = null;
		finished = false;
		frameCounter = 0;
		totalPower = 0;
		elapsedTime = 0;
		boost = 0;

		expectedKey = 1;

		// show instructions
		showingIntro = true;

		// reset the start time
		startTime = System.currentTimeMillis();

		// the sports towel gives a head start and slower decay
		if (playerStats.countItem("sports towel") > 0) {

			// Owning at least one towel starts boost at the maximum. It also gives +70 per press
			// instead of +50 and a decay of 10 instead of 15.
			hasTowel = true;
			boost = 1000;

		} else {

			hasTowel = false;
		}
	}

	public final void paint(Graphics g) {

		// clear the screen
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());

		// draw the physical fitness guy
		int animationX = (this.getWidth() -
			frames[powerLevel/1000].getWidth())/2;

		// frames[powerLevel/1000] is safe only because run clamps powerLevel to 0..4999.
		int animationY = (this.getHeight() -
			frames[powerLevel/1000].getHeight())/2;

		g.drawImage(frames[powerLevel/1000],
			animationX,
			animationY,
			Graphics.TOP | Graphics.LEFT);

		// draw the button to press
		if (!showingIntro && !finished) {

			int buttonX = (this.getWidth() -
				buttonUpImage.getWidth())/2;

			int buttonY = this.getHeight() -
				buttonUpImage.getHeight() - 5;

			// The button shows the number the player must press next. The offset for the digit
			// changes with the pressed-in image.
			if ((frameCounter & 0x4) == 0x4) {

				g.drawImage(buttonUpImage,
					buttonX,
					buttonY,
					Graphics.TOP | Graphics.LEFT);

				gameContext.numberFont.drawText(
					g, Integer.toString(expectedKey), buttonX + 10,
					buttonY + 8);

			} else {

				g.drawImage(buttonDownImage,
					buttonX,
					buttonY,
					Graphics.TOP | Graphics.LEFT);

				gameContext.numberFont.drawText(
					g, Integer.toString(expectedKey), buttonX + 12,
					buttonY + 10);
			}
		}

		// draw the power bar
		g.drawImage(powerBarImage,
			animationX - 20,
			animationY,
			Graphics.TOP | Graphics.LEFT);

		// height of the filled part of the bar
		int barHeight = (boost * 150) / 1000;

		// Clip from the bottom so the bar fills upward by barHeight.
		g.setClip(animationX - 19,
                    animationY + barImage.getHeight() -
                    barHeight + 1,
                    barImage.getWidth(),
                    barHeight);

		// The clip set just above exposes only the bottom barHeight rows of the bar image.
		// barHeight is boost*150/1000, so a boost of 500 fills 75 pixels and 1000 fills 150.
		g.drawImage(barImage,
			animationX - 19,
			animationY + 1,
			Graphics.TOP | Graphics.LEFT);

		// undo the clip
		g.setClip(0, 0, this.getWidth(), this.getHeight());

		// draw the title
            int gamePanelX = (this.getWidth() -
                gameContext.titleImage.getWidth()) >> 1;
		// The centring expressions here and below rely on >> binding looser than minus, so each
		// one computes (width - textWidth) / 2.
		int gamePanelY = 0;
		g.drawImage(gameContext.titleImage,
			gamePanelX,
			gamePanelY + 2 /* padding */,
			Graphics.TOP | Graphics.LEFT);

		if (showingIntro) {

			gamePanelY += 2 + gameContext.titleImage.getHeight() +
                        3 /* padding */;

			// draw the game panel
			g.drawImage(gamePanelImage,
				gamePanelX,
				gamePanelY,
				Graphics.TOP | Graphics.LEFT);

			// draw the instructions
			gamePanelY += 15;

			// Text is wrapped to 130 pixels. Each line is then centred on its own and spaced
			// lineHeight + 2 apart.
			String wrappedText = gameContext.font.wrapText(instructionText, 130);

			String[] lines = StringUtils.split("\n", wrappedText);

			for (int i = 0; i < lines.length; i++) {

				gameContext.font.drawText(g, lines[i],
					(this.getWidth()
						- gameContext.font.stringWidth(lines[i]))/ 2,
					gamePanelY);

				gamePanelY += gameContext.font.lineHeight + 2;
			}

			gameContext.font.drawText(g, "Exercise Training",
				this.getWidth()
				- gameContext.font.stringWidth("Exercise Training") >> 1, 13);

			gameContext.drawLeftSoftKey(g, this, "Menu");

		} else {

			if (!finished) {

				// Uses real elapsed seconds since the intro ended, counting 30 down to 0.
				long timeLeft = durationSeconds -
					((System.currentTimeMillis() - startTime)/1000);

				String message = "Time: " + timeLeft;

				gameContext.font.drawText(g, message,
					this.getWidth()
					- gameContext.font.stringWidth(message) >> 1,
					13);

				gameContext.drawLeftSoftKey(g, this, "Menu");

			} else {

				gameContext.font.drawText(g, "Training Over!",
					this.getWidth()
					- gameContext.font.stringWidth("Training Over!") >> 1,
					13);

				gameContext.drawLeftSoftKey(g, this, "Continue");

				// draw game panel
				gamePanelY += 2 + gameContext.titleImage.getHeight() + 3;

				g.drawImage(gamePanelImage,
					gamePanelX,
					gamePanelY,
					Graphics.TOP | Graphics.LEFT);

				// draw the results
				gamePanelY += 15;
				gamePanelX += 15;

				gameContext.font.drawText(g, "RESULTS",
					(this.getWidth() -
					 gameContext.font.stringWidth("RESULTS"))/2,
					gamePanelY);

				// Equals the average boost divided by 10. For example, an average boost of 500
				// shows 50% and 100 money, and the same figures are applied in keyPressed.
				int res = (totalPower * 100) / elapsedTime;

				gamePanelY += gameContext.font.lineHeight + 10;

				gameContext.font.drawText(g,
					"Power",
					gamePanelX,
					gamePanelY);


				gameContext.font.drawText(g,
					res + "%",
					gamePanelX + 60,
					gamePanelY);

				gamePanelY += gameContext.font.lineHeight + 5;

				gameContext.font.drawText(g,
					"Money",
					gamePanelX,
					gamePanelY);

				g.drawImage(moneyImage,
					gamePanelX + 60,
					gamePanelY,
					Graphics.TOP | Graphics.LEFT);

				gameContext.font.drawText(g,
					Integer.toString(res * 2),
					gamePanelX + 60 + moneyImage.getWidth() + 3,
					gamePanelY);

				gamePanelY += gameContext.font.lineHeight + 5;

				gameContext.font.drawText(g,
					"Strength",
					gamePanelX,
					gamePanelY);

				g.drawImage(greenUpImage,
					gamePanelX + 60,
					gamePanelY,
					Graphics.TOP | Graphics.LEFT);

				gamePanelY += gameContext.font.lineHeight + 5;

				gameContext.font.drawText(g,
					"Training",
					gamePanelX,
					gamePanelY);

				g.drawImage(greenUpImage,
					gamePanelX + 60,
					gamePanelY,
					Graphics.TOP | Graphics.LEFT);

				gamePanelY += gameContext.font.lineHeight + 5;

				gameContext.font.drawText(g, "Hunger", gamePanelX, gamePanelY);

				g.drawImage(redUpImage,
					gamePanelX + 60,
					gamePanelY,
					Graphics.TOP | Graphics.LEFT);
			}
		}
	}

	/**
	 * The left softkey is -6, or -21/21 when altKeys is set. The right softkey is -7, or -22/22.
	 */
	public final void keyPressed(int key) {

		// Handle left softkey
		if (!gameContext.altKeys && key == -6 ||
			gameContext.altKeys &&
			(key == -21 || key == 21)) {

			if (finished) {

				// Rewards are applied only when the game has finished. Leaving early discards the
				// round.
				int res = (totalPower * 100) / elapsedTime;

				playerStats.addStrength(res);
				playerStats.addMoney(res * 2);
			}

			stopGame();

			midlet.showMenu();

			return;
		}

		// Ignore right softkey
		if (!gameContext.altKeys && key == -7 ||
			gameContext.altKeys &&
			(key == -22 || key == 22)) {

			return;
		}

		// The first other key ends the intro and restarts the clock, so the 30 seconds count from
		// this press rather than from reset.
		if (showingIntro) {

			showingIntro = false;
			startTime = System.currentTimeMillis();

		} else {

			// only the expected number key raises the boost
			if (key == '0' && expectedKey == 0 ||
				key == '1' && expectedKey == 1 ||
				key == '2' && expectedKey == 2 ||
				key == '3' && expectedKey == 3 ||
				key == '4' && expectedKey == 4 ||
				key == '5' && expectedKey == 5 ||
				key == '6' && expectedKey == 6 ||
				key == '7' && expectedKey == 7 ||
				key == '8' && expectedKey == 8 ||
				key == '9' && expectedKey == 9) {

				// expectedKey cycles 1 → 2 → 3 → 1, so only keys 1 to 3 can ever match.
				expectedKey = expectedKey == 3 ? 1 : expectedKey + 1;

				if (hasTowel) {

					// The increase is capped at 1000. Without a towel, a boost of 940 becomes 990,
					// while 960 jumps straight to 1000.
					boost = (boost < 930 ? boost + 70 : 1000);

				} else {

					boost = (boost < 950 ? boost + 50 : 1000);
				}
			}
		}
	}

	public final void keyReleased(int key) { /* not used */ }
}
