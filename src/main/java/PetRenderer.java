import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's title picture: an animation that fills the background of
 * the menu, the help and the shop.
 */
public final class PetRenderer {

	private static final int FRAME_COUNT = 2;

	// Background colour around the picture
	private static final int BACKGROUND = 0x99CCFF;

	// Updates each frame is shown for
	private static final int FRAME_UPDATES = 10;

	private Image[] frames = new Image[FRAME_COUNT];
	private int updates = 0;

	// The picture shown now
	public Image image;

	public PetRenderer() {

		for (int i = 0; i < FRAME_COUNT; i++) {
			frames[i] = GameContext.loadImage("/title/" + i + ".png");
		}
		image = frames[0];
	}

	/**
	 * Paints the whole background.
	 */
	public final void draw(Graphics g) {

		// Sized from the clip, so the picture is centred on the screen only when the clip covers
		// the whole screen.
		int width = g.getClipWidth();
		int height = g.getClipHeight();
		g.setColor(BACKGROUND);
		g.fillRect(0, 0, width, height);
		// Read once so the null check and the draw use the same image. A frame is null if its file
		// could not load.
		Image shown = image;
		if (shown != null) {
			g.drawImage(shown, (width - shown.getWidth()) / 2, (height - shown.getHeight()) / 2,
				Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Steps the animation.
	 */
	public final void update() {

		updates = (updates + 1) % (FRAME_COUNT * FRAME_UPDATES);
		image = frames[updates / FRAME_UPDATES];
	}
}
