/*
 * Holds what the MIDlet's canvases share, built once by the MIDlet. It keeps three switches read
 * from the application properties, three fonts, common images loaded as the object is made, the
 * shop's item list, a random source and sound playback. Sound names map to WAV files under
 * /sounds. The item list's order gives each item the index that PetState uses for its owned
 * counts.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * What every screen shares: settings, fonts, common images, sound,
 * vibration and the shop's items.
 */
public final class GameContext {

	// Settings, from the MIDlet's properties
	public boolean debug;
	/**
	 * When set, a canvas's purgeResources calls System.gc after dropping its images.
	 */
	public boolean gcEnabled;
	/**
	 * Selects the second set of soft key codes in the canvases' key handlers.
	 */
	public boolean altKeys;

	// Fonts
	public GameFont font = new GameFont(Font.STYLE_PLAIN, Font.SIZE_SMALL, 0x000000);
	public GameFont titleFont = new GameFont(Font.STYLE_BOLD, Font.SIZE_SMALL, 0x000000);
	public GameFont numberFont = new GameFont(Font.STYLE_BOLD, Font.SIZE_MEDIUM, 0x000000);

	// Common images
	public Image titleImage = loadImage("/game_title.png");
	public Image panelImage = loadImage("/panel.png");
	public Image petImage = loadImage("/pet_panel.png");
	public Image eggImage = loadImage("/egg.png");

	// The name panel's heading and instructions
	public String titleText = "Your egg has hatched!";
	public String helpText = "Choose Boy or Girl, key in a name with the number keys, then select OK.";

	// Vibration
	public Display vibrator;

	// The shop's items
	public Vector gameInfos = new Vector();

	private Random random = new Random();
	private AudioPlayer audioPlayer = new AudioPlayer();

	public GameContext(MobilePet midlet) {

		// Only the exact text "true" turns a switch on; a missing property gives null, for which
		// equals returns false.
		debug = "true".equals(midlet.getAppProperty("Debug-Mode"));
		gcEnabled = "true".equals(midlet.getAppProperty("GC-On-Purge"));
		altKeys = "true".equals(midlet.getAppProperty("Alternate-Keys"));
		// The MIDlet's Display, which also offers vibration.
		vibrator = Display.getDisplay(midlet);

		// Order matters: PetState indexes its owned counts, and the record it saves, by position
		// in this list.
		gameInfos.addElement(new GameInfo("Map/Compass",
			"Shows the way through the flock: half as many birds in the flight game.", 150, false));
		gameInfos.addElement(new GameInfo("Extra Feathers",
			"Your duck flies faster and further in the flight game.", 200, false));
		gameInfos.addElement(new GameInfo("Sports Towel",
			"A head start and more staying power in the weights game.", 100, false));
	}

	public final void log(String text, boolean newLine) {

		if (newLine) {
			System.out.println(text);
		} else {
			System.out.print(text);
		}
	}

	/**
	 * Loads an image from the jar; null when it can't.
	 */
	public static Image loadImage(String name) {

		try {
			return Image.createImage(name);
		} catch (Exception e) {
			// Failures are printed and returned as null, so callers must cope with a missing
			// image.
			System.out.println("Cannot load image " + name + ": " + e);
			return null;
		}
	}

	/**
	 * @return a number from 0 to n - 1
	 */
	public final int randomInt(int n) {

		// Random.nextInt throws IllegalArgumentException when n is 0 or less.
		return random.nextInt(n);
	}

	public final void playSound(String name) {

		// "dot", for example, plays /sounds/dot.wav.
		audioPlayer.play("/sounds/" + name + ".wav", "audio/x-wav");
	}

	public final void preloadSound(String name) {

		audioPlayer.prefetch("/sounds/" + name + ".wav", "audio/x-wav");
	}

	public final void drawLeftSoftKey(Graphics g, Canvas canvas, String label) {

		// Bottom-left corner with a 2 pixel margin.
		font.drawText(g, label, 2, canvas.getHeight() - font.lineHeight - 2);
	}

	public final void drawRightSoftKey(Graphics g, Canvas canvas, String label) {

		// Right-aligned by measuring the label, with the same 2 pixel margins.
		font.drawText(g, label, canvas.getWidth() - font.stringWidth(label) - 2,
			canvas.getHeight() - font.lineHeight - 2);
	}
}
