final class RedeemCodeAction implements CommandHandler {
   private final String code;
   private final int amount;
   private final AppController screen;

   /**
    * Code and amount are fixed when the action is built.
    */
   RedeemCodeAction(AppController screen, String code, int amount) {
      this.screen = screen;
      this.code = code;
      this.amount = amount;
   }

   /**
    * Sends the stored code and amount first, then closes the confirm box.
    */
   public final void onCommand(Object command) {
      Actions.redeemCode(this.code, this.amount);
      Dialog.dismiss(true);
   }
}
