public class ContactListScreen extends BaseScreen {

    public ContactListScreen() {
        super(true);
    }
}
