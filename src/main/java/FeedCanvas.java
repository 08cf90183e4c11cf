/*
 * Runs a timed catching game. A worker thread started by startGame moves the duck by duckSpeed,
 * drops the food 5 pixels each 50 ms tick, and counts catches and misses. Key events set
 * duckSpeed, and paint draws the intro, the play field or the results from the same fields. The
 * intro stays until a key other than a soft key is pressed, which restarts the clock. The thread
 * stops itself once durationSeconds have passed and sets finished. loadResources must run before
 * startGame, which measures duckImage.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Feeding game: move the duck left and right to catch the falling food.
 */
public final class FeedCanvas extends Canvas implements Runnable {

	private MobilePet midlet = null;
	private GameContext gameContext = null;
	private PetState playerStats = null;

	/**
	 * Wrapped to 130 pixels in paint and drawn one centred line under another.
	 */
	private String instructionText = "Move your pet left and right with the arrow keys to catch the falling food. The more food you catch the less hungry your pet will be!\n\nPress Any Key To Start";
	/**
	 * While true the worker thread only repaints, and the start time set by startGame is set again
	 * by the first key.
	 */
	private boolean showingIntro = true;

	// Images
	private Image duckImage;
	private Image foodImage;
	private Image panelImage;
	private Image greenUpImage;
	private Image greenDownImage;
	private Image moneyImage;

	// The duck at the bottom and the food falling towards it
	private int duckX = 0;
	/**
	 * Pixels per 50 ms tick: -6, 0 or 6, set by keyPressed and cleared by keyReleased.
	 */
	private int duckSpeed = 0;
	private int foodX = 0;
	private int foodY = 0;
	/**
	 * Reset by startGame; caught plus dropped is every piece that reached the duck's line, the
	 * base of percentCaught.
	 */
	private int caught = 0;
	private int dropped = 0;

	// Time
	private long startTime = 0;
	private long durationSeconds = 30;

	// Game state
	private boolean finished = false;
	/**
	 * The loop in run compares this with its own thread, so setting it to null or to a new thread
	 * ends the old loop at its next check.
	 */
	private Thread gameThread = null;

	public FeedCanvas(MobilePet midlet, PetState playerStats, GameContext g) {

		this.setFullScreenMode(true);

		this.midlet = midlet;
		this.gameContext = g;
		this.playerStats = playerStats;
	}

	public final void loadResources() {

		duckImage = GameContext.loadImage("/games/feed/duck.png");
		foodImage = GameContext.loadImage("/games/feed/food.png");
		panelImage = GameContext.loadImage("/game_panel.png");
		greenUpImage = GameContext.loadImage("/games/green_up.png");
		greenDownImage = GameContext.loadImage("/games/green_down.png");
		moneyImage = GameContext.loadImage("/money.png");
		gameContext.preloadSound("dot");
	}

	public final void purgeResources() {

		gameThread = null;
		duckImage = null;
		foodImage = null;
		panelImage = null;
		greenUpImage = null;
		greenDownImage = null;
		moneyImage = null;

		if (gameContext.gcEnabled) {

			System.gc();
		}
	}

	public final boolean isResourcesPurged() {

		// Only duckImage is tested, since loadResources and purgeResources set and clear all
		// images together.
		return duckImage == null;
	}

	public final void run() {

		try {

			Thread currentThread = Thread.currentThread();

			while (gameThread == currentThread) {

				if (!showingIntro) {

					// stop when the time is up
					if (System.currentTimeMillis() >=
						startTime + durationSeconds * 1000) {

						// The rest of this tick still runs and one more repaint follows, which
						// draws the results because finished is now set.
						gameThread = null;
						finished = true;
						gameContext.playSound("fanfare");
					}

					duckX += duckSpeed;
					// Kept within 0 to getWidth() minus the duck's width: a 176 wide screen and a
					// 32 wide duck give 0 to 144.
					if (duckX < 0) {
						duckX = 0;
					}
					if (duckX > getWidth() - duckImage.getWidth()) {
						duckX = getWidth() - duckImage.getWidth();
					}

					// the food is caught when it reaches the duck's back
					foodY += 5;
					// The same y that paint uses for the duck, 20 pixels above the bottom edge.
					int duckY = getHeight() - duckImage.getHeight() - 20;
					// Caught when the food's bottom reaches duckY while the two images overlap
					// sideways; food that passes duckY without overlapping counts as dropped.
					if (foodY + foodImage.getHeight() >= duckY &&
						foodX + foodImage.getWidth() > duckX &&
						foodX < duckX + duckImage.getWidth()) {

						caught++;
						gameContext.playSound("dot");
						dropFood();

					} else if (foodY > duckY) {

						dropped++;
						dropFood();
					}
				}

				repaint();
				// serviceRepaints waits until paint has run, so each tick draws once before
				// sleeping.
				serviceRepaints();

				try {

					Thread.sleep(50);

				} catch (Exception e) {
				}
			}

		} catch (Exception e) {
		}
	}

	public final void startGame() {

		// Cleared first so a loop still running from an earlier game stops before the fields are
		// reset.
		gameThread = null;
		finished = false;
		showingIntro = true;
		caught = 0;
		dropped = 0;
		duckSpeed = 0;
		// Centred; this needs duckImage, so the images must be loaded first.
		duckX = (getWidth() - duckImage.getWidth()) / 2;
		dropFood();
		startTime = System.currentTimeMillis();

		gameThread = new Thread(this);
		gameThread.start();
	}

