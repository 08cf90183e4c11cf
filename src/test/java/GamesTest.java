/*
 * Plays each game through the real menu with the driver's key presses. For each game it first
 * checks that leaving before the time is up pays nothing. For Play, Exercise and Discipline it
 * shortens the game's time field by reflection before FIRE starts it. For Feed it shortens
 * durationSeconds and then steers the duck by reading the positions of the food and the duck. Each
 * game's score fields are read after the game ends and before LEFT_SOFT leaves, because leaving is
 * what pays. The expected money and stat changes are worked out from those fields.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class GamesTest {

	/**
	 * These are menu indices for d.menu, compared with the menu's selectedIndex.
	 */
	static final int FEED = 1, PLAY = 2, EXERCISE = 3, DISCIPLINE = 4;

	@Test
	public void eachGamePaysOnlyAfterItsTimeIsUp() throws Exception {
		MidletDriver d = MidletDriver.start();
		PetState pet = d.hatchAndName();
		// The array is indexed by item - FEED, so item 1 gives FeedCanvas at index 0.
		Class<?>[] games = { FeedCanvas.class, PlayGameCanvas.class, ExerciseCanvas.class, DisciplineCanvas.class };
		for (int item = FEED; item <= DISCIPLINE; item++) {
			d.menu(item);
			d.waitFor(games[item - FEED]);
			// FIRE starts the game and LEFT_SOFT quits at once, long before any timer has run out.
			d.press(d.action(Canvas.FIRE));
			d.press(MidletDriver.LEFT_SOFT);
			d.waitFor(PetMenuCanvas.class);
			assertEquals("left early: " + games[item - FEED], 0, pet.money);
		}
	}

	@Test
	public void playFliesAndPays() throws Exception {
		MidletDriver d = MidletDriver.start();
		PetState pet = d.hatchAndName();
		d.menu(PLAY);
		PlayGameCanvas game = d.waitFor(PlayGameCanvas.class);
		// The value is a Long, so the field holds a long. It must be set before FIRE, which starts
		// the clock.
		MidletDriver.set(game, "playTime", Long.valueOf(3));
		d.press(d.action(Canvas.FIRE));
		d.hold(d.action(Canvas.RIGHT), 1000);
		d.waitUntil(game, "timeUp", 5000);
		// The stats are taken before LEFT_SOFT, since the payout and the stat changes come on
		// leaving.
		int training = pet.training, happiness = pet.happiness, hunger = pet.hunger;
		// The payout base is the percent of the course flown; for example, distance 30 of
		// totalDistance 120 gives 25.
		int amount = ((Integer) MidletDriver.field(game, "distance")).intValue() * 100
			/ ((Integer) MidletDriver.field(game, "totalDistance")).intValue();
		int hits = ((Integer) MidletDriver.field(game, "hitCount")).intValue();
		assertTrue(amount > 0);
		d.press(MidletDriver.LEFT_SOFT);
		d.waitFor(PetMenuCanvas.class);
		// A flight with no hits pays double, so an amount of 25 gives 50.
		assertEquals(hits == 0 ? 2 * amount : amount, pet.money);
		assertTrue(pet.training > training && pet.happiness > happiness && pet.hunger > hunger);
		assertTrue("the game's resources are freed", game.isResourcesPurged());
	}

	@Test
	public void exerciseLiftsAndPays() throws Exception {
		MidletDriver d = MidletDriver.start();
		PetState pet = d.hatchAndName();
		d.menu(EXERCISE);
		ExerciseCanvas game = d.waitFor(ExerciseCanvas.class);
		MidletDriver.set(game, "durationSeconds", Long.valueOf(3));
		d.press(d.action(Canvas.FIRE));
		for (int i = 0; i < 30; i++) {
			d.press(Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3);
		}
		d.waitUntil(game, "finished", 5000);
		int strength = pet.strength, training = pet.training, hunger = pet.hunger;
		// For example, totalPower 6 with elapsedTime 40 gives 6 * 100 / 40 = 15, so the expected
		// money is 30.
		int power = ((Integer) MidletDriver.field(game, "totalPower")).intValue() * 100
			/ ((Integer) MidletDriver.field(game, "elapsedTime")).intValue();
		assertTrue(power >= 10);
		d.press(MidletDriver.LEFT_SOFT);
		d.waitFor(PetMenuCanvas.class);
		assertEquals(power * 2, pet.money);
		assertTrue(pet.strength > strength && pet.training > training && pet.hunger > hunger);
	}

	@Test
	public void disciplineWhacksAndPays() throws Exception {
		MidletDriver d = MidletDriver.start();
		PetState pet = d.hatchAndName();
		d.menu(DISCIPLINE);
		DisciplineCanvas game = d.waitFor(DisciplineCanvas.class);
		MidletDriver.set(game, "gameSeconds", Long.valueOf(4));
		d.press(d.action(Canvas.FIRE));
		// Every key from 1 to 9 is pressed six times, so each of the nine holes gets hit attempts.
		for (int i = 0; i < 6; i++) {
			for (int key = Canvas.KEY_NUM1; key <= Canvas.KEY_NUM9; key++) {
				d.press(key);
			}
		}
		d.waitUntil(game, "gameOver", 5000);
		// a duck left above ground can't be whacked on the results screen
		int hits = ((Integer) MidletDriver.field(game, "hitCount")).intValue();
		((int[]) MidletDriver.field(game, "holeTimers"))[4] = 10;
		((int[]) MidletDriver.field(game, "bonkTimers"))[4] = 0;
		d.press(Canvas.KEY_NUM5);
		assertEquals(hits, ((Integer) MidletDriver.field(game, "hitCount")).intValue());
		// The stats are read before LEFT_SOFT, because leaving is what pays.
		int training = pet.training, happiness = pet.happiness;
		// For example, 3 hits of 8 ducks gives 37 with integer division. Money is then 37 and
		// training rises by 37 / 2 = 18.
		int percent = 100 * ((Integer) MidletDriver.field(game, "hitCount")).intValue()
			/ ((Integer) MidletDriver.field(game, "duckCount")).intValue();
		assertTrue(percent > 0);
		d.press(MidletDriver.LEFT_SOFT);
		d.waitFor(PetMenuCanvas.class);
		assertEquals(percent, pet.money);
		assertEquals(training + percent / 2, pet.training);
		assertTrue(pet.happiness < happiness);
	}

	@Test
	public void feedCatchesFoodAndPays() throws Exception {
		MidletDriver d = MidletDriver.start();
		PetState pet = d.hatchAndName();
		// Hunger starts at 60, so eating has something to lower.
		pet.hunger = 60;
		d.menu(FEED);
		FeedCanvas game = d.waitFor(FeedCanvas.class);
		MidletDriver.set(game, "durationSeconds", Long.valueOf(5));
		d.press(d.action(Canvas.FIRE));
		// The loop steers until the game sets finished. It compares foodX + 6 with duckX + 25,
		// holds the arrow toward the food for 50 ms when they are 12 or more apart, and otherwise
		// just waits.
		while (!((Boolean) MidletDriver.field(game, "finished")).booleanValue()) {
			int food = ((Integer) MidletDriver.field(game, "foodX")).intValue() + 6;
			int duck = ((Integer) MidletDriver.field(game, "duckX")).intValue() + 25;
			if (Math.abs(food - duck) < 12) {
				Thread.sleep(50);
			} else {
				d.hold(d.action(food < duck ? Canvas.LEFT : Canvas.RIGHT), 50);
			}
		}
		int hunger = pet.hunger, happiness = pet.happiness;
		int caught = ((Integer) MidletDriver.field(game, "caught")).intValue();
		int dropped = ((Integer) MidletDriver.field(game, "dropped")).intValue();
		assertTrue(caught > 0);
		d.press(MidletDriver.LEFT_SOFT);
		d.waitFor(PetMenuCanvas.class);
		// For example, 4 caught and 1 dropped gives 4 * 100 / 5 = 80.
		assertEquals(caught * 100 / (caught + dropped), pet.money);
		assertTrue(pet.hunger < hunger && pet.happiness > happiness);
	}
}
