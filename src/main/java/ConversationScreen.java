/*
 * Shows a tabbed view whose first tab lists items and whose later tabs are chat conversations, and
 * turns button presses into actions on the selected item. Tab n (n ≥ 1) shows conversation n - 1,
 * whose messages sit in messageLists and whose send channel sits in chatChannels at that same
 * index, so every tab add or remove must change both vectors together. All conversation tabs share
 * one MessageBox, and incoming text reaches them through tryAppend, which opens a tab on first
 * contact. open must run before the other methods because it builds the views and the two vectors;
 * onCommand routes every button by its id.
 */
import java.util.Vector;

public final class ConversationScreen extends BaseScreen {
   /**
    * When true, the right soft key (id 99) puts pendingItems back into the list instead of leaving
    * the screen.
    */
   public boolean busy = false;
   /**
    * Set by open: mode 2 gives an edit button when the list has items, modes 0 and 1 give a select
    * button, and modes 3 and 4 give a back button.
    */
   public int mode;
   private MenuView messageList;
   private MessageBox textInput;
   private Menu messageView;
   /**
    * One Vector of ChatMessage per conversation; a tab's index minus one gives its slot.
    */
   private Vector messageLists;
   // The channel of each conversation, at the same index as its message vector.
   private Vector chatChannels;
   /**
    * The item vector last passed to open, put back into the list by the right soft key while busy.
    */
   private Vector pendingItems;
   private Button okCommand;
   private Button editCommand;
   private Button selectCommand;
   private Button sendCommand;
   private Button backCommand;
   private Button cancelCommand;
   private Button quitCommand;
   private Button clearCommand;
   private Button deleteCommand;
   private Button loginCommand;
   private Button menuCommand;
   public static String lastInput;
   /**
    * Update ticks left before command 7 may show its dialog again; command 21 sets it to 100.
    */
   private int cooldown;
   /**
    * When set, the next open uses the back button whatever the mode and then clears the flag.
    */
   public static boolean skipReset = false;

   public ConversationScreen() {
      super(true);
      this.messageLists = new Vector();
      this.mode = 0;

      // Paired with Resources.unload in onHide, and loaded again in refreshDialog.
      Resources.load();
      this.title = "LISTSCREEN";
      this.menuCommand = new Button(1, Messages.get(7), this);
      this.quitCommand = new Button(2, Messages.get(374), this);
      this.clearCommand = new Button(5, Messages.get(70), this);
      this.selectCommand = new Button(6, Messages.get(166), this);
      this.deleteCommand = new Button(7, Messages.get(309), this);
      this.editCommand = new Button(4, Messages.get(44), this);
      this.loginCommand = new Button(23, Messages.get(556), this);
      this.backCommand = new Button(8, Messages.get(168), this);
      this.okCommand = new Button(9, Messages.get(197), this);
      // OK is the left soft key and id 99 the right one; both are handled in onCommand.
      this.leftCommand = this.okCommand;
      this.rightCommand = new Button(99, Messages.get(50), this);
      this.sendCommand = new Button(10, Messages.get(241), this);
      this.cancelCommand = new Button(21, Messages.get(241), this);
   }

   /**
    * Returns the item list's selection, or null when nothing is selected; commands 4, 7 and 21
    * check for null before using it.
    */
   private ListItem currentItem() {
      ListItem selected = (ListItem)this.messageView.getSelected();
      return selected;
   }

   // The channel of the shown conversation tab.
   private int chatChannel() {
      return ((Integer)this.chatChannels.elementAt(this.messageList.getSelectedTab() - 1)).intValue();
   }

   public final void update() {
      super.update();
      // Counts the cooldown down by one per update and stops at zero.
      if(this.cooldown > 0) {
         --this.cooldown;
      }

   }

