/*
 * Uses the Help screen's list, its scrolling, the Reset prompt and Hibernate/Exit, and reads the
 * screen's private flags by reflection after each key. Reset is checked against the PetState the
 * driver reads from the MIDlet. The test ends with the MIDlet gone, and the next
 * MidletDriver.start() brings it back with returnToGame().
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class HelpTest {

	static final int HELP = 7;

	private MidletDriver d;

	/**
	 * This presses DOWN until selectedItem equals item, then opens that item with RIGHT_SOFT.
	 */
	private void select(PetHelpCanvas help, int item) throws Exception {
		while (((Integer) MidletDriver.field(help, "selectedItem")).intValue() != item) {
			d.press(d.action(Canvas.DOWN));
		}
		d.press(MidletDriver.RIGHT_SOFT);
	}

	private boolean flag(PetHelpCanvas help, String name) throws Exception {
		return ((Boolean) MidletDriver.field(help, name)).booleanValue();
	}

	@Test
	public void showsTopicsResetsAndHibernates() throws Exception {
		d = MidletDriver.start();
		PetState pet = d.hatchAndName();
		pet.addMoney(50);
		d.menu(HELP);
		PetHelpCanvas help = d.waitFor(PetHelpCanvas.class);

		// the first topic is longer than the screen: it scrolls down and back up
		select(help, 0);
		assertTrue(flag(help, "showingTopic"));
		// The pause lets the topic be laid out before canScrollDown is read.
		Thread.sleep(200);
		assertTrue(flag(help, "canScrollDown"));
		d.press(d.action(Canvas.DOWN));
		Thread.sleep(200);
		d.press(d.action(Canvas.DOWN));
		// Two DOWN presses move the offset to 2, and one UP brings it back to 1.
		assertEquals(2, ((Integer) MidletDriver.field(help, "scrollOffset")).intValue());
		d.press(d.action(Canvas.UP));
		assertEquals(1, ((Integer) MidletDriver.field(help, "scrollOffset")).intValue());
		d.press(MidletDriver.LEFT_SOFT);
		assertFalse(flag(help, "showingTopic"));

		// Reset: "No" keeps the pet, "Yes" makes a new egg
		select(help, 9);
		assertTrue(flag(help, "confirmReset"));
		d.press(MidletDriver.LEFT_SOFT);
		assertEquals(50, pet.money);
		select(help, 9);
		d.press(MidletDriver.RIGHT_SOFT);
		assertTrue(flag(help, "resetDone"));
		assertEquals(0, pet.money);
		assertFalse(pet.isHatched() || pet.isNamed());
		d.press(MidletDriver.RIGHT_SOFT);
		assertFalse(flag(help, "confirmReset"));

		// Hibernate, then Exit; behind the prompt the menu keys do nothing
		select(help, 8);
		d.press(d.action(Canvas.DOWN), d.action(Canvas.FIRE));
		d.press(MidletDriver.RIGHT_SOFT);
		assertTrue(flag(help, "hibernated"));
		assertFalse(flag(help, "resetDone"));
		// The key is sent straight to the display with no release. The pause lets the MIDlet be
		// destroyed before MIDletBridge is asked.
		d.display().keyPressed(MidletDriver.RIGHT_SOFT);
		Thread.sleep(500);
		assertFalse("the game has left", MIDletBridge.getCurrentMIDlet() instanceof MobilePet);
	}
}
