public class ChatScreen extends BaseScreen {

    public ChatScreen() {
        super(true);
        this.title = "MESSAGE";
    }
}