   public final void open(int mode, Vector items, String title) {
      this.pendingItems = items;
      this.mode = mode;
      // The list fills the screen above the footer; the menu sits one bar height lower than the
      // list and is that much shorter.
      this.messageList = new MenuView(0, 0, AppSession.width, AppSession.height - Layout.footerHeight);
      this.messageList.tabBar.wrap = true;
      this.messageView = new Menu((CommandHandler)null, 44, 0, Layout.barHeight, this.messageList.width, this.messageList.height - Layout.barHeight, (javax.microedition.lcdui.Image)null);
      this.messageView.normalFont = this.messageView.focusFont = Resources.font;
      this.messageView.textColor = Resources.focusColor;
      // Screens narrower than 176 pixels get a single column.
      if(AppSession.width < 176) {
         this.messageView.setColumns(1);
      }

      this.messageView.setItems(items, true);
      // Any mode other than 0 to 4 leaves the right button unset unless skipReset is on.
      if(mode != 3 && mode != 4 && !skipReset) {
         if(mode == 2) {
            if(this.messageView != null && !this.messageView.items.isEmpty()) {
               this.messageView.rightButton = this.editCommand;
            }
         } else if(mode == 0 || mode == 1) {
            this.messageView.rightButton = this.selectCommand;
         }
      } else {
         this.messageView.rightButton = this.backCommand;
         skipReset = false;
      }

      this.mainPanel.addChild(this.messageList, false);
      this.messageList.addTab(title, this.messageView);
      this.messageList.listener = new ListListener(this);
      // Each open starts with no conversations, so tab 0 is the only tab and both vectors are
      // empty.
      this.messageLists = new Vector();
      this.chatChannels = new Vector();
      if(items.size() > 0) {
         this.messageList.select(0);
      }

      this.messageView.leftButton = this.okCommand;
      this.messageView.focusable = true;
   }

   public final void onInputSubmitted(String input) {
      // Blank or whitespace-only input is dropped.
      if(!input.trim().equals("")) {
         // Replies go to the shown conversation tab and are sent on that conversation's channel.
         this.addMessage(this.messageList.getSelectedTab() - 1, AppController.selectedItem.name, input);
         Actions.sendText(this.chatChannel(), input);
      }

   }

   /**
    * A username that already has a tab gets the text appended there, e.g. a tab at index 3 takes
    * conversation 2; otherwise a new tab opens with the text as its first message. Returns true in
    * every case.
    */
   public final boolean tryAppend(int protocol, String username, String data) {
      int idx;
      if((idx = this.messageList.indexOf(username)) != -1) {
         this.addMessage(idx - 1, username, data);
      } else {
         this.queueMessage(username, data, protocol);
      }

      return true;
   }

   public final void onHide() {
      Resources.unload();
   }

   public final void refreshDialog() {
      super.refreshDialog();
      Resources.load();
   }

   private void addMessage(int conversation, String sender, String text) {
      // The conversation index must already exist, which queueMessage ensures; textInput is
      // created there too, and its width sets where lines wrap.
      Vector messages = (Vector)this.messageLists.elementAt(conversation);
      ChatMessage last = null;
      if(!messages.isEmpty()) {
         last = (ChatMessage)messages.lastElement();
      }

      // Text from the same sender as the last message is merged into that ChatMessage, which keeps
      // the time of its first part.
      if(last != null && last.sender.equals(sender)) {
         String[] newLines;
         String[] added = Resources.font.wrap(text, this.textInput.width);
         // Copy into a longer array, e.g. 2 lines and 1 wrapped line become 3 with the new text last.
         System.arraycopy(last.lines, 0, newLines = new String[last.lines.length + added.length], 0, last.lines.length);
         System.arraycopy(added, 0, newLines, last.lines.length, added.length);
         last.lines = newLines;
      } else {
         // New and appended text alike is wrapped to the input width.
         messages.addElement(new ChatMessage(sender, Resources.font.wrap(text, this.textInput.width), System.currentTimeMillis()));
      }

      // If the sender's own tab is the one for this conversation, refresh that tab; otherwise mark
      // the row at conversation + 1 dirty and refresh it.
      if(this.messageList.indexOf(sender) == conversation + 1) {
         ((MessageBox)this.messageList.getItem(this.messageList.indexOf(sender))).setMessages((Vector)this.messageLists.elementAt(conversation));
      } else {
         ((TextPanel)this.messageList.tabBar.getChild(conversation + 1)).blink = true;
         ((MessageBox)this.messageList.getItem(conversation + 1)).setMessages(messages);
      }
   }

