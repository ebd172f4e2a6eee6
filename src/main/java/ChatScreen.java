/*
 * Lists the four Inbox vectors as one menu, always in the order friend requests, invitations,
 * private messages, system messages. For each row, reload also records the vector the row came
 * from, so a selected index leads back to its ChatMessage. update rebuilds the list whenever the
 * total count in Inbox differs from the count at the last rebuild. Opening a row shows the message
 * in a box whose buttons depend on that vector. Reply, accept and delete then act on the message
 * kept in current and the vector kept in currentSource.
 */
import java.util.Vector;

/**
 * The inbox: friend requests, invitations, private and system messages from Inbox, newest first
 * within each kind. Opening it clears the unread badge.
 */
public class ChatScreen extends BaseScreen implements CommandHandler {

    private Menu menu;
    /**
     * rows and sources run in parallel: row i shows the text of a message, and sources holds at i
     * the Inbox vector that message came from.
     */
    private Vector rows = new Vector();
    private Vector sources = new Vector();
    /**
     * The total at the last reload; -1 until the constructor's first reload.
     */
    private int shownCount = -1;
    private ChatMessage current;
    private Vector currentSource;
    private Button openCommand;
    private Button replyCommand;
    private Button sendCommand;
    private Button acceptCommand;
    private Button deleteCommand;
    private Button backCommand;

    public ChatScreen() {
        super(true);
        this.title = "MESSAGE";
        this.caption = Messages.get(198);
        this.openCommand = new Button(1, Messages.get(300), this);
        this.replyCommand = new Button(2, Messages.get(44), this);
        this.sendCommand = new Button(3, Messages.get(241), this);
        this.acceptCommand = new Button(4, Messages.get(241), this);
        this.deleteCommand = new Button(5, Messages.get(309), this);
        this.backCommand = new Button(6, Messages.get(50), this);
        this.rightCommand = this.backCommand;
        this.menu = this.addList(this.openCommand);
        this.reload();
        AppController.resetLoad();
    }

    /**
     * Adding or deleting a message changes this sum, which is how update notices the change.
     */
    private static int total() {
        return Inbox.friendRequests.size() + Inbox.invitations.size() + Inbox.privateMessages.size() + Inbox.systemMessages.size();
    }

    /**
     * Both vectors are built fresh and filled in a fixed order, which the index arithmetic in
     * onCommand relies on.
     */
    private void reload() {
        this.rows = new Vector();
        this.sources = new Vector();
        this.add(Inbox.friendRequests);
        this.add(Inbox.invitations);
        this.add(Inbox.privateMessages);
        this.add(Inbox.systemMessages);
        this.shownCount = total();
        this.menu.setItems(this.rows);
    }

    private void add(Vector messages) {
        for (int i = 0; i < messages.size(); ++i) {
            this.rows.addElement(text((ChatMessage) messages.elementAt(i)));
            this.sources.addElement(messages);
        }
    }

    /**
     * The sender prefix is added only when there is a sender; a message without text joins its
     * lines with spaces, e.g. sender "A" with lines {"hi", "there"} gives "A: hi there".
     */
    private static String text(ChatMessage message) {
        String body = message.text;
        if (body == null && message.lines != null) {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < message.lines.length; ++i) {
                buffer.append(i > 0 ? " " : "").append(message.lines[i]);
            }
            body = buffer.toString();
        }
        return (message.sender == null ? "" : message.sender + ": ") + (body == null ? "" : body);
    }

    /**
     * Messages that arrive while the inbox is showing are filed into Inbox without a badge; the
     * list follows them here.
     */
    public void update() {
        super.update();
        // This runs on every update, so a delete made here is shown on the next pass without an
        // explicit reload.
        if (total() != this.shownCount) {
            this.reload();
        }
    }

    public void onCommand(Object command) {
        Button button = (Button) ((Object[]) command)[0];
        if (button == this.openCommand) {
            // The index is read before the null check; a null selection means the list has no row,
            // and nothing opens.
            int index = this.menu.getSelectedIndex();
            if (this.menu.getSelected() == null) {
                return;
            }
            // Rows follow the order of sources, so a row's message sits at its index less the
            // index of the first row taken from the same vector.
            this.currentSource = (Vector) this.sources.elementAt(index);
            // Example: with 2 friend requests and 3 invitations, row 3 maps to invitations, whose
            // first row is 2, so it is invitation 1.
            this.current = (ChatMessage) this.currentSource.elementAt(index - this.sources.indexOf(this.currentSource));
            // Invitations and system messages get no action button, only delete and close.
            Button action = null;
            if (this.currentSource == Inbox.privateMessages) {
                action = this.replyCommand;
            } else if (this.currentSource == Inbox.friendRequests) {
                action = this.acceptCommand;
            }
            Dialog.show(text(this.current), action, this.deleteCommand, Button.okButton);
        } else if (button == this.replyCommand) {
            this.dismissActiveDialog();
            // Mode 0 opens a plain text prompt; sendCommand is its ok button, so pressing it
            // arrives back here.
            Dialog.show(Messages.get(312) + this.current.sender + ":", this.sendCommand, Button.okButton, 0);
        } else if (button == this.sendCommand) {
            // The active dialog is the reply prompt opened just above; blank text leaves it open
            // and sends nothing.
            String text = ((InputDialog) BaseScreen.activeDialog).input.getText();
            if (text.trim().length() == 0) {
                return;
            }
            this.dismissActiveDialog();
            Actions.sendText(this.current.id, text);
            Dialog.show(Messages.get(315), true);
        } else if (button == this.acceptCommand) {
            // Accepting a friend request adds the sender as a friend; the reply is packet 32.
            this.dismissActiveDialog();
            // The request is taken off Inbox before the server replies, so it leaves the list at
            // the next update whatever the reply is.
            this.currentSource.removeElement(this.current);
            Dialog.showWaiting(Messages.get(10) + this.current.sender, true);
            Actions.addFriend(this.current.id, this.current.sender);
        } else if (button == this.deleteCommand) {
            this.dismissActiveDialog();
            // Removing from the source vector lowers total(), and update then rebuilds the rows.
            this.currentSource.removeElement(this.current);
        } else if (button == this.backCommand) {
            this.navigateTo(null);
        } else {
            super.onCommand(command);
        }
    }
}
