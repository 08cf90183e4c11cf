/*
 * Runs the pet game as a MIDlet. The first startApp creates the shared GameContext, loads the
 * saved PetState, builds every canvas and form, and starts a Timer that runs the PetState each
 * second. Screens change only through show, which frees the images of the pet screen and each game
 * canvas not being shown. Each entry method therefore loads resources if they were purged, starts
 * its game, then shows it. Pausing saves the pet, and exiting cancels the timer and saves it. A
 * second thread follows SmsSender's status for Communicate.
 */
import java.util.Timer;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: builds the game's parts, moves between its screens and
 * keeps the pet's clock going while it runs.
 */
public final class MobilePet extends MIDlet implements CommandListener, Runnable {

	/**
	 * Indexed by PetState.stage, which runs 0 to 3 like the rows of stageData.
	 */
	private static final String[] STAGE_NAMES = { "Egg", "Duckling", "Duck", "Old Duck" };

	/**
	 * Both the list's entries and, upper-cased, the first word of the message sent.
	 */
	private static final String[] TOPICS = { "Dreams", "Tips", "Secrets" };

	// The title picture behind the menu, the help and the shop
	public PetRenderer pet = null;

	private Display display = null;
	private GameContext context;
	private PetState petState;
	private Timer clock;
	/**
	 * Set only by hibernateAndExit and passed to save by destroyApp.
	 */
	private boolean hibernating = false;

	private PetCanvas petCanvas;
	private PetMenuCanvas menuCanvas;
	private PetHelpCanvas helpCanvas;
	private PlayGameCanvas playCanvas;
	private ExerciseCanvas exerciseCanvas;
	private DisciplineCanvas disciplineCanvas;
	private ShopCanvas shopCanvas;
	private FeedCanvas feedCanvas;

	// Pet Info, the suitcase and Communicate
	private Form infoForm = new Form("Pet Info");
	private Form suitcaseForm = new Form("Suitcase");
	private List topicList = new List("Communicate", List.IMPLICIT, TOPICS, null);
	private Form smsForm = new Form("Communicate");
	private StringItem smsText = new StringItem(null, "");
	/**
	 * The send in progress; cancelling sets it to null, which tells the watching thread to stop.
	 */
	private SmsSender smsSender = null;
	private Command backCommand = new Command("Back", Command.BACK, 1);
	private Command suitcaseCommand = new Command("Suitcase", Command.SCREEN, 1);
	private Command cancelCommand = new Command("Cancel", Command.CANCEL, 1);

	protected final void startApp() {

		// display is null only on the first start, so later calls skip building everything again.
		if (display == null) {

			display = Display.getDisplay(this);
			context = new GameContext(this);
			petState = new PetState(context.gameInfos);
			// load also brings the pet up to the present time before any screen reads it.
			petState.load();
			pet = new PetRenderer();

			petCanvas = new PetCanvas(this, petState, context);
			menuCanvas = new PetMenuCanvas(this, petState, context);
			helpCanvas = new PetHelpCanvas(this, petState, context);
			playCanvas = new PlayGameCanvas(this, petState, context);
			exerciseCanvas = new ExerciseCanvas(this, petState, context);
			disciplineCanvas = new DisciplineCanvas(this, petState, context);
			shopCanvas = new ShopCanvas(this, petState, context);
			feedCanvas = new FeedCanvas(this, petState, context);
			menuCanvas.petSprite = pet;
			helpCanvas.petSprite = pet;
			shopCanvas.subScreen = pet;

			infoForm.addCommand(backCommand);
			infoForm.addCommand(suitcaseCommand);
			infoForm.setCommandListener(this);
			suitcaseForm.addCommand(backCommand);
			suitcaseForm.setCommandListener(this);
			topicList.addCommand(backCommand);
			topicList.setCommandListener(this);
			smsForm.append(smsText);
			// smsForm gets no command here; commandAction and run add Cancel or Back as a send
			// proceeds.
			smsForm.setCommandListener(this);

			clock = new Timer();
			// First tick after one second, then one each second, each running PetState.update.
			clock.schedule(petState, 1000, 1000);
			returnToGame();

		} else if (display.getCurrent() == petCanvas) {

			// the pet is built again, so its animation runs again
			petCanvas.purgeResources();
			returnToGame();
		}
	}

	protected final void pauseApp() {

		petCanvas.stopLoop();
		petCanvas.pauseAnimation();
		// Saved without hibernating, so the time while paused still counts at the next load.
		petState.save(false);
	}

	protected final void destroyApp(boolean unconditional) {

		clock.cancel();
		// With hibernating true, the next load resets lastTime, so the time away does not age the
		// pet.
		petState.save(hibernating);
	}

	/** The pet screen. */
	public final void returnToGame() {

		if (petCanvas.isPurged()) {
			petCanvas.loadResources();
		}
		petCanvas.startLoop();
		show(petCanvas);
	}

	public final void showMenu() {

		if (menuCanvas.isResourcesPurged()) {
			menuCanvas.loadResources();
		}
		show(menuCanvas);
	}

	public final void showHelp() {

		if (helpCanvas.isResourcesPurged()) {
			helpCanvas.loadResources();
		}
		show(helpCanvas);
	}

	public final void play() {

		if (playCanvas.isResourcesPurged()) {
			playCanvas.loadResources();
		}
		playCanvas.start();
		show(playCanvas);
	}

