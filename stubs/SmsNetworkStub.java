/*
 * Stand-in for the phone's SMS network, which this host does not have.
 * It is not part of the MIDlet: MicroEmulator loads it with
 * "--impl SmsNetworkStub", and from then on "sms://" connections "send"
 * a text message by printing its address and its text.
 */
import java.io.IOException;
import java.util.Date;
import java.util.Map;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;

public class SmsNetworkStub implements ImplementationInitialization {

	public void registerImplementation(Map parameters) {
		ImplFactory.registerGCF("sms", new ConnectorAdapter() {
			public Connection open(String name, int mode, boolean timeouts) {
				return new SmsConnection(name.substring("sms://".length()));
			}
		});
	}

	public void notifyMIDletStart() {
	}

	public void notifyMIDletDestroyed() {
	}

	static class SmsConnection implements MessageConnection {

		private final String address;

		SmsConnection(String address) {
			this.address = address;
		}

		public Message newMessage(String type) {
			return newMessage(type, address);
		}

		public Message newMessage(String type, String to) {
			if (!TEXT_MESSAGE.equals(type)) {
				throw new IllegalArgumentException("only text messages: " + type);
			}
			return new SmsText(to);
		}

		/**
		 * Every message counts as one segment here, however long it is. A real WMA connection
		 * counts the segments the text needs.
		 */
		public int numberOfSegments(Message message) {
			return 1;
		}

		public void send(Message message) throws IOException {
			System.out.println("SMS to " + message.getAddress() + ": "
				+ ((TextMessage) message).getPayloadText());
		}

		public Message receive() throws IOException {
			throw new IOException("this network receives nothing");
		}

		/**
		 * The listener is dropped here. In WMA it is notified when a message arrives.
		 */
		public void setMessageListener(MessageListener listener) {
		}

		public void close() {
		}
	}

	static class SmsText implements TextMessage {

		private String address;
		private String text;
		private final Date timestamp = new Date();

		SmsText(String address) {
			this.address = address;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public Date getTimestamp() {
			return timestamp;
		}

		public String getPayloadText() {
			return text;
		}

		public void setPayloadText(String text) {
			this.text = text;
		}
	}
}