   /**
    * Opens a new conversation tab for peer whose replies go out on the given protocol as channel;
    * a null initialMessage leaves the tab empty. Duplicates are not checked here, so tryAppend and
    * command 4 test for an existing tab first.
    */
   private void queueMessage(String peer, String initialMessage, int protocol) {
      if(this.textInput == null) {
         this.textInput = new MessageBox(this);
         this.textInput.focusable = true;
         this.textInput.fullWidth = true;
      }

      // The vector and channel are added before the tab, so the new tab's index minus one finds
      // them.
      this.messageLists.addElement(new Vector());
      this.chatChannels.addElement(new Integer(protocol));
      this.messageList.addTab(peer, this.textInput);
      if(initialMessage != null) {
         this.addMessage(this.messageLists.size() - 1, peer, initialMessage);
      }

      ((TextPanel)this.messageList.tabBar.getChild(this.messageList.tabBar.childCount() - 1)).blink = true;
      // Tab 0 is shown again if it was hidden.
      if(!this.messageList.tabBar.getChild(0).visible) {
         this.messageList.tabBar.getChild(0).visible = true;
      }

      this.messageList.select(this.messageList.tabBar.childCount() - 1);
      // select has just given the shared box its full height and, through ListListener, made the
      // input bar; the box leaves room for the bar.
      this.textInput.height -= this.inputField.height;
   }

   /**
    * The input field is created once and reused; nothing is done while tab 0, the item list, is
    * shown.
    */
   public final void ensureInput() {
      if(this.messageList.getSelectedTab() == 0) {
         return;
      }

      // The bar fills the bottom barHeight strip of the list; its middle button (id 11) sends, and
      // its left button (id 12) opens the edit and close menu.
      if(this.inputField == null) {
         this.inputField = new InputBar();
         this.inputField.middleButton = new Button(11, Messages.get(44), this);
         this.inputField.font = Resources.font;
         this.inputField.leftButton = new Button(12, Messages.get(197), this);
         this.messageList.addChild(this.inputField, false);
         this.inputField.setBounds(0, this.messageList.height - Layout.barHeight, this.messageList.width, Layout.barHeight);
      }
   }

   public final void removeInput() {
      // only remove if exists
      if (this.inputField != null) {
         // Taken off both the list and the main panel and then nulled, so the next ensureInput
         // builds a new bar.
         this.messageList.removeChild(this.inputField);
         this.mainPanel.removeChild(this.inputField);
         this.inputField = null;
      }
   }

