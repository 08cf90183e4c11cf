/**
 * Readies a pet sprite away from the paint thread, then hands it to the
 * pet screen.
 */
public final class SpriteAnimator extends Thread {

	private PetSprite sprite;
	private PetCanvas canvas;

	public SpriteAnimator(PetSprite sprite, PetCanvas canvas) {

		this.sprite = sprite;
		this.canvas = canvas;
	}

	/**
	 * Runs on its own thread; showPet is reached only when load returns true.
	 */
	public final void run() {

		// a sprite released while it loaded is no longer the canvas's
		if (sprite.load()) {
			canvas.showPet(sprite);
		}
	}
}
