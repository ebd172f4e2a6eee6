/**
 * Listener of the transport: onConnected when connected, onConnectFailed when the connection
 * cannot be opened, onConnectionLost when an open connection is lost, dispatch for every packet.
 */
public interface Lifecycle {

    void onConnected();

    /**
     * Called instead of onConnected when the connection never opens.
     */
    void onConnectFailed();

    void onConnectionLost();

    void dispatch(Message msg);
}
