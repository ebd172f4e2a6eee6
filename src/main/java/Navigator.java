/**
 * Opens the client: runs the start-up loader, then the start screen.
 */
public final class Navigator {

    private final CommandHandler loader;

    public Navigator(CommandHandler loader) {
        this.loader = loader;
    }

    /**
     * Screen 0 is the start screen, the only one opened this way.
     */
    public void open(int screen) {
        // The loader and the opening of the start screen both run under AppSession.lock.
        synchronized (AppSession.lock) {
            // The loader is optional and gets null args.
            if (this.loader != null) {
                this.loader.onCommand(null);
            }
            AppController.openMainScreen();
        }
    }
}
