import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Advanced audio/midi player facade class.
 */
public final class AudioPlayer implements Runnable {

	private String loadedMedia = "";
	private String loadedMimeType = "";

	private String media = "";
	private String mimeType = "audio/x-wav";

	private boolean loadOnly = false;
	private boolean enableGC = true;

	private Player player = null;
	private Thread playerThread = null;

	/**
	 * Plays the audio or midi resource specified by the mime-type.
	 *
	 * @param media String containing the location of the resource.
	 * @param mimeType String containing the mime-type of the resource.
	 */
	public final synchronized boolean play(String media, String mimeType) {

		String supportedType;

		if ((supportedType = findSupportedType(mimeType)) != null) {

			this.media = media;
			this.mimeType = supportedType;

			stopPlayer(false);

			playerThread = new Thread(this);
			playerThread.start();

		} else {

			System.out.println(
				"Unsupported mime-type: " +
				mimeType);

			return false;
		}

		return true;
	}

	/**
	 * Plays the audio or midi resource specified by the mime-type;
	 * this version does a _forced_ stop on the player and should
	 * be used only when absolutly necessary.
	 *
	 * @param media String containing the location of the resource.
	 * @param mimeType String containing the mime-type of the resource.
	 */
	public final synchronized boolean playForced(String media, String mimeType) {

		String supportedType;

		if ((supportedType = findSupportedType(mimeType)) != null) {

			this.media = media;
			this.mimeType = supportedType;

			stopPlayer(true);

			playerThread = new Thread(this);
			playerThread.start();

		} else {

			System.out.println(
				"Unsupported mime-type: " +
				mimeType);

			return false;
		}

		return true;
	}

	/**
	 * Prefetches the audio or midi resource specified by the mime-type.
	 *
	 * @param media String containing the location of the resource.
	 * @param mimeType String containing the mime-type of the resource.
	 */
	public final synchronized boolean prefetch(String media, String mimeType) {

		// run() reads this flag and resets it, so the next play starts normally.
		loadOnly = true;
		return play(media, mimeType);
	}

	/**
	 * Play thread.
	 */
	public final synchronized void run() {

		try {

			if (loadOnly) {

				// If the media is already loaded, prefetch does nothing more.
				if (!media.equals(loadedMedia)) {

					createPlayer();

					player.realize();
					player.prefetch();
				}

				loadOnly = false;

				return;
			}

			// Reuses the loaded player for the same media instead of creating a new one.
			if (media.equals(loadedMedia)) {

				// Rewind MIDI track
				if (loadedMimeType.equals("audio/midi") ||
					loadedMimeType.equals("audio/mid")) {

					try {

						// MIDI players are rewound before replay; failure is ignored so playback
						// still starts.
						player.setMediaTime(-1);

					} catch (Exception e) {
					}
				}

				player.start();

			} else {

				// Create and start player without loading
				createPlayer();
				// createPlayer may leave player null on error; the NullPointerException here is
				// caught below.
				player.realize();
				player.start();
			}

		} catch (Exception e) {

			// On any failure the player is released so the next play builds a new one.
			stopPlayer(true);
		}
	}

	/**
	 * Creates a player for the current media. Errors are swallowed, so the
	 * method may return even if a player cannot be created.
	 */
	private void createPlayer() {

		try {

			// Creates a player from the embedded resource.
			player = Manager.createPlayer(
				getClass().getResourceAsStream(media), mimeType);

			// Plays once; no looping.
			player.setLoopCount(1);

			// Recorded only after creation succeeds, so a failed load is retried next time.
			loadedMedia = media;
			loadedMimeType = mimeType;

		} catch (Exception e) {

			if (player != null) {

				try {

					player.stop();

				} catch (MediaException e2) { }

				player.deallocate();
				player.close();

				player = null;

				if (enableGC) {
					System.gc();
				}
			}
		}
	}

	/**
	 * Stops the player and frees it's resources. If the player's current
	 * media already resides in the player then it is kept.
	 *
	 * @param forced Forcefully stop player and free resources.
	 */
	private void stopPlayer(boolean forced) {

		try {

			if (player != null) {

				// A player holding the requested media is kept so it can be restarted without
				// reloading, unless forced.
				if (!media.equals(loadedMedia) || forced) {

					try {

						player.stop();

					} catch (MediaException e) { }

					player.deallocate();
					player.close();
					player = null;

					// Cleared so run() does not treat the next request as already loaded.
					loadedMedia = "";
					loadedMimeType = "";

					if (enableGC) {
						System.gc();
					}
				}
			}

		} catch (Exception e) {
		}
	}

	/**
	 * Returns the device's content type matching the given mime-type,
	 * or null if none is supported.
	 */
	private static String findSupportedType(String mimeType) {

		// Throws on a null mime-type. Lowercased because the device list is compared with equals.
		mimeType = mimeType.toLowerCase().trim();

		String[] types = Manager.getSupportedContentTypes(null);
		final int COUNT = types.length;

		// check for exact match
		for (int x = 0; x < COUNT; x++) {

			if (mimeType.equals(types[x])) {

				return types[x];
			}
		}

		// inexact check
		for (int x = 0; x < COUNT; x++) {

			// Falls back to known aliases of the same format when the exact name is not listed.
			if (mimeType.equals("audio/mpeg")) {

				if (types[x].equals("audio/mp3") ||
					types[x].equals("audio/mpeg3") ||
					types[x].equals("audio/x-mpeg")) {

					return types[x];
				}

			} else if (mimeType.equals("audio/x-wav")) {

				if (types[x].equals("audio/wav")) {

					return types[x];
				}

			} else if (mimeType.equals("audio/midi")) {

				if (types[x].equals("audio/mid") ||
					types[x].equals("audio/x-midi")) {

					return types[x];
				}

			} else if (mimeType.equals("audio/amr")) {

				if (types[x].equals("audio/amr-wb")) {

					return types[x];
				}

			} else if (mimeType.equals("audio/x-smaf")) {

				if (types[x].equals("audio/mmf") ||
					types[x].equals("audio/x-mmf")) {

					return types[x];
				}
			}
		}

		return null;
	}
}
