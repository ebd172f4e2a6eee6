/*
 * open starts a reader thread, which connects, reports success or failure to the dispatcher and
 * then reads packets until closed; send writes from the caller's thread. The closed flag is
 * checked and set under AppSession.lock, so at most one of onConnectFailed and onConnectionLost is
 * reported. A failure is reported only for the Transport that is still Actions.connection. close
 * sets the flag first, so a deliberate close reports nothing.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The socket to the game server. Both directions are framed as packet type (short), payload
 * length (int) and the payload. A reader thread opens the socket and hands each packet to the
 * MessageDispatcher while holding AppSession.lock.
 */
public final class Transport implements Runnable {

    public int sentBytes;
    public int receivedBytes;
    public volatile boolean connected;
    private volatile boolean closed;
    private final String url;
    private StreamConnection socket;
    private DataInputStream in;
    private DataOutputStream out;

    public Transport(String url) {
        this.url = url;
    }

    public final void open() {
        new Thread(this).start();
    }

    public final boolean isClosed() {
        return closed;
    }

    public final void run() {
        Lifecycle listener = MessageDispatcher.getInstance();
        try {
            socket = (StreamConnection) Connector.open(url);
            in = socket.openDataInputStream();
            out = socket.openDataOutputStream();
        } catch (Exception e) {
            shutdown();
            synchronized (AppSession.lock) {
                // A close() that ran first, or a newer Transport in Actions.connection, suppresses
                // the failure report.
                if (!closed && Actions.connection == this) {
                    closed = true;
                    Actions.failed(this);
                    listener.onConnectFailed();
                }
            }
            return;
        }
        synchronized (AppSession.lock) {
            // close() may have run while Connector.open blocked; the socket just opened is then
            // shut without any report.
            if (closed) {
                shutdown();
                return;
            }
            connected = true;
            listener.onConnected();
        }
        try {
            while (!closed) {
                int type = in.readShort();
                // The int length sizes the buffer directly. readFully blocks until every byte
                // arrives or throws at the end of the stream, which leaves the loop.
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                // The 6 counts the 2-byte type and the 4-byte length, so a 10-byte payload adds
                // 16.
                receivedBytes += 6 + data.length;
                Message msg = new Message(type, data);
                synchronized (AppSession.lock) {
                    if (closed) {
                        break;
                    }
                    listener.dispatch(msg);
                }
            }
        } catch (Exception e) {
        }
        // Both a read error and a set closed flag end here. The loss is reported only if nothing
        // closed the transport on purpose, and only for the current connection.
        shutdown();
        synchronized (AppSession.lock) {
            connected = false;
            if (!closed) {
                closed = true;
                if (Actions.connection == this) {
                    listener.onConnectionLost();
                }
            }
        }
    }

    public final void send(int type, byte[] data) {
        if (!connected) {
            return;
        }
        try {
            // Locking on this keeps the header and payload of two callers from interleaving on the
            // stream.
            synchronized (this) {
                out.writeShort(type);
                out.writeInt(data.length);
                out.write(data);
                out.flush();
            }
            sentBytes += 6 + data.length;
        } catch (Exception e) {
            // the reader thread then sees the broken socket and reports the loss
            shutdown();
        }
    }

    /** Closes on purpose: no loss is reported. */
    public final void close() {
        closed = true;
        connected = false;
        shutdown();
    }

    private void shutdown() {
        // Each close is tried on its own, so one failure does not leave the other two open.
        try {
            if (in != null) {
                in.close();
            }
        } catch (Exception e) {
        }
        try {
            if (out != null) {
                out.close();
            }
        } catch (Exception e) {
        }
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception e) {
        }
    }
}
