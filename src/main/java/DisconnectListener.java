/**
 * On any command, dismisses the dialog and calls Actions.navigate(2); the constructor ignores its
 * argument.
 */
final class DisconnectListener implements CommandHandler {
   DisconnectListener(AppController screen) {
   }

   public final void onCommand(Object command) {
      Dialog.dismiss(true);
      Actions.navigate(2);
   }
}
