// Stand-in for the WMA (JSR 120) API, which MicroEmulator 2.0.4 lacks: only the members the client calls.
package javax.wireless.messaging;

import java.io.IOException;

public interface MessageConnection extends javax.microedition.io.Connection {

    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
