// Stand-in for the WMA (JSR 120) API, which MicroEmulator 2.0.4 lacks: only the members the client calls.
package javax.wireless.messaging;

public interface Message {

    String getAddress();

    void setAddress(String address);
}
