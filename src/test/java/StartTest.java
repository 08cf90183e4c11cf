import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

	@Test
	public void opensOnTheEggWithItsCountdown() throws Exception {
		MidletDriver d = new MidletDriver();
		PetState pet = d.pet();
		assertEquals(0, pet.stage);
		assertTrue(pet.getSecondsToHatch() > 120);
		d.press(MidletDriver.RIGHT_SOFT);
		d.waitFor(PetMenuCanvas.class);
		d.press(MidletDriver.LEFT_SOFT);
		d.waitFor(PetCanvas.class);
	}
}
