import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * The pet's life: its age, stage, statistics, money and items, saved in
 * a record store. As a TimerTask it is the MIDlet's clock: each run
 * brings the pet up to the present time.
 */
public final class PetState extends TimerTask {

	// Seconds from a new egg to hatching
	private static final int HATCH_SECONDS = 180;

	private static final long HOUR = 3600000L;

	// Hours after hatching at which stages 2 and 3 begin
	private static final int[] STAGE_HOURS = { 24, 96 };

	// Above this hunger the pet is hungry, below this training naughty
	// and below this strength weak
	private static final int HUNGRY = 70;
	private static final int NAUGHTY = 20;
	private static final int WEAK = 20;

	private static final String STORE_NAME = "MobilePet";

	/**
	 * One row a stage for PetSprite: frame file prefix, frame count,
	 * horizontal and vertical alignment, speech.
	 */
	public static final Object[][] stageData = {
		{ "/pet/egg", new Integer(1), new Integer(Graphics.HCENTER), new Integer(Graphics.BOTTOM), "" },
		{ "/pet/duckling", new Integer(2), new Integer(Graphics.HCENTER), new Integer(Graphics.BOTTOM), "Quack!" },
		{ "/pet/duck", new Integer(2), new Integer(Graphics.HCENTER), new Integer(Graphics.BOTTOM), "Play with me!" },
		{ "/pet/old_duck", new Integer(2), new Integer(Graphics.HCENTER), new Integer(Graphics.BOTTOM), "Zzz..." } };

	// 0 the egg, then the ages of the duck
	public int stage;

	// 0 none, 2 hungry, 3 naughty, 4 weak
	public int condition;

	// -1 when nothing is pending
	public int pendingAction = -1;

	public String name;
	public int gender;

	// Statistics, 0 to 100
	public int happiness;
	public int hunger;
	public int strength;
	public int training;
	public int health;
	public int weight;

	public int money;

	// The shop's items and how many of each are owned
	private Vector items;
	private int[] owned;

	// Milliseconds lived, when they were last counted, and the hours
	// after hatching whose effect is applied
	private long age;
	private long lastTime;
	private int hoursApplied;

	public PetState(Vector items) {

		this.items = items;
		resetPet();
	}

	/**
	 * A new egg, with no money and no items.
	 */
	public final synchronized void resetPet() {

		name = "";
		gender = 0;
		happiness = 60;
		hunger = 20;
		strength = 50;
		training = 50;
		health = 100;
		weight = 10;
		money = 0;
		// The counts are sized to the shop items and stay parallel to their order.
		owned = new int[items.size()];
		age = 0;
		hoursApplied = 0;
		// The new egg's age counts from now.
		lastTime = System.currentTimeMillis();
		stage = 0;
		settle();
	}

	/** The clock's tick. */
	public final void run() {

		update();
	}

	/**
	 * Counts the time since the last update: the egg hatches, and for
	 * each hour lived hunger rises and happiness, strength and training
	 * fall; health falls while the pet is hungry.
	 */
	public final synchronized void update() {

		long now = System.currentTimeMillis();
		// Only forward time adds to the age; if the clock goes back, the pet does not grow
		// younger, and counting restarts from now.
		if (now > lastTime) {
			age += now - lastTime;
		}
		lastTime = now;

		// An egg returns here, so stage stays 0 and the statistics do not change until hatching.
		if (getSecondsToHatch() > 0) {
			return;
		}

		// Hours are counted from hatching. Example: an age of 2 h 3 min gives (7380000 - 180000) /
		// 3600000 = 2.
		int hours = (int) ((age - HATCH_SECONDS * 1000L) / HOUR);
		// hoursApplied makes each hour count exactly once, however many have passed since the last
		// update.
		while (hoursApplied < hours) {
			hoursApplied++;
			// Uses hunger from before this hour's rise, without the 0 to 100 limit; settle limits
			// everything only after the loop.
			if (hunger > HUNGRY) {
				health -= 5;
			}
			hunger += 8;
			happiness -= 4;
			strength -= 3;
			training -= 3;
		}

		// Recomputed from hoursApplied every time, so saved progress gives the same stage: 1
		// before 24 hours, 2 from 24, 3 from 96, and never above the last stageData row.
		stage = 1;
		while (stage < stageData.length - 1 && hoursApplied >= STAGE_HOURS[stage - 1]) {
			stage++;
		}
		settle();
	}

	public final boolean isHatched() {

		return stage > 0;
	}

	public final int getSecondsToHatch() {

		long seconds = HATCH_SECONDS - age / 1000;
		return seconds > 0 ? (int) seconds : 0;
	}

