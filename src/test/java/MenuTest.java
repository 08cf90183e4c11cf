/*
 * Walks each menu item through the pet's states in turn. It checks the egg, then the unnamed pet,
 * then each bad condition set directly on PetState and recomputed by update(). A refused item
 * leaves PetMenuCanvas showing with messageShown set and the refusal in messageText. An accepted
 * item opens its own screen.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class MenuTest {

	static final int FEED = 1, PLAY = 2, EXERCISE = 3, DISCIPLINE = 4, SHOP = 5, COMMUNICATE = 6, HELP = 7;

	private MidletDriver d;

	/**
	 * A refused item keeps the menu in front. RIGHT_SOFT is used as the "any key" that closes the
	 * message.
	 */
	private void assertMessage(int item, String text) throws Exception {
		d.menu(item);
		PetMenuCanvas menu = d.waitFor(PetMenuCanvas.class);
		assertTrue((Boolean) MidletDriver.field(menu, "messageShown"));
		String shown = (String) MidletDriver.field(menu, "messageText");
		assertTrue(shown, shown.contains(text));
		d.press(MidletDriver.RIGHT_SOFT);
		assertFalse("any key closes the message", (Boolean) MidletDriver.field(menu, "messageShown"));
		d.waitFor(PetMenuCanvas.class);
	}

	@Test
	public void eachItemWaitsForHatchingNamingAndTheRightCondition() throws Exception {
		d = MidletDriver.start();
		// Before hatching, every item from Feed to Communicate refuses; Help (7) still opens.
		for (int item = FEED; item <= COMMUNICATE; item++) {
			assertMessage(item, "hatch");
		}
		d.menu(HELP);
		d.waitFor(PetHelpCanvas.class);

		PetState pet = d.hatch();
		for (int item = FEED; item <= COMMUNICATE; item++) {
			assertMessage(item, "name your pet");
		}

		pet.setName("Bo");
		pet.training = 10;
		pet.hunger = 90;
		pet.strength = 10;
		// Training, hunger and strength are all bad at once, and naughty (3) wins.
		pet.update();
		assertEquals("naughty comes first", 3, pet.condition);
		assertMessage(FEED, "naughty");
		assertMessage(PLAY, "naughty");
		assertMessage(EXERCISE, "naughty");
		d.menu(DISCIPLINE);
		d.waitFor(DisciplineCanvas.class);

		// Training 50 ends naughty, so hunger 90 leaves condition 2. Feed still opens, since it is
		// the cure.
		pet.training = 50;
		pet.update();
		assertEquals(2, pet.condition);
		assertMessage(PLAY, "empty tummy");
		assertMessage(EXERCISE, "empty tummy");
		d.menu(FEED);
		d.waitFor(FeedCanvas.class);

		// Hunger 20 leaves only strength 10, so the condition is 4 and Exercise still opens.
		pet.hunger = 20;
		pet.update();
		assertEquals(4, pet.condition);
		assertMessage(PLAY, "too weak");
		d.menu(EXERCISE);
		d.waitFor(ExerciseCanvas.class);

		pet.strength = 50;
		pet.update();
		assertEquals(0, pet.condition);
		d.menu(PLAY);
		d.waitFor(PlayGameCanvas.class);
		d.menu(SHOP);
		d.waitFor(ShopCanvas.class);

		// "Show Pet" goes back to the pet
		d.midlet.showMenu();
		d.waitFor(PetMenuCanvas.class);
		d.press(MidletDriver.LEFT_SOFT);
		d.waitFor(PetCanvas.class);
	}
}
