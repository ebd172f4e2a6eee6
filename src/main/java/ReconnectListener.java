final class ReconnectListener implements CommandHandler {
   private final String text;
   private final int value;
   private final AppController screen;

   ReconnectListener(AppController screen, String text, int value) {
      this.screen = screen;
      this.text = text;
      this.value = value;
   }

   /**
    * Dispatches the stored text and value first, then closes the confirm box.
    */
   public final void onCommand(Object command) {
      Actions.dispatch(this.text, this.value);
      Dialog.dismiss(true);
   }
}
