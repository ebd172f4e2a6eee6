/*
 * Restores startup state: initialises the main menu and session, uses the stored server list when
 * it parses non-empty, and reloads saved credentials, setting rememberLogin whenever a nick was
 * saved.
 */
import java.util.Vector;

final class LoginLoader implements CommandHandler {

   public final void onCommand(Object args) {
      AppController.initMainMenu();
      AppController.resetSession();
      String saved;
      Vector servers;
      if((saved = Message.loadString("server_list")) != null) {
         if(!(servers = Actions.parseServerList(saved)).isEmpty()) {
            Actions.serverList = servers;
         }
      }

      UserSession.nick = Message.loadString("nick");
      UserSession.password = Message.loadString("pass");
      if(UserSession.nick != null) {
         AppController.rememberLogin = true;
      }

   }
}
