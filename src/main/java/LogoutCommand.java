final class LogoutCommand implements CommandHandler {
   LogoutCommand(AppController controller) {
   }

   public final void onCommand(Object args) {
      String text = Messages.text(262);
      Dialog.showWaiting(text, false);
      Actions.sendCommand(1);
   }
}
