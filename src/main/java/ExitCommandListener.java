/**
 * Refreshes the active dialog when the pressed button's id is -1 or -2, and ignores every other
 * id.
 */
final class ExitCommandListener implements CommandHandler {
   public final void onCommand(Object command) {
      Object[] args = (Object[])command;
      Button btn = (Button)args[0];
      switch(btn.id) {
      case -2:
      case -1:
         BaseScreen.activeDialog.refreshDialog();
         break;
      default:
      }
   }
}
