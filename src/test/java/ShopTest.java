/*
 * Drives ShopCanvas with the arrows and soft keys and checks money, purchases and sold-out items
 * against PetState. It then reads the Info and Suitcase forms, whose Commands are taken from the
 * MIDlet's fields by reflection. It also checks what owning an item changes in Exercise and Play.
 * Last, it checks that resetPet() leaves the suitcase empty.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class ShopTest {

	static final int INFO = 0, PLAY = 2, EXERCISE = 3, SHOP = 5;

	private MidletDriver d;

	/**
	 * The screen shown must be a Form, and its first item holds the text.
	 */
	private String formText() throws Exception {
		Form form = d.waitFor(Form.class);
		return ((StringItem) form.get(0)).getText();
	}

	/**
	 * The Command object is taken from the MIDlet's field and fired on the screen shown. The 100
	 * ms pause lets the screen change.
	 */
	private void command(String name) throws Exception {
		d.display().commandAction((Command) MidletDriver.field(d.midlet, name), d.current());
		Thread.sleep(100);
	}

	@Test
	public void buysWithMoneySellsLockedItemsOnceAndTheSuitcaseShowsThem() throws Exception {
		d = MidletDriver.start();
		PetState pet = d.hatchAndName();
		pet.addMoney(120);
		d.menu(SHOP);
		ShopCanvas shop = d.waitFor(ShopCanvas.class);

		// Map/Compass costs 150: too dear
		d.press(MidletDriver.RIGHT_SOFT);
		assertFalse((Boolean) MidletDriver.field(shop, "confirmingPurchase"));

		// Sports Towel costs 100: asked, bought, thanked
		d.press(d.action(Canvas.RIGHT), d.action(Canvas.RIGHT), MidletDriver.RIGHT_SOFT);
		assertTrue((Boolean) MidletDriver.field(shop, "confirmingPurchase"));
		d.press(MidletDriver.RIGHT_SOFT);
		assertEquals(20, pet.money);
		assertEquals(1, pet.itemCount(2));
		assertEquals(1, pet.countItem("sports towel"));
		// This RIGHT_SOFT closes the thank-you.
		d.press(MidletDriver.RIGHT_SOFT);

		// sold out once owned, whatever the money
		pet.addMoney(500);
		d.press(MidletDriver.RIGHT_SOFT);
		assertFalse((Boolean) MidletDriver.field(shop, "confirmingPurchase"));

		// "No" leaves the money alone
		d.press(d.action(Canvas.LEFT), MidletDriver.RIGHT_SOFT, MidletDriver.LEFT_SOFT);
		assertEquals(520, pet.money);
		// The first RIGHT_SOFT asks, the second buys for 200 (520 to 320), and the third closes
		// the thanks.
		d.press(MidletDriver.RIGHT_SOFT, MidletDriver.RIGHT_SOFT, MidletDriver.RIGHT_SOFT);
		assertEquals(320, pet.money);
		assertEquals(1, pet.countItem("Extra Feathers"));
		// LEFT returns to the first item: 320 - 150 leaves 170.
		d.press(d.action(Canvas.LEFT), MidletDriver.RIGHT_SOFT, MidletDriver.RIGHT_SOFT, MidletDriver.RIGHT_SOFT);
		assertEquals(170, pet.money);

		d.press(MidletDriver.LEFT_SOFT);
		d.menu(INFO);
		String info = formText();
		assertTrue(info, info.contains("Name: Bo") && info.contains("Money: 170")
			&& info.contains("Hunger: " + pet.hunger) && info.contains("Stage: Duckling"));
		command("suitcaseCommand");
		String suitcase = formText();
		assertTrue(suitcase, suitcase.contains("Map/Compass x 1") && suitcase.contains("Extra Feathers x 1")
			&& suitcase.contains("Sports Towel x 1"));
		command("backCommand");
		assertTrue(formText().startsWith("Name: Bo"));
		command("backCommand");
		d.waitFor(PetMenuCanvas.class);

		// what the items do in the games
		d.menu(EXERCISE);
		assertTrue((Boolean) MidletDriver.field(d.waitFor(ExerciseCanvas.class), "hasTowel"));
		d.press(MidletDriver.LEFT_SOFT);
		d.menu(PLAY);
		PlayGameCanvas play = d.waitFor(PlayGameCanvas.class);
		assertTrue((Boolean) MidletDriver.field(play, "feathers"));
		// With feathers owned, Play is set up with 5 birds.
		assertEquals(5, ((Integer) MidletDriver.field(play, "birdCount")).intValue());
		d.press(MidletDriver.LEFT_SOFT);

		pet.resetPet();
		d.menu(INFO);
		command("suitcaseCommand");
		assertEquals("Your suitcase is empty.", formText());
	}
}