	private void dropFood() {

		// randomInt gives 0 up to width minus food width minus one, so the food starts wholly on
		// screen.
		foodX = gameContext.randomInt(getWidth() - foodImage.getWidth());
		// Starts just below the title image that paint draws at the top.
		foodY = gameContext.titleImage.getHeight() + 2;
	}

	/** Food caught, in percent of the food that came down. */
	private int percentCaught() {

		// Integer percent rounded down, and 0 before anything has come down: 9 caught and 3
		// dropped give 900 / 12 = 75.
		return (caught + dropped == 0) ? 0 : (caught * 100) / (caught + dropped);
	}

	public final void paint(Graphics g) {

		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());

		// The title's centred x, reused as the panel's left edge.
		int x = (getWidth() - gameContext.titleImage.getWidth()) >> 1;
		int y = 2;
		g.drawImage(gameContext.titleImage, x, y, Graphics.TOP | Graphics.LEFT);

		if (!showingIntro && !finished) {

			g.drawImage(foodImage, foodX, foodY, Graphics.TOP | Graphics.LEFT);
			g.drawImage(duckImage, duckX, getHeight() - duckImage.getHeight() - 20,
				Graphics.TOP | Graphics.LEFT);

			// Whole seconds left, rounded toward more time: after 12.4 s it shows 30 - 12 = 18.
			String message = "Time: " + (durationSeconds -
				(System.currentTimeMillis() - startTime) / 1000);
			gameContext.font.drawText(g, message,
				(getWidth() - gameContext.font.stringWidth(message)) >> 1, 13);
			gameContext.drawLeftSoftKey(g, this, "Menu");
			return;
		}

		y += gameContext.titleImage.getHeight() + 3;
		g.drawImage(panelImage, x, y, Graphics.TOP | Graphics.LEFT);
		y += 15;

		if (showingIntro) {

			String[] lines = StringUtils.split("\n",
				gameContext.font.wrapText(instructionText, 130));
			for (int i = 0; i < lines.length; i++) {
				gameContext.font.drawText(g, lines[i],
					(getWidth() - gameContext.font.stringWidth(lines[i])) / 2, y);
				y += gameContext.font.lineHeight + 2;
			}
			gameContext.font.drawText(g, "Feeding",
				(getWidth() - gameContext.font.stringWidth("Feeding")) >> 1, 13);
			gameContext.drawLeftSoftKey(g, this, "Menu");
			return;
		}

		gameContext.font.drawText(g, "Feeding Over!",
			(getWidth() - gameContext.font.stringWidth("Feeding Over!")) >> 1, 13);
		gameContext.drawLeftSoftKey(g, this, "Continue");

		x += 15;
		gameContext.font.drawText(g, "RESULTS",
			(getWidth() - gameContext.font.stringWidth("RESULTS")) / 2, y);
		y += gameContext.font.lineHeight + 10;

		gameContext.font.drawText(g, "Food", x, y);
		gameContext.font.drawText(g, percentCaught() + "%", x + 60, y);
		y += gameContext.font.lineHeight + 5;

		gameContext.font.drawText(g, "Money", x, y);
		g.drawImage(moneyImage, x + 60, y, Graphics.TOP | Graphics.LEFT);
		// The money shown equals the percent, the amount the left soft key adds with addMoney.
		gameContext.font.drawText(g, Integer.toString(percentCaught()),
			x + 60 + moneyImage.getWidth() + 3, y);
		y += gameContext.font.lineHeight + 5;

		gameContext.font.drawText(g, "Hunger", x, y);
		g.drawImage(greenDownImage, x + 60, y, Graphics.TOP | Graphics.LEFT);
		y += gameContext.font.lineHeight + 5;

		gameContext.font.drawText(g, "Happiness", x, y);
		g.drawImage(greenUpImage, x + 60, y, Graphics.TOP | Graphics.LEFT);
	}

	public final void keyPressed(int key) {

		// left soft key
		if (!gameContext.altKeys && key == -6 ||
			gameContext.altKeys && (key == -21 || key == 21)) {

			// Rewards are only granted when the time is up; leaving early gives nothing.
			if (finished) {

				// feed lowers hunger by half the percent, so 75% takes 37 off hunger.
				playerStats.feed(percentCaught());
				playerStats.addMoney(percentCaught());
			}

			// Stops the loop before leaving; the MIDlet's show then purges this canvas's images.
			gameThread = null;
			midlet.showMenu();
			return;
		}

		// right soft key
		if (!gameContext.altKeys && key == -7 ||
			gameContext.altKeys && (key == -22 || key == 22)) {

			// Ignored, so it neither closes the intro nor moves the duck.
			return;
		}

		// The first other key closes the intro and starts the clock.
		if (showingIntro) {

			showingIntro = false;
			startTime = System.currentTimeMillis();
			return;
		}

		int action = getGameAction(key);
		if (action == LEFT) {
			duckSpeed = -6;
		} else if (action == RIGHT) {
			duckSpeed = 6;
		}
	}

	public final void keyReleased(int key) {

		int action = getGameAction(key);
		// Releasing either arrow stops the duck, even while the other is still held.
		if (action == LEFT || action == RIGHT) {
			duckSpeed = 0;
		}
	}
}
