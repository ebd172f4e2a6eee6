/**
 * Listener of the transport: reset when connected, stop when the connection cannot be opened,
 * clearState when an open connection is lost, dispatch for every packet.
 */
public interface Lifecycle {

    void reset();

    void stop();

    void clearState();

    void dispatch(Message msg);
}
