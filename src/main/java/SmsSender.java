import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/*
 * This class is used to send an SMS message.
 *
 * Configure and start the thread to send your
 * message.
 */
public final class SmsSender extends Thread {

	// Sender outcome
	public volatile int status = 0;
	private volatile boolean cancelled = false;

	// Data
	private String address;
	private String message;

	/**
	 * Sender class constructor.
	 */
	public SmsSender() {

		// Status reporting
		status = 0;
	}

	/**
	 * Used to configure the sender.
	 *
	 * @param address The SMS address (typically an international phone
	 *		number, but can also be a port number)
	 * @param message The message text
	 */
	public final void configure(String address, String message) {

		// Throws if address or message is null; call configure before starting the thread.
		this.address = address.trim();
		this.message = message.trim();

		status = 0;
	}

	/**
	 * Sends the configured SMS message.
	 */
	public final void run() {

		try {

			// sending
			status = 1;

			MessageConnection connection = null;

			try {

				connection = (MessageConnection)Connector.open(
					"sms://" + address, Connector.WRITE, true);

				TextMessage msg =
					(TextMessage)connection.newMessage(
					MessageConnection.TEXT_MESSAGE);

				msg.setPayloadText(message);
 
				// Cancel only takes effect if it arrives before this check; once send starts it
				// cannot be stopped.
				if (!cancelled) {

					connection.send(msg);

					// sent
					status = 2;
				}

			} catch (Exception e) {

				// failed
				status = 3;
				
				System.out.println(e.toString());

			} finally {

				if (connection != null) {

					try {

						connection.close();

					} catch (Exception e) {

						System.out.println(e.toString());						
					}
				}
			}

		} catch (Exception e) {

		}
	}

	/**
	 * Allows you to cancel an SMS message that has not been sent yet.
	 */
	public final void cancel() { cancelled = true; }
}
