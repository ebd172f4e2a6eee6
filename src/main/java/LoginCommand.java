/**
 * On any command, shows a waiting dialog and sends server command 1 through Actions.
 */
final class LoginCommand implements CommandHandler {
   LoginCommand(AppController controller) {
   }

   public final void onCommand(Object args) {
      Dialog.showWaiting(Messages.text(262), false);
      Actions.sendCommand(1);
   }
}
