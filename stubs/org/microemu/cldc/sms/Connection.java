// Stand-in for the phone's SMS service: MicroEmulator opens this class for "sms://" URLs. It sends
// nothing; it records each message (address and text) in `sent` and prints it, and reports it sent.
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {

    /** One String[]{address, text} per message sent, oldest first. */
    public static final Vector sent = new Vector();

    private String address;

    private boolean closed;

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection c = new Connection();
        c.address = name;
        return c;
    }

    public Message newMessage(String type) {
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException(type);
        }
        Text m = new Text();
        m.setAddress(address);
        return m;
    }

    public void send(Message message) throws IOException {
        if (closed) {
            throw new IOException("closed");
        }
        String to = message.getAddress() != null ? message.getAddress() : address;
        if (to == null || to.length() <= "sms://".length()) {
            throw new IllegalArgumentException("no address");
        }
        String text = ((TextMessage) message).getPayloadText();
        sent.addElement(new String[] {to, text});
        System.out.println("SMS " + to + " " + text);
    }

    public void close() {
        closed = true;
    }

    private static final class Text implements TextMessage {
        private String address;
        private String text;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
