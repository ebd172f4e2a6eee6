// Stand-in for MMAPI's VideoControl, which MicroEmulator 2.0.4 lacks: only the members the client calls.
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {

    int USE_GUI_PRIMITIVE = 0;

    Object initDisplayMode(int mode, Object arg);

    void setDisplayFullScreen(boolean fullScreen) throws MediaException;

    byte[] getSnapshot(String type) throws MediaException;
}
