/*
 * Tests PetState directly. Each pet is new, aged by setting its private age field and calling
 * update(), which derives the stage, the stats and the condition. A MIDlet is started once, so the
 * record store works and the shop list from GameContext can be handed to each new PetState. The
 * save/load test checks that save(false) lets time run on while the pet is away and that
 * save(true) stops it.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class PetStateTest {

	static final long HOUR = 3600000L;
	static final long HATCHED = 180000L;

	/**
	 * This is the shop list from GameContext, which PetState is built with and which gives
	 * countItem the item titles.
	 */
	private static Vector items;

	@BeforeClass
	public static void host() throws Exception {
		// the record store needs a running MIDlet
		MidletDriver d = MidletDriver.start();
		items = ((GameContext) MidletDriver.field(d.midlet, "context")).gameInfos;
	}

	/**
	 * The age is set in milliseconds, and update() recomputes everything from it.
	 */
	private static PetState aged(long millis) throws Exception {
		PetState pet = new PetState(items);
		MidletDriver.set(pet, "age", Long.valueOf(millis));
		pet.update();
		return pet;
	}

	@Test
	public void hatchesAfterItsCountdownAndGrowsUpWithAge() throws Exception {
		// 180000 - 61000 ms leaves 61 s to hatch.
		PetState egg = aged(HATCHED - 61000L);
		assertFalse(egg.isHatched());
		assertEquals(0, egg.stage);
		assertEquals(61, egg.getSecondsToHatch());

		PetState pet = aged(HATCHED);
		assertTrue(pet.isHatched());
		assertEquals(1, pet.stage);
		assertEquals(0, pet.getSecondsToHatch());
		assertEquals(2, aged(HATCHED + 24 * HOUR).stage);
		assertEquals(3, aged(HATCHED + 96 * HOUR).stage);

		// each hour: hungrier, sadder, weaker, less trained
		PetState older = aged(HATCHED + 2 * HOUR);
		assertEquals(pet.hunger + 16, older.hunger);
		assertEquals(pet.happiness - 8, older.happiness);
		assertEquals(pet.strength - 6, older.strength);
		assertEquals(pet.training - 6, older.training);
		assertEquals(pet.health, older.health);
		// and health falls once hunger has passed its mark
		PetState hungry = aged(HATCHED + 8 * HOUR);
		assertEquals(84, hungry.hunger);
		assertEquals(pet.health - 5, hungry.health);
		assertEquals(2, hungry.condition);
	}

	@Test
	public void conditionIsNaughtyThenHungryThenWeak() throws Exception {
		PetState pet = aged(HATCHED);
		assertEquals(0, pet.condition);
		// Each value sits one step past its limit. Raising training to 20 ends naughty, and
		// lowering hunger to 70 ends hungry.
		pet.strength = 19;
		pet.hunger = 71;
		pet.training = 19;
		pet.update();
		assertEquals(3, pet.condition);
		pet.training = 20;
		pet.update();
		assertEquals(2, pet.condition);
		pet.hunger = 70;
		pet.update();
		assertEquals(4, pet.condition);
	}

	@Test
	public void purchasesCountByTitleAndResetEmptiesEverything() throws Exception {
		PetState pet = aged(HATCHED);
		pet.setName("Bo");
		pet.addMoney(300);
		// 300 - 200 - 50 leaves 50, and the two buys of item 1 count as 2.
		pet.purchase(1, 200);
		pet.purchase(1, 50);
		assertEquals(50, pet.money);
		assertEquals(2, pet.itemCount(1));
		// The title match ignores case, since "EXTRA feathers" finds item 1.
		assertEquals(2, pet.countItem("EXTRA feathers"));
		assertEquals(0, pet.countItem("map/compass"));
		assertEquals(0, pet.countItem("no such thing"));
		assertFalse(new PetState(items).isNamed());
		pet.setName("   ");
		assertFalse("a blank name is no name", pet.isNamed());

		pet.resetPet();
		assertEquals(0, pet.money);
		assertEquals(0, pet.countItem("extra feathers"));
		assertEquals(0, pet.stage);
		assertFalse(pet.isHatched());
	}

	@Test
	public void timeAwayCountsAfterExitButNotAfterHibernate() throws Exception {
		PetState pet = aged(60000L);
		pet.setName("Bo");
		pet.addMoney(70);
		pet.purchase(2, 30);
		// The egg aged 60 s had 120 s left. After 2.1 s away while not hibernating, at most 118
		// remain on reload.
		pet.save(false);
		Thread.sleep(2100);
		PetState back = new PetState(items);
		back.load();
		assertEquals("Bo", back.name);
		assertEquals(40, back.money);
		assertEquals(1, back.countItem("sports towel"));
		assertTrue(back.getSecondsToHatch() <= 118);

		// Hibernating stops the clock, so the seconds left are unchanged after 2.1 s.
		back.save(true);
		int left = back.getSecondsToHatch();
		Thread.sleep(2100);
		PetState woken = new PetState(items);
		woken.load();
		assertEquals(left, woken.getSecondsToHatch());
	}
}
