/*
 * Starts the MIDlet with System.out captured and checks the audio message printed while the pet
 * screen starts. It then checks the egg's countdown and that the name panel is not ready before
 * hatching. After the driver hatches the egg, it enters a name and gender with the keypad and
 * checks the stored name and gender. It ends by going to the menu and back to the pet screen.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {

	@Test
	public void startsOnTheEggThenHatchesAndTakesTheName() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// Start-up output is captured so the audio message can be searched for afterwards.
		System.setOut(new PrintStream(out, true));
		MidletDriver d;
		try {
			d = MidletDriver.start();
		} finally {
			System.setOut(console);
		}
		// the pet screen's quack goes through AudioPlayer, which this host answers
		assertTrue(out.toString().contains("Unsupported mime-type: audio/x-wav"));

		PetCanvas screen = d.waitFor(PetCanvas.class);
		PetState pet = d.pet();
		assertEquals(0, pet.stage);
		// The egg is new, so more than 170 s remain.
		assertTrue(pet.getSecondsToHatch() > 170);
		// The pause gives the screen time to show the pet before showingPet is read.
		Thread.sleep(300);
		assertTrue((Boolean) MidletDriver.field(screen, "showingPet"));
		assertFalse((Boolean) MidletDriver.field(screen, "nameReady"));

		d.hatch();
		Thread.sleep(300);
		assertEquals(1, pet.stage);
		assertTrue((Boolean) MidletDriver.field(screen, "nameReady"));

		// Girl, then "Kim" over the first letters of "Bertie", then OK
		d.press(d.action(Canvas.RIGHT), d.action(Canvas.DOWN));
		d.press(Canvas.KEY_NUM5, Canvas.KEY_NUM5, Canvas.KEY_NUM5, Canvas.KEY_NUM5, Canvas.KEY_NUM5);
		d.press(d.action(Canvas.RIGHT), Canvas.KEY_NUM4, Canvas.KEY_NUM4, Canvas.KEY_NUM4);
		d.press(d.action(Canvas.RIGHT), Canvas.KEY_NUM6);
		d.press(d.action(Canvas.DOWN), d.action(Canvas.FIRE));
		assertEquals("Kimtie", pet.name);
		assertEquals(1, pet.gender);
		Thread.sleep(300);
		assertFalse("the name panel goes away", (Boolean) MidletDriver.field(screen, "nameReady"));

		// RIGHT_SOFT opens the menu, and LEFT_SOFT there returns to the pet.
		d.press(MidletDriver.RIGHT_SOFT);
		d.waitFor(PetMenuCanvas.class);
		d.press(MidletDriver.LEFT_SOFT);
		d.waitFor(PetCanvas.class);
	}
}
