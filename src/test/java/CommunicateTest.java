/*
 * Checks the Communicate item from start to finish. It picks the Tips topic and polls the status
 * form until its text no longer starts with "Sending". It then reads the SMS line that the sms
 * connection printed to a captured System.out. Next it checks that Cancel on the sending form
 * leaves the menu showing. Last, it checks that an SmsSender cancelled before start() prints
 * nothing and does not end on status 2.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class CommunicateTest {

	static final int COMMUNICATE = 6;

	@Test
	public void asksForTipsBySmsAndShowsItSent() throws Exception {
		MidletDriver d = MidletDriver.start();
		d.hatchAndName();
		d.menu(COMMUNICATE);
		List topics = d.waitFor(List.class);
		assertEquals("Tips", topics.getString(1));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// Autoflush is on, so each println of the sms connection reaches the buffer at once and is
		// there for the check after the send.
		System.setOut(new PrintStream(out, true));
		try {
			topics.setSelectedIndex(1, true);
			d.display().commandAction(List.SELECT_COMMAND, topics);
			Form status = d.waitFor(Form.class);
			// The sender runs on its own thread, so the form is polled every 50 ms for up to 5 s.
			long end = System.currentTimeMillis() + 5000;
			while (((StringItem) status.get(0)).getText().startsWith("Sending")
					&& System.currentTimeMillis() < end) {
				Thread.sleep(50);
			}
			assertEquals("Your message has been sent.", ((StringItem) status.get(0)).getText());
		} finally {
			// This is restored in finally, so a failed assertion still gives later tests the real
			// console.
			System.setOut(console);
		}
		assertTrue(out.toString(), out.toString().contains("SMS to 5550100: TIPS Bo"));

		d.display().commandAction((Command) MidletDriver.field(d.midlet, "backCommand"), d.current());
		d.waitFor(PetMenuCanvas.class);

		// a message still being sent can be cancelled
		d.menu(COMMUNICATE);
		d.display().commandAction(List.SELECT_COMMAND, d.waitFor(List.class));
		d.waitFor(Form.class);
		d.display().commandAction((Command) MidletDriver.field(d.midlet, "cancelCommand"), d.current());
		d.waitFor(PetMenuCanvas.class);
		Thread.sleep(300);
		assertTrue(d.current() instanceof PetMenuCanvas);

		// a message cancelled before its sender runs is neither sent nor reported sent
		SmsSender sender = new SmsSender();
		sender.configure("5550100", "TIPS Bo");
		sender.cancel();
		// The buffer still holds the first send, so it is cleared or that text would fail the
		// check.
		out.reset();
		System.setOut(new PrintStream(out, true));
		try {
			sender.start();
			sender.join(5000);
		} finally {
			System.setOut(console);
		}
		assertFalse(out.toString(), out.toString().contains("SMS to"));
		assertTrue(sender.status != 2);
	}
}
