import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet named in the descriptor. The first start builds the controller and the session;
 * later starts resume the paused canvas.
 */
public final class GameMIDlet extends MIDlet {

    private boolean started;

    protected void startApp() {
        // startApp runs again after every pause; only the first call builds the controller and the
        // session.
        if (!this.started) {
            this.started = true;
            // The language is loaded before the controller is created and its command labels are
            // set.
            AppController.loadLanguage();
            AppController.instance = new AppController();
            AppController.refreshCommands();
            AppController.launch(this);
            return;
        }
        // A resume clears paused and brings the canvas back.
        AppSession.paused = false;
        AppSession.app.back();
    }

    protected void pauseApp() {
        AppController.pauseSound();
    }

    protected void destroyApp(boolean unconditional) {
        // Shutting down clears running and closes the open transfer, if there is one.
        AppSession.running = false;
        if (Actions.transfer != null) {
            Actions.transfer.close();
        }
    }
}