   public final void onCommand(Object command) {
      // command is an array whose first element is the pressed Button; its id picks the case.
      Object[] args = (Object[])command;
      Button btn = (Button)args[0];
      Vector menu;
      ListItem selectedItem;
      String msgText;
      switch(btn.id) {
      case 1:
         Dialog.show(Messages.get(360), this.sendCommand, Button.STYLE_NORMAL, 3);
         return;
      case 2:
         Dialog.dismiss(true);
         AppController.openPrimary();
         return;
      case 3:
         // dateText holds a slash-separated path, e.g. "2/5/1" gives type 2, group 5 and sub 1,
         // which are opened with pending action 5. A negative part shows an error instead, and a
         // part that is not a number throws NumberFormatException out of this method.
         String[] itemParts = ArrayFiller.split(this.currentItem().dateText, "/", 0);
         if (itemParts != null && itemParts.length == 3) {
            byte partType = Byte.parseByte(itemParts[0]);
            byte partGroup = Byte.parseByte(itemParts[1]);
            byte partSub = Byte.parseByte(itemParts[2]);

            if (partType >= 0 && partGroup >= 0 && partSub >= 0) {
               AppController.pendingAction = 5;
               AppController.transferType = partGroup;
               AppController.transferChannel = partSub;
               Actions.openPath(partType);
            } else {
               String errMsg = Messages.get(302);
               Dialog.show(errMsg, false);
            }
            return;
         }
         break;
      case 4:
         // Opens a chat tab for the selected item unless one with its name exists, with the item
         // id as the channel.
         selectedItem = this.currentItem();
         if (selectedItem != null && !this.messageList.contains(selectedItem.name)) {
            this.queueMessage(selectedItem.name, (String)null, selectedItem.id);
         }
         return;
      case 5:
         break;
      case 6:
         selectedItem = (ListItem)this.messageView.getSelected();
         if (selectedItem != null) {
            Dialog.dismiss(true);
            Actions.openItem(selectedItem.id);
         }
         return;
      case 7:
         // This dialog's button is cancelCommand, id 21, which sends the typed text and starts the
         // cooldown; while the cooldown runs, only a message is shown.
         if (this.cooldown > 0) {
            msgText = Messages.get(9);
            Dialog.show(msgText, false);
            return;
         }

         selectedItem = this.currentItem();
         if (selectedItem != null) {
            String confirmDel = new StringBuffer().append(Messages.get(312)).append(selectedItem.name).append(":").toString();
            Dialog.show(confirmDel, this.cancelCommand, Button.STYLE_NORMAL, 0);
         }
         return;
      case 8:
         skipReset = false;
         this.navigateTo((BaseScreen)null);
         return;
      case 9:
         // An open popup is closed first, so only the next press builds the menu.
         if(this.popup != null) {
            this.closePopup();
            return;
         }

         menu = new Vector();
         // Entry id 3 is added only for a ready item; clear and delete are added only on tab 0
         // when something is selected.
         if (this.currentItem() != null && this.currentItem().ready) {
            menu.addElement(new Button(3, Messages.get(25), this));
         }
         menu.addElement(this.menuCommand);
         menu.addElement(this.loginCommand);
         if(this.messageList.getSelectedTab() == 0 && this.messageView.getSelected() != null) {
            menu.addElement(this.clearCommand);
            menu.addElement(this.deleteCommand);
         }

         menu.addElement(this.quitCommand);
         this.showMenu(menu, 0);
         return;
      case 10:
         InputDialog dlg = (InputDialog)BaseScreen.activeDialog;
         lastInput = dlg.input.getText();
         // A search needs at least four characters; the dialog is dismissed either way.
         if (lastInput.length() < 4) {
            Dialog.show(Messages.get(13), true);
         } else {
            Dialog.showBusy(Messages.get(299), true);
            Actions.searchPlayers(lastInput);
         }
         this.dismissActiveDialog();
         return;
      case 11:
         // Sends the bar's text on the shown conversation's channel and clears the bar; blank text
         // is ignored.
         if(!this.inputField.getText().trim().equals("")) {
            this.addMessage(this.messageList.getSelectedTab() - 1, AppController.selectedItem.name, this.inputField.getText());
            Actions.sendText(this.chatChannel(), this.inputField.getText());
            this.inputField.setText("");
         }
         return;
      case 12:
         (menu = new Vector(2)).addElement(new Button(13, Messages.get(97), this));
         menu.addElement(new Button(14, Messages.get(50), this));
         this.showMenu(menu, 0);
         return;
      case 13:
         new InputEditor(this.inputField).show(false);
         return;
      case 14:
         if(this.messageList.getSelectedTab() > 0) {
            int idx;
            // idx is the shown tab's index, and its message vector is at idx - 1.
            if((idx = this.messageList.getSelectedTab()) > 0) {
               this.messageList.removeTab(idx);
               this.messageLists.removeElementAt(idx - 1);
               this.chatChannels.removeElementAt(idx - 1);
            }
         }
         return;
      case 21:
         if ((selectedItem = this.currentItem()) == null) {
            return;
         }

         dlg = (InputDialog)BaseScreen.activeDialog;
         msgText = dlg.input.getText();
         // Empty text sends nothing; a send starts the 100-update cooldown that blocks command 7.
         if (msgText.length() == 0) {
            return;
         }
         Actions.sendText(selectedItem.id, msgText);
         Dialog.show(Messages.get(315), true);
         this.cooldown = 100;
         return;
      case 23:
         Dialog.show(Messages.get(557), new Button(24, Messages.get(556), this), Button.STYLE_NORMAL, 3);
         ((InputDialog)BaseScreen.activeDialog).input.listener = new InputListener(this);
         return;
      case 24:
         BaseScreen.activeDialog.refreshDialog();
         return;
      case 99:
         if (busy) {
            messageView.setItems(pendingItems);
            busy = false;
            return;
         }

         skipReset = false;
         // Pending action 5, set by command 3, makes leaving open a SessionScreen; otherwise the
         // current screen navigates back.
         if (AppController.pendingAction == 5) {
            (new SessionScreen(0)).go(-1);
         } else {
            ((BaseScreen)AppSession.getCurrentScreen()).navigateTo((BaseScreen)null);
         }
         return;
      default:
         return;
      }

      // reached from command 5 and from command 3 when the item's path is not a three-part path
      Actions.removeFriend(this.currentItem().id);
      Dialog.showBusy(Messages.get(73), false);
   }
}