	public final void exercise() {

		if (exerciseCanvas.areResourcesPurged()) {
			exerciseCanvas.loadResources();
		}
		exerciseCanvas.startGame();
		show(exerciseCanvas);
	}

	public final void discipline() {

		if (disciplineCanvas.isResourcesPurged()) {
			disciplineCanvas.loadResources();
		}
		disciplineCanvas.startGame();
		show(disciplineCanvas);
	}

	public final void feed() {

		if (feedCanvas.isResourcesPurged()) {
			feedCanvas.loadResources();
		}
		// startGame must follow loadResources, as it measures the duck image; show then frees the
		// other games.
		feedCanvas.startGame();
		show(feedCanvas);
	}

	public final void openShop() {

		if (shopCanvas.isResourcesPurged()) {
			shopCanvas.loadResources();
		}
		show(shopCanvas);
	}

	/** The pet's statistics, read anew each time. */
	public final void showPetInfo() {

		// Cleared first so each visit shows only the current numbers.
		infoForm.deleteAll();
		infoForm.append("Name: " + petState.name + "\n"
			+ (petState.gender == 0 ? "Boy" : "Girl") + "\n"
			+ "Stage: " + STAGE_NAMES[petState.stage] + "\n"
			+ "Happiness: " + petState.happiness + "\n"
			+ "Hunger: " + petState.hunger + "\n"
			+ "Strength: " + petState.strength + "\n"
			+ "Training: " + petState.training + "\n"
			+ "Health: " + petState.health + "\n"
			+ "Weight: " + petState.weight + "\n"
			+ "Money: " + petState.money);
		show(infoForm);
	}

	/** The items bought in the shop. */
	private void showSuitcase() {

		StringBuffer items = new StringBuffer();
		for (int i = 0; i < context.gameInfos.size(); i++) {
			// Lists only items with a nonzero count, as "Title x 2".
			if (petState.itemCount(i) > 0) {
				items.append(((GameInfo) context.gameInfos.elementAt(i)).title)
					.append(" x ").append(petState.itemCount(i)).append('\n');
			}
		}
		suitcaseForm.deleteAll();
		suitcaseForm.append(items.length() > 0 ? items.toString() : "Your suitcase is empty.");
		show(suitcaseForm);
	}

	/** Asks the pet for a message about a topic. */
	public final void communicate() {

		show(topicList);
	}

	public final void commandAction(Command command, Displayable screen) {

		// Order matters: Back on the suitcase returns to Pet Info, so it is tested before the
		// general Back, which returns to the menu.
		if (command == suitcaseCommand) {

			showSuitcase();

		} else if (command == backCommand && screen == suitcaseForm) {

			showPetInfo();

		} else if (command == List.SELECT_COMMAND) {

			// A new sender for each send, addressed to the SMS-Address property; the text is the
			// topic in capitals, a space, then the pet's name.
			smsSender = new SmsSender();
			smsSender.configure(getAppProperty("SMS-Address"),
				TOPICS[topicList.getSelectedIndex()].toUpperCase() + " " + petState.name);
			smsSender.start();
			smsText.setText("Sending...");
			// While sending only Cancel is offered; run swaps Back in again when the send ends.
			smsForm.removeCommand(backCommand);
			smsForm.addCommand(cancelCommand);
			show(smsForm);
			// Watches the send on its own thread, so the thread that called commandAction is not
			// held.
			new Thread(this).start();

		} else if (command == cancelCommand) {

			// Setting smsSender to null makes run's loop exit without changing the form.
			smsSender.cancel();
			smsSender = null;
			showMenu();

		} else if (command == backCommand) {

			showMenu();
		}
	}

	/** Follows the SMS being sent until it is sent or has failed. */
	public final void run() {

		// A local copy, so a cancelled or replaced send shows up as a difference from the field.
		SmsSender sender = smsSender;
		// Status below 2 means still sending; 2 is reported as sent and any higher value as
		// failure.
		while (sender != null && sender == smsSender && sender.status < 2) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
		if (sender != null && sender == smsSender) {
			smsText.setText(sender.status == 2 ? "Your message has been sent." : "Your message could not be sent.");
			smsForm.removeCommand(cancelCommand);
			smsForm.addCommand(backCommand);
		}
	}

	public final void exitGame() {

		// destroyApp saves before notifyDestroyed tells the platform the MIDlet has finished.
		destroyApp(true);
		notifyDestroyed();
	}

	/** Exits with the pet's clock stopped until the next start. */
	public final void hibernateAndExit() {

		// Must be set before exitGame, because destroyApp reads it when saving.
		hibernating = true;
		exitGame();
	}

	/**
	 * Shows a screen; the pet screen and the games free their resources
	 * once they are left.
	 */
	private void show(Displayable screen) {

		// Each test skips the screen being shown and any canvas already purged, so loading and
		// purging stay paired.
		if (screen != petCanvas && !petCanvas.isPurged()) {
			petCanvas.purgeResources();
		}
		if (screen != playCanvas && !playCanvas.isResourcesPurged()) {
			playCanvas.purgeResources();
		}
		if (screen != exerciseCanvas && !exerciseCanvas.areResourcesPurged()) {
			exerciseCanvas.purgeResources();
		}
		if (screen != disciplineCanvas && !disciplineCanvas.isResourcesPurged()) {
			disciplineCanvas.purgeResources();
		}
		if (screen != feedCanvas && !feedCanvas.isResourcesPurged()) {
			feedCanvas.purgeResources();
		}
		display.setCurrent(screen);
	}
}
