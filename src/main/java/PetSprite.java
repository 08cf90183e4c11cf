import javax.microedition.lcdui.Image;

/**
 * The pet's animation for one stage of its life, made from a row of
 * PetState.stageData.
 */
public final class PetSprite {

	// Milliseconds each frame shows
	private static final int FRAME_TIME = 500;

	private GameContext context;
	private String framePrefix;
	private int frameCount;
	private int hAlign;
	private int vAlign;

	private Image[] frames = null;
	private boolean running = false;
	private boolean released = false;
	private long startTime = 0;

	// What the pet says; "" for nothing
	public String speech;

	public PetSprite(GameContext context, Object[] stageRow) {

		this.context = context;
		framePrefix = (String) stageRow[0];
		frameCount = ((Integer) stageRow[1]).intValue();
		hAlign = ((Integer) stageRow[2]).intValue();
		vAlign = ((Integer) stageRow[3]).intValue();
		speech = (String) stageRow[4];
	}

	/**
	 * Loads the frames.
	 *
	 * @return false when the sprite was released meanwhile
	 */
	public final boolean load() {

		if (context.debug) {
			context.log("PetSprite.load(): " + framePrefix, true);
		}
		// Frames are built apart from the sprite and kept only if release has not been called, so
		// a release during loading wins.
		Image[] loaded = new Image[frameCount];
		for (int i = 0; i < frameCount; i++) {
			loaded[i] = GameContext.loadImage(framePrefix + i + ".png");
		}
		if (!released) {
			frames = loaded;
		}
		return !released;
	}

	public final void start() {

		startTime = System.currentTimeMillis();
		running = true;
	}

	/**
	 * Holds the frame that shows now.
	 */
	public final void pause() {

		running = false;
	}

	public final void release() {

		running = false;
		released = true;
		frames = null;
	}

	/**
	 * @return the frame to draw now, null when there is none
	 */
	public final Image currentImage() {

		Image[] shown = frames;
		if (shown == null) {
			return null;
		}
		// While not running, the first frame is shown.
		if (!running) {
			return shown[0];
		}
		// Example: 1700 ms after start with 2 frames gives 1700 / 500 = 3, and 3 % 2 = 1.
		return shown[(int) ((System.currentTimeMillis() - startTime) / FRAME_TIME % shown.length)];
	}

	public final int horizontalAlign() {

		return hAlign;
	}

	public final int verticalAlign() {

		return vAlign;
	}
}