	public final boolean isNamed() {

		return name.trim().length() > 0;
	}

	public final void setName(String name) {

		this.name = name;
	}

	/** @param gender 0 boy, 1 girl */
	public final void setGender(int gender) {

		this.gender = gender;
	}

	public final synchronized void addMoney(int amount) {

		money += amount;
	}

	/** The weights game's result, 0 to 100. */
	public final synchronized void addStrength(int power) {

		strength += power / 4;
		training += power / 10;
		hunger += 5;
		settle();
	}

	/** The discipline game's training points. */
	public final synchronized void addTraining(int points) {

		training += points;
		happiness -= 10;
		settle();
	}

	/** The flight game's distance in percent. */
	public final synchronized void recordDistance(int percent) {

		training += percent / 10;
		happiness += percent / 4;
		hunger += 5;
		settle();
	}

	/** The feeding game's food caught in percent. */
	public final synchronized void feed(int percent) {

		hunger -= percent / 2;
		happiness += percent / 5;
		weight += percent / 20;
		settle();
	}

	public final int itemCount(int index) {

		return owned[index];
	}

	/**
	 * @return the copies owned of the shop item with that title, case ignored
	 */
	public final int countItem(String title) {

		for (int i = 0; i < items.size(); i++) {
			if (((GameInfo) items.elementAt(i)).title.toLowerCase().equals(title.toLowerCase())) {
				return owned[i];
			}
		}
		return 0;
	}

	/**
	 * money is not passed through settle, so it has no 0 to 100 limit.
	 */
	public final synchronized void purchase(int index, int price) {

		money -= price;
		owned[index]++;
	}

	/**
	 * Saves the pet. A hibernating pet's clock stops until it is loaded
	 * again; otherwise the time until then counts.
	 */
	public final synchronized void save(boolean hibernate) {

		// Brings age up to date so the saved values match the time of saving.
		update();
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// load reads these fields back in exactly this order; both methods change together.
			out.writeUTF(name);
			out.writeInt(gender);
			out.writeInt(happiness);
			out.writeInt(hunger);
			out.writeInt(strength);
			out.writeInt(training);
			out.writeInt(health);
			out.writeInt(weight);
			out.writeInt(money);
			out.writeLong(age);
			out.writeLong(lastTime);
			out.writeInt(hoursApplied);
			out.writeBoolean(hibernate);
			out.writeInt(owned.length);
			for (int i = 0; i < owned.length; i++) {
				out.writeInt(owned[i]);
			}
			byte[] data = bytes.toByteArray();

			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				// The pet is always record 1, the only record ever added.
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			System.out.println("Cannot save the pet: " + e);
		}
	}

	/**
	 * Loads the saved pet, if there is one, and brings it up to the present.
	 */
	public final synchronized void load() {

		try {
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			if (store.getNumRecords() > 0) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				name = in.readUTF();
				gender = in.readInt();
				happiness = in.readInt();
				hunger = in.readInt();
				strength = in.readInt();
				training = in.readInt();
				health = in.readInt();
				weight = in.readInt();
				money = in.readInt();
				age = in.readLong();
				lastTime = in.readLong();
				hoursApplied = in.readInt();
				// A hibernated pet's lastTime moves to now, so the following update adds no time
				// for the time away.
				if (in.readBoolean()) {
					// hibernated: the time away does not count
					lastTime = System.currentTimeMillis();
				}
				int count = in.readInt();
				// Reads no more counts than either the saved number or the current item list
				// allows.
				for (int i = 0; i < count && i < owned.length; i++) {
					owned[i] = in.readInt();
				}
			}
			store.closeRecordStore();
		} catch (Exception e) {
			System.out.println("Cannot load the pet: " + e);
		}
		// Runs even when there is no saved record, so a new pet starts counting too.
		update();
	}

	/**
	 * Keeps the statistics within 0 to 100 and sets the condition.
	 */
	private void settle() {

		happiness = limit(happiness);
		hunger = limit(hunger);
		strength = limit(strength);
		training = limit(training);
		health = limit(health);
		weight = limit(weight);

		// Only one condition is shown, with naughty first, then hungry, then weak.
		if (training < NAUGHTY) {
			condition = 3;
		} else if (hunger > HUNGRY) {
			condition = 2;
		} else if (strength < WEAK) {
			condition = 4;
		} else {
			condition = 0;
		}
	}

	private static int limit(int value) {

		return value < 0 ? 0 : (value > 100 ? 100 : value);
	}
}
