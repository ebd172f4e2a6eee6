/**
 * Command handler that opens a dialog showing message 206.
 */
final class ShowMessageAction implements CommandHandler {
   ShowMessageAction(GameActions actions) {
   }

   public final void onCommand(Object data) {
      Dialog.show(Messages.get(206), true);
   }
}
