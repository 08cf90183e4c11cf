import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the real MIDlet in MicroEmulator without a window and drives its screens. */
final class MidletDriver {

	/**
	 * Soft key codes as this emulated device sends them to keyPressed.
	 */
	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;

	/**
	 * One MIDlet per test JVM: Headless.main runs once and later tests reuse it.
	 */
	private static MidletDriver running = null;

	final MobilePet midlet;

	/** The one MIDlet of this test JVM, on the pet screen with a new egg. */
	static MidletDriver start() throws Exception {
		if (running == null) {
			running = new MidletDriver();
		} else {
			// A reused MIDlet may be on another screen or exited; returnToGame brings the game
			// back.
			running.midlet.returnToGame();
		}
		// Every test begins on a new egg, whatever the last one left.
		running.pet().resetPet();
		running.waitFor(PetCanvas.class);
		return running;
	}

	private MidletDriver() throws Exception {
		// --usesystemclassloader loads the MIDlet with the tests' own classes, so instanceof and
		// casts on its screens work; --impl installs the SMS stub.
		Headless.main(new String[] { "--usesystemclassloader", "--impl", "SmsNetworkStub",
			"MobilePet", "--propertiesjad", "src/main/midlet/MANIFEST.MF" });
		long end = System.currentTimeMillis() + 10000;
		// Allows ten seconds for both the MIDlet and its first screen.
		while (!(MIDletBridge.getCurrentMIDlet() instanceof MobilePet) || !(current() instanceof PetCanvas)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the pet screen did not open");
			}
			Thread.sleep(50);
		}
		midlet = (MobilePet) MIDletBridge.getCurrentMIDlet();
	}

	Displayable current() {
		MobilePet m = (MobilePet) MIDletBridge.getCurrentMIDlet();
		// Null while no MobilePet runs, as after Exit.
		return m == null ? null : Display.getDisplay(m).getCurrent();
	}

	/** Waits until a screen of that class shows, and returns it. */
	<T> T waitFor(Class<T> screen) throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (!screen.isInstance(current())) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("expected " + screen.getName() + ", showing " + current());
			}
			Thread.sleep(20);
		}
		return screen.cast(current());
	}

	DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	/** Presses (and releases) keys, as the phone's keypad does. */
	void press(int... keys) throws InterruptedException {
		for (int key : keys) {
			display().keyPressed(key);
			display().keyReleased(key);
			// 60 ms after each key lets the MIDlet handle it before the next.
			Thread.sleep(60);
		}
	}

	/** Holds a key down for a while. */
	void hold(int key, long millis) throws InterruptedException {
		display().keyPressed(key);
		Thread.sleep(millis);
		display().keyReleased(key);
	}

	/** Waits until the boolean field of the game says its time is up. */
	void waitUntil(Object game, String flag, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!((Boolean) field(game, flag)).booleanValue()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError(flag + " never came");
			}
			Thread.sleep(50);
		}
	}

	int action(int gameAction) {
		// Game-action key codes differ by device, so they are asked of the current screen, which
		// must be a Canvas.
		return ((Canvas) current()).getKeyCode(gameAction);
	}

	/** Opens the menu, moves to item n with the arrow keys and selects it. */
	void menu(int n) throws Exception {
		if (!(current() instanceof PetMenuCanvas)) {
			midlet.showMenu();
		}
		PetMenuCanvas menu = waitFor(PetMenuCanvas.class);
		// No time limit: n must be reachable by moving down.
		while (((Integer) field(menu, "selectedIndex")).intValue() != n) {
			press(action(Canvas.DOWN));
		}
		press(RIGHT_SOFT);
	}

	PetState pet() throws Exception {
		return (PetState) field(midlet, "petState");
	}

	/** Lets the egg's countdown run out. */
	PetState hatch() throws Exception {
		PetState pet = pet();
		set(pet, "age", Long.valueOf(181000L));
		pet.update();
		return pet;
	}

	/** A hatched pet with a name, as after the name panel. */
	PetState hatchAndName() throws Exception {
		PetState pet = hatch();
		pet.setName("Bo");
		return pet;
	}

	/**
	 * Only fields declared on the object's own class are found, not inherited ones; primitives
	 * come back boxed.
	 */
	static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	static void set(Object owner, String name, Object value) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(owner, value);
	}
}
