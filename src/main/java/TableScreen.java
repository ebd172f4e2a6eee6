/*
 * Base class for a card-table screen. It holds the seat list, the room's type and index, the bet
 * and the host id (turnId), and it builds the soft-key buttons; every button press comes back
 * through onCommand and is routed by its numeric id to menus, dialogs or Actions requests.
 * setupRoom stores the room and seats and then calls setTurn, which calls setCommandSet to create
 * either the host or the guest buttons; updateRoleCommands later decides which of those buttons
 * sit in the soft-key slots. Seat drawing, floating score bubbles and moving sprites all find
 * seats by player id, and an id of -1 marks an empty seat. Subclasses supply seat screen positions
 * and seat messages, and popups are ticked and painted through update and paintContent.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public abstract class TableScreen extends BaseScreen {

   /**
    * ListItem entries, one per seat position. An emptied seat keeps its entry with id -1 instead
    * of being removed, so seat indexes, and the seatOrder values that refer to them, stay stable.
    */
   public Vector seats;
   public byte roomType;
   public byte roomIndex;
   public int bet;
   /**
    * Id of the player treated as host. When it equals the local player's id, setTurn builds the
    * host buttons and updateRoleCommands takes the host branch.
    */
   public int turnId;
   public boolean gameStarted = false;
   public boolean locked = false;
   public long timestamp;
   protected long startTime;
   protected int frameCounter;
   public Button defaultCommand;
   public Button backCommand;
   public Button startCommand;
   public Button cancelCommand;
   public Button leaveCommand;
   public Button inviteCommand;
   public Button listCommand;
   public Button chatCommand;
   public Button helpCommand;
   public Button refreshCommand;
   public Button startGameCommand;
   public Button buzzCommand;
   public Button exitCommand;
   public Button infoCommand = new Button(Messages.get(262), this);
   /**
    * Decides what a player-targeted button (id 10000 and up) does: 0 opens that player's page, 1
    * opens item selection for them, 2 kicks them. It is set by the menu that created the buttons,
    * and with -1 such a press matches no case.
    */
   private byte pendingAction = -1;
   /**
    * When true, confirmLeave skips the "leave during a game" question.
    */
   public boolean confirmed = false;
   /**
    * Seat indexes in drawing-slot order, filled by rotateSeats. Slot 0 is the local player's seat;
    * showBubble searches these slots to place a player's bubble.
    */
   public int[] seatOrder;
   public static String roomName;
   public Button sortCommand;
   /**
    * Per-seat offsets computed in drawSeat: slotX is measured from the left or right screen edge,
    * and slotY from the bottom edge for the lower corners.
    */
   public int slotX;
   public int slotY;
   /**
    * Horizontal gap between the seat's anchor point and its text. It equals the avatar width
    * capped at 40, and it is 0 on screens narrower than 150 px, where no avatar is drawn.
    */
   private int nameWidth;

   /**
    * Creates the buttons shared by both roles. Each button's id is the case that handles it in
    * onCommand: for example, id 1 (the default left soft key) calls goBack, and id 14 sends a
    * buzz.
    */
   public TableScreen() {
      super(true);
      this.seats = new Vector();
      this.seatOrder = new int[4];
      this.defaultCommand = new Button(1, Messages.get(197), this);
      this.backCommand = new Button(2, Messages.get(111), this);
      this.helpCommand = new Button(9, Messages.get(243), this);
      this.refreshCommand = new Button(10, Messages.get(148), this);
      this.buzzCommand = new Button(14, "Buzz", this);
      this.exitCommand = new Button(17, Messages.get(57), this);
      new Button(32, Messages.get(6), this);
      this.sortCommand = new Button(34, Messages.get(325), this);
      this.leftCommand = this.defaultCommand;
      this.pendingAction = -1;
      // the chat line typed at the table (onInputSubmitted), as CardTable has it
      this.toggleInputField(true);
   }

   /**
    * Host buttons and guest buttons are mutually exclusive: the host gets ids 3, 5, 6, 11, 7 and 8
    * and no cancel button, while a guest gets only id 4. Code that reads these fields must stay on
    * the matching role branch; updateRoleCommands, for example, reads startCommand only for the
    * host and cancelCommand only for a guest.
    */
   protected void setCommandSet(boolean isHost) {
      if(isHost) {
         this.cancelCommand = null;
         this.startCommand = new Button(3, Messages.get(343), this);
         this.leaveCommand = new Button(5, Messages.get(246), this);
         this.inviteCommand = new Button(6, Messages.get(176), this);
         this.startGameCommand = new Button(11, Messages.get(169), this);
         this.listCommand = new Button(7, Messages.get(323), this);
         this.chatCommand = new Button(8, Messages.get(326), this);
      } else {
         this.cancelCommand = new Button(4, Messages.get(271), this);
         this.startCommand = null;
         this.leaveCommand = null;
         this.inviteCommand = null;
         this.startGameCommand = null;
         this.listCommand = null;
         this.chatCommand = null;
      }
   }

   /**
    * The argument is an Object[] whose first element is the pressed Button. Ids are split into
    * three ranges: 10000 and up target a player, -10 and below pick a stake level, and everything
    * else is a fixed command. Ids with no case here are passed to the superclass.
    */
   public void onCommand(Object arg) {
      Button button = (Button)((Object[])arg)[0];
      // ids from 10000 up carry a player id for the pending menu action
      if(button.id >= 10000) {
         // A seat button for player 42 was created with id 10042, so subtracting 10000 recovers
         // 42.
         int playerId = button.id - 10000;
         switch(this.pendingAction) {
         case 0:
            AppController.openPage(playerId);
            break;
         case 1:
            Vector ids;
            (ids = new Vector()).addElement(new Integer(playerId));
            ItemSelectScreen.show(ids);
            break;
         case 2:
            Actions.kickFromRoom(this.roomType, this.roomIndex, playerId);
         }
      } else if(button.id <= -10) {
         // ids from -10 down carry a stake level
         int level = -button.id - 10;
         Actions.setStake(this.roomType, this.roomIndex, level);
      } else {
         int value;
         Vector items;
         int index;
         switch(button.id) {
         case 1:
            goBack();
            break;
         case 2:
            confirmLeave();
            break;
         case 3:
            tryStartGame();
            break;
         case 4:
            refreshRoom();
            break;
         case 5:
            showSideMenu();
            break;
         case 6:
            showKickMenu();
            break;
         case 7:
            showHelp();
            break;
         case 8:
            Dialog.showDialog(Messages.get(326), new Button(13, Messages.get(241), this), Button.STYLE_DEFAULT, 3);
            break;
         case 9:
            showPlayerList();
            break;
         case 10:
            showInviteMenu();
            break;
         case 11:
            Dialog.closeDialog(true);
            Actions.request(1301);
            break;
         case 12:
            // This is the OK button created in showHelp. It parses the active input dialog's text
            // as a bet. A non-negative value closes the dialog, sends the bet to the server and
            // applies it locally through setBet, which also clears every ready flag. A negative or
            // unparsable entry returns early and leaves the dialog open.
            InputDialog dialog = (InputDialog)activeDialog;

            try {
               value = Integer.parseInt(dialog.input.getText());
               if(value >= 0) {
                  ((BaseScreen)AppSession.getTopScreen()).dismissActiveDialog();
                  Actions.setBet(this.roomType, this.roomIndex, value);
                  this.setBet(value);
                  return;
               }

               return;
            } catch (Exception e) {
               return;
            }
         case 13:
            // This is the OK button of the chat dialog opened by id 8. It sends the typed text to
            // the room and then shows a confirmation prompt.
            InputDialog chatDialog = (InputDialog)activeDialog;
            Actions.sendChat(this.roomType, this.roomIndex, chatDialog.input.getText());
            Dialog.showPrompt(Messages.get(327), true);
            break;
         case 14:
            Actions.buzz();
            break;
         case 15:
            // This is the confirm button from confirmLeave's question. The false argument means
            // the server is told that the player is leaving.
            leaveRoom(false);
            break;
         case 16:
            // Leaves without sending a leave request. If another screen is showing, this one is
            // first brought back by navigateTo(null).
            if(!AppSession.isActiveScreen(this)) {
               navigateTo(null);
            }

            leaveRoom(true);
            break;
         case 17:
            exitScreen();
         case 18:
            break;
         case 32:
            Actions.kickPlayer(((Integer)null).intValue());
            break;
         case 33:
            // This is the first entry of the invite menu. It collects the ids of every occupied
            // seat, the local player included, for item selection.
            items = new Vector();

            for(index = this.seats.size(); --index >= 0; ) {
               ListItem seat;
               if((seat = (ListItem)this.seats.elementAt(index)) != null && seat.id != -1) {
                  items.addElement(new Integer(seat.id));
               }
            }

            ItemSelectScreen.show(items);
            break;
         case 34:
            // Offers one stake level per menu entry, from the mode's level count down to 2; level
            // 1 is never listed. With a count of 4 the entries are levels 4, 3 and 2, with ids
            // -14, -13 and -12.
            items = new Vector();

            for(index = AppController.getLevelCount(AppController.listMode); index > 1; --index) {
               items.addElement(new Button(-index - 10, "" + index + Messages.get(602), this));
            }

            this.showMenu(items, 0);
            break;
         default:
            super.onCommand(arg);
         }

      }
   }

   /**
    * Sets pendingAction to 0 before building the buttons, so choosing a player opens their page.
    * The first entry has a null listener and only shows the room name, type and index. The other
    * entries list every other occupied seat, walking from the last seat to the first.
    */
   private void showPlayerList() {
      this.pendingAction = 0;
      Vector items;
      (items = new Vector()).addElement(new Button("" + roomName + " ," + Messages.get(290) + roomType + " ," + Messages.get(22) + roomIndex, null));

      for(int index = this.seats.size(); --index >= 0; ) {
         ListItem seat;
         if((seat = (ListItem)this.seats.elementAt(index)).id != AppController.selectedItem.id && seat.id != -1) {
            items.addElement(new Button(seat.id + 10000, seat.name, this));
         }
      }

      this.showMenu(items, 0);
   }

   /**
    * Sets pendingAction to 1 for item selection. The first entry (id 33) targets every occupied
    * seat, the middle entries target one other player each, and the last entry carries the local
    * player's own id, so it selects only themselves.
    */
   private void showInviteMenu() {
      this.pendingAction = 1;
      Vector items;
      (items = new Vector()).addElement(new Button(33, Messages.get(436), this));

      for(int index = 0; index < this.seats.size(); ++index) {
         ListItem seat;
         if((seat = (ListItem)this.seats.elementAt(index)).id != AppController.selectedItem.id && seat.id != -1) {
            items.addElement(new Button(seat.id + 10000, seat.name, this));
         }
      }

      items.addElement(new Button(AppController.selectedItem.id + 10000, Messages.get(435), this));
      this.showMenu(items, 0);
   }

   protected abstract void goBack();

   /**
    * Shows the id 7 and id 8 buttons, which open help and the chat dialog. These fields are
    * created only on the host branch of setCommandSet.
    */
   protected void showSideMenu() {
      Vector items;
      (items = new Vector()).addElement(this.listCommand);
      items.addElement(this.chatCommand);
      this.showMenu(items, 0);
   }

   /**
    * Sets pendingAction to 2, so choosing a player sends kickFromRoom. When the table has exactly
    * one seat no menu is shown, but pendingAction still changes.
    */
   private void showKickMenu() {
      this.pendingAction = 2;
      Vector items = new Vector();
      if(this.seats.size() != 1) {
         for(int index = 0; index < this.seats.size(); ++index) {
            ListItem seat;
            if((seat = (ListItem)this.seats.elementAt(index)).id != AppController.selectedItem.id && seat.id != -1) {
               items.addElement(new Button(seat.id + 10000, seat.name, this));
            }
         }

         this.showMenu(items, 0);
      }
   }

   /**
    * Counts the ready flags of the other occupied seats. A start needs at least one other player,
    * all of them ready, and a bet no larger than the local balance. For example, with player A
    * ready and player B not ready, readyCount is 1 and notReadyCount is 1, so the "not ready"
    * message is shown instead of a start request.
    */
   protected void tryStartGame() {
      int readyCount = 0;
      int notReadyCount = 0;
      int size = this.seats.size();

      ListItem seat;
      for(int index = 0; index < size; ++index) {
         if((seat = (ListItem)this.seats.elementAt(index)).id != AppController.selectedItem.id && seat.id != -1) {
            if(seat.ready) {
               ++readyCount;
            } else {
               ++notReadyCount;
            }
         }
      }

      if(readyCount == 0 || notReadyCount > 0) {
         Popup.showMessage(Messages.get(228));
      } else if(this.bet > AppController.selectedItem.getBalance()) {
         String warning = Messages.get(177);
         Dialog.showWarning(warning, true);
      } else {
         String info = Messages.get(344);
         Dialog.showInfo(info, false);
         Actions.startGame(this.roomType, this.roomIndex);
      }
   }

   protected abstract void exitScreen();

   protected abstract void refreshRoom();

   /**
    * Updates the first seat, searching from the end, whose id matches. An unknown id changes
    * nothing, and a null seats vector is ignored.
    */
   public void setReady(int playerId, boolean ready) {
      if(this.seats != null) {
         for(int index = this.seats.size(); --index >= 0; ) {
            if(((ListItem)this.seats.elementAt(index)).id == playerId) {
               ((ListItem)this.seats.elementAt(index)).ready = ready;
               break;
            }
         }

      }
   }

   /**
    * Restores the guest button label and clears the ready flag on every seat, empty seats
    * included, so every player has to mark ready again.
    */
   public final void resetReadyState() {
      if(this.cancelCommand != null) {
         this.cancelCommand.label = Messages.get(271);
      }

      for(int index = this.seats.size(); --index >= 0; ) {
         ((ListItem)this.seats.elementAt(index)).ready = false;
      }

   }

   /**
    * The dialog's OK button has id 12, and its handler reads a bet from the active input dialog.
    */
   protected void showHelp() {
      String title = Messages.get(240);
      Button okButton = new Button(12, Messages.get(241), this);
      Dialog.showDialog(title, okButton, Button.STYLE_DEFAULT, 1);
   }

   /**
    * Any bet change calls resetReadyState, so players who were ready before the change have to
    * mark ready again.
    */
   public void setBet(int bet) {
      this.bet = bet;
      this.resetReadyState();
      if(this.cancelCommand != null) {
         this.cancelCommand.label = Messages.get(271);
      }

   }

   /**
    * Asks for confirmation only when a game is running, confirmed is false, and listMode is
    * neither 4 nor 6. Otherwise it leaves at once; after the question, the Leave button (id 15)
    * leaves with leaveRoom(false).
    */
   protected final void confirmLeave() {
      if(this.gameStarted && !this.confirmed && AppController.listMode != 4 && AppController.listMode != 6) {
         String question = Messages.get(88);
         Button leaveButton = new Button(15, Messages.get(400), this);
         Dialog.showDialog(question, leaveButton, null, Button.STYLE_DEFAULT);
      } else {
         this.leaveRoom(false);
      }
   }

   /**
    * The popped screenStack entry decides where the player goes next: "ROOMLIST" reopens the room
    * list, "BOARDLIST" reopens the board list for this room type, and anything else, including an
    * empty stack, calls returnFromPage. A silent leave skips closing the dialog and skips the
    * server leave request.
    */
   protected void leaveRoom(boolean silent) {
      GameActions.gameStarted = false;
      String previous = "";
      if(!this.screenStack.isEmpty()) {
         previous = this.screenStack.pop().toString();
      }

      if(!silent) {
         Dialog.closeDialog(true);
         Actions.leaveRoom(this.roomType, this.roomIndex);
      }

      if(previous.equals("ROOMLIST")) {
         Actions.openRoomList();
      } else if(previous.equals("BOARDLIST")) {
         Actions.openBoardList(this.roomType);
      } else {
         AppController.returnFromPage();
      }

   }

   /**
    * Resets the first matching seat in place so that it reads as empty (id -1, no name, score 0,
    * not ready, no sprite) while keeping its vector position.
    */
   public void clearSeat(int playerId) {
      for(int index = this.seats.size(); --index >= 0; ) {
         ListItem seat;
         if((seat = (ListItem)this.seats.elementAt(index)) != null && seat.id == playerId) {
            seat.panel = null;
            seat.id = -1;
            seat.setName("");
            seat.setScore(0);
            seat.ready = false;
            break;
         }
      }

   }

   /**
    * The index must already exist in the vector, because Vector.setElementAt throws
    * ArrayIndexOutOfBoundsException for an index at or past size().
    */
   public final void setSeat(int index, ListItem seat) {
      this.seats.setElementAt(seat, index);
   }

   public void updateCommands() {
      super.updateCommands();
   }

   /**
    * Popups are painted after the screen content and from the last one to the first, so the popup
    * at index 0 ends up on top.
    */
   public void paintContent() {
      super.paintContent();
      if(!Popup.popups.isEmpty()) {
         for(int index = Popup.popups.size(); --index >= 0; ) {
            ((Popup)Popup.popups.elementAt(index)).paint();
         }
      }

   }

   /**
    * Ticks every popup once per frame, in index order.
    */
   public void update() {
      super.update();
      if(!Popup.popups.isEmpty()) {
         int index = 0;

         for(int count = Popup.popups.size(); index < count; ++index) {
            ((Popup)Popup.popups.elementAt(index)).update();
         }
      }

   }

   /**
    * Draws one occupied seat at a screen corner; a null seat or a seat with id -1 draws nothing.
    * Position 0 is bottom-left, 1 bottom-right, 2 top-right and 3 top-left, which matches the MIDP
    * anchors 36 (BOTTOM|LEFT), 40 (BOTTOM|RIGHT), 24 (TOP|RIGHT) and 20 (TOP|LEFT). Screens at
    * least 240 px wide show the full name, a bold amount and a labelled detail, while narrower
    * screens show the short name in small fonts. Outside play, the marked seat gets the selection
    * marker, and otherwise a ready seat gets the ready marker.
    */
   public void drawSeat(boolean playing, int position, ListItem seat, int layout, int markedId) {
      if(seat != null && seat.id != -1) {
         Image avatar = Resources.getAvatar(seat.id, seat.rank);
         // The text starts past the avatar, but the gap never exceeds 40 px.
         this.nameWidth = avatar.getWidth();
         if(this.nameWidth > 40) {
            this.nameWidth = 40;
         }

         if(AppSession.width < 150) {
            this.nameWidth = 0;
         }

         // Seats in layout 3 during play sit higher: on a screen wider than 150 px, slotY is 73;
         // otherwise it is 32 plus Layout.topPad, because the addition binds inside the
         // conditional's else branch.
         if(playing && layout == 3) {
            this.slotX = 10;
            this.slotY = AppSession.width > 150?73:32 + Layout.topPad;
         } else {
            this.slotX = 2;
            this.slotY = Layout.bottomPad;
         }

         switch(position) {
         case 0:
            if(avatar != null && AppSession.width > 150) {
               AppSession.graphics.drawImage(avatar, this.slotX, AppSession.height - this.slotY, 36);
            }

            if(AppSession.width >= 240) {
               Resources.fontLarge.drawString(AppSession.graphics, seat.name, this.nameWidth + this.slotX, AppSession.height - this.slotY - 40, 36);
               Resources.fontBold.drawString(AppSession.graphics, seat.amount, this.nameWidth + this.slotX, AppSession.height - this.slotY - Resources.fontLarge.getHeight() - 12, 36);
               Resources.fontLarge.drawString(AppSession.graphics, Messages.get(196) + ": " + seat.getDetail(), this.nameWidth + this.slotX, AppSession.height - this.slotY - Resources.fontLarge.getHeight(), 36);
            } else {
               Resources.fontLarge.drawString(AppSession.graphics, seat.shortName, this.nameWidth + this.slotX, AppSession.height - this.slotY - 40, 36);
               Resources.fontSmall.drawString(AppSession.graphics, seat.amount, this.nameWidth + this.slotX, AppSession.height - this.slotY - Resources.fontLarge.getHeight() - 12, 36);
               Resources.fontSmall.drawString(AppSession.graphics, seat.getDetail(), this.nameWidth + this.slotX, AppSession.height - this.slotY - Resources.fontLarge.getHeight() - 2, 36);
            }

            if(!playing) {
               if(seat.id == markedId) {
                  AppSession.graphics.drawImage(Resources.selectedMarker, this.slotX + 4, AppSession.height - Layout.bottomPad - 40 - 4, 36);
               } else if(seat.ready) {
                  AppSession.graphics.drawImage(Resources.readyMarker, this.slotX + 4, AppSession.height - Layout.bottomPad - 40 - 4, 36);
               }
            }
            break;
         case 1:
            if(avatar != null && AppSession.width > 150) {
               AppSession.graphics.drawImage(avatar, AppSession.width - this.slotX, AppSession.height - this.slotY, 40);
            }

            if(AppSession.width >= 240) {
               Resources.fontLarge.drawString(AppSession.graphics, seat.name, AppSession.width - this.nameWidth - this.slotX, AppSession.height - 40 - this.slotY, 40);
               Resources.fontBold.drawString(AppSession.graphics, seat.amount, AppSession.width - this.nameWidth - this.slotX, AppSession.height - this.slotY - 40 + Resources.fontLarge.getHeight(), 40);
               Resources.fontLarge.drawString(AppSession.graphics, Messages.get(196) + ": " + seat.getDetail(),
                  AppSession.width - this.nameWidth - this.slotX, AppSession.height - this.slotY - 40 + 2 * Resources.fontLarge.getHeight(), 40);
            } else {
               Resources.fontLarge.drawString(AppSession.graphics, seat.shortName, AppSession.width - this.nameWidth - this.slotX, AppSession.height - 40 - this.slotY, 40);
               Resources.fontSmall.drawString(AppSession.graphics, seat.amount, AppSession.width - this.nameWidth - this.slotX, AppSession.height - this.slotY - Resources.fontLarge.getHeight() - 12, 40);
               Resources.fontSmall.drawString(AppSession.graphics, seat.getDetail(), AppSession.width - this.nameWidth - this.slotX, AppSession.height - this.slotY - Resources.fontLarge.getHeight() - 2, 40);
            }

            if(!playing) {
               if(seat.id == markedId) {
                  AppSession.graphics.drawImage(Resources.selectedMarker, AppSession.width - this.slotX - 4, AppSession.height - Layout.bottomPad - 40 - 4, 40);
               } else if(seat.ready) {
                  AppSession.graphics.drawImage(Resources.readyMarker, AppSession.width - this.slotX - 4, AppSession.height - Layout.bottomPad - 40 - 4, 40);
               }
            }
            break;
         case 2:
            if(avatar != null && AppSession.width > 150) {
               AppSession.graphics.drawImage(avatar, AppSession.width - this.slotX, 1, 24);
            }

            if(AppSession.width >= 240) {
               Resources.fontLarge.drawString(AppSession.graphics, seat.name, AppSession.width - this.nameWidth - this.slotX, 1, 24);
               Resources.fontBold.drawString(AppSession.graphics, seat.amount, AppSession.width - this.nameWidth - this.slotX, Resources.fontLarge.getHeight() + 1, 24);
               Resources.fontLarge.drawString(AppSession.graphics, Messages.get(196) + ": " + seat.getDetail(),
                  AppSession.width - this.nameWidth - this.slotX, 2 * Resources.fontLarge.getHeight() + 1, 24);
            } else {
               Resources.fontLarge.drawString(AppSession.graphics, seat.shortName, AppSession.width - this.nameWidth - this.slotX, 1, 24);
               Resources.fontSmall.drawString(AppSession.graphics, seat.amount, AppSession.width - this.nameWidth - this.slotX, Layout.lineHeight + Resources.fontLarge.getHeight(), 24);
               Resources.fontSmall.drawString(AppSession.graphics, seat.getDetail(), AppSession.width - this.nameWidth - this.slotX, Layout.lineHeight + Resources.fontLarge.getHeight() + 9, 24);
            }

            if(!playing) {
               if(seat.id == markedId) {
                  AppSession.graphics.drawImage(Resources.selectedMarker, AppSession.width - this.slotX - 4, 44, 24);
               } else if(seat.ready) {
                  AppSession.graphics.drawImage(Resources.readyMarker, AppSession.width - this.slotX - 4, 44, 24);
               }
            }
            break;
         case 3:
            if(avatar != null && AppSession.width > 150) {
               AppSession.graphics.drawImage(avatar, this.slotX, 1, 20);
            }

            if(AppSession.width >= 240) {
               Resources.fontLarge.drawString(AppSession.graphics, seat.name, this.nameWidth + this.slotX, 1, 20);
               Resources.fontBold.drawString(AppSession.graphics, seat.amount, this.nameWidth + this.slotX, Resources.fontLarge.getHeight() + 1, 20);
               Resources.fontLarge.drawString(AppSession.graphics, Messages.get(196) + ": " + seat.getDetail(), this.nameWidth + this.slotX, 2 * Resources.fontLarge.getHeight() + 1, 20);
            } else {
               Resources.fontLarge.drawString(AppSession.graphics, seat.shortName, this.nameWidth + this.slotX, 1, 20);
               Resources.fontSmall.drawString(AppSession.graphics, seat.amount, this.nameWidth + this.slotX, Layout.lineHeight + Resources.fontLarge.getHeight(), 20);
               Resources.fontSmall.drawString(AppSession.graphics, seat.getDetail(), this.nameWidth + this.slotX, Layout.lineHeight + Resources.fontLarge.getHeight() + 9, 20);
            }

            if(!playing) {
               if(seat.id == markedId) {
                  AppSession.graphics.drawImage(Resources.selectedMarker, this.slotX + 4, 44, 20);
               } else if(seat.ready) {
                  AppSession.graphics.drawImage(Resources.readyMarker, this.slotX + 4, 44, 20);
               }
            }
         }

      }
   }

   /**
    * Keeps the given vector itself as the seat list, then calls setTurn so that the host or guest
    * buttons match the host id.
    */
   public void setupRoom(byte roomType, byte roomIndex, int turnId, int bet, Vector seats, int option) {
      this.roomType = roomType;
      this.roomIndex = roomIndex;
      this.bet = bet;
      this.seats = seats;
      this.setTurn(turnId);
   }

   /**
    * Rebuilds the role buttons only when the host id changes, and returns whether it did. Passing
    * the same id again keeps the current buttons and returns false.
    */
   public final boolean setTurn(int turnId) {
      if(this.turnId != turnId) {
         this.turnId = turnId;
         this.setCommandSet(AppController.selectedItem.id == this.turnId);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Puts the local player's seat in slot 0 and fills the following slots with the next seat
    * indexes, wrapping around. With four seats and the local player at index 2, the order is 2, 3,
    * 0, 1. If the local player has no seat, slot 0 keeps its previous value.
    */
   protected final void rotateSeats() {
      int occupied = 0;

      for(int index = 0; index < this.seats.size(); ++index) {
         ListItem seat;
         if((seat = (ListItem)this.seats.elementAt(index)).id != -1) {
            ++occupied;
         }

         if(seat.id == AppController.selectedItem.id) {
            this.seatOrder[0] = index;
         }
      }

      // the remaining slots take the following seats, wrapping around
      int next = this.seatOrder[0] + 1;

      for(int slot = 1; slot < this.seatOrder.length; ++slot) {
         if(next >= this.seats.size()) {
            next = 0;
         }

         this.seatOrder[slot] = next++;
      }

      // with two players the other occupied seat is moved to slot 2
      if(occupied == 2) {
         int swap;
         if(((ListItem)this.seats.elementAt(this.seatOrder[1])).id != -1) {
            swap = this.seatOrder[2];
            this.seatOrder[2] = this.seatOrder[1];
            this.seatOrder[1] = swap;
         } else if(((ListItem)this.seats.elementAt(this.seatOrder[3])).id != -1) {
            swap = this.seatOrder[2];
            this.seatOrder[2] = this.seatOrder[3];
            this.seatOrder[3] = swap;
         }
      }
   }

   /**
    * Returns the last seat, in vector order, whose id matches, or null if none matches. Searching
    * for -1 returns an empty seat.
    */
   public final ListItem findSeat(int playerId) {
      for(int index = this.seats.size(); --index >= 0; ) {
         ListItem seat;
         if((seat = (ListItem)this.seats.elementAt(index)) != null && seat.id == playerId) {
            return seat;
         }
      }

      return null;
   }

   /**
    * Targets are Integer player ids. Each occupied target seat gets a sprite showing the image,
    * travelling from the seat of fromId to its own seat; the start point is computed once for all
    * targets. Targets that are unknown or empty are skipped.
    */
   public final void setSeatImages(int fromId, Vector targets, int imageIndex) {
      Image image = Resources.getImage(imageIndex);
      int[] from = this.seatPosition(fromId);

      for(int index = targets.size(); --index >= 0; ) {
         ListItem seat;
         if((seat = this.findSeat(((Integer)targets.elementAt(index)).intValue())) != null && seat.id != -1) {
            seat.imageIndex = imageIndex;
            seat.panel = new TextPanel(new Icon(image, 1));
            seat.panel.offsetX = 0;
            seat.panel.offsetY = 0;
            seat.panel.fromX = from[0];
            seat.panel.fromY = from[1];
            int[] to = this.seatPosition(seat.id);
            seat.panel.toX = to[0];
            seat.panel.toY = to[1];
            seat.panel.iconWidth = image.getWidth();
            seat.panel.iconHeight = image.getHeight();
         }
      }

   }

   /**
    * Moves each occupied seat's sprite one animation step.
    */
   public final void updateSprites() {
      for(int index = this.seats.size(); --index >= 0; ) {
         if(((ListItem)this.seats.elementAt(index)).id != -1 && ((ListItem)this.seats.elementAt(index)).panel != null) {
            ((ListItem)this.seats.elementAt(index)).panel.advance();
         }
      }

   }

   /**
    * Updates each occupied seat's sprite. It also swaps the placeholder image for the real one
    * once Resources returns an image wider than 1 px, copying that image's size into the sprite.
    */
   public final void refreshSprites() {
      Image image;

      for(int index = this.seats.size(); --index >= 0; ) {
         if(((ListItem)this.seats.elementAt(index)).id != -1 && ((ListItem)this.seats.elementAt(index)).panel != null) {
            ((ListItem)this.seats.elementAt(index)).panel.update();
            // swap the placeholder for the real image once it has loaded
            if(((ListItem)this.seats.elementAt(index)).panel.icon.getImage() == Resources.emptyIcon && (image = Resources.getImage(((ListItem)this.seats.elementAt(index)).imageIndex)).getWidth() > 1) {
               ((ListItem)this.seats.elementAt(index)).panel.icon = new Icon(image, 1);
               ((ListItem)this.seats.elementAt(index)).panel.iconWidth = image.getWidth();
               ((ListItem)this.seats.elementAt(index)).panel.iconHeight = image.getHeight();
            }
         }
      }

   }

   /**
    * Returns the {x, y} screen point of a player's seat. It is used as the start and end point of
    * seat sprites.
    */
   public abstract int[] seatPosition(int playerId);

   /**
    * Sets both the start and end point of every sprite to its seat's current position, so the
    * sprites stop travelling and sit on their seats.
    */
   protected void resetSpritePositions() {
      for(int index = this.seats.size(); --index >= 0; ) {
         ListItem seat;
         if((seat = (ListItem)this.seats.elementAt(index)).id != -1 && seat.panel != null) {
            int[] position = this.seatPosition(seat.id);
            seat.panel.fromX = position[0];
            seat.panel.fromY = position[1];
            seat.panel.toX = position[0];
            seat.panel.toY = position[1];
         }
      }

   }

   /**
    * Shows the text by the local player's seat at once, then sends it to the table.
    */
   public void onInputSubmitted(String text) {
      this.showSeatMessage(AppController.selectedItem.id, text);
      Actions.sendTableChat(this.roomType, this.roomIndex, text);
   }

   public abstract void showSeatMessage(int playerId, String text);

   /**
    * Adds delta to the first matching occupied seat, and also to the local player's own item when
    * the seat is theirs. A bubble shows the signed change, such as "+5" or "-3"; a delta of 0
    * shows "+0" only in listMode 16.
    */
   public void updateSeatScore(int playerId, int delta, String text) {
      for(int index = this.seats.size(); --index >= 0; ) {
         ListItem seat;
         if((seat = (ListItem)this.seats.elementAt(index)) != null && seat.id != -1 && seat.id == playerId) {
            seat.addScore(delta);
            if(AppController.selectedItem.id == playerId) {
               AppController.selectedItem.addScore(delta);
            }

            if(delta != 0 || AppController.listMode == 16) {
               this.showBubble(seat.id, delta >= 0?"+" + delta:"" + delta, Resources.getNormalFont());
            }

            // An empty text shows nothing by the seat.
            if(!"".equals(text)) {
               this.showSeatMessage(seat.id, text);
            }
            break;
         }
      }

   }

   public abstract void setSeatEntry(int index, ListItem seat);

   public abstract void setSeatValue(int playerId, int hostId);

   public abstract void setSeatFlag(int playerId, boolean ready);

   /**
    * Removes all existing popups before showing this one, so it is the only popup; it is modal and
    * can be dismissed. The device then vibrates.
    */
   public static void showMessage(String title, String text) {
      Popup popup;
      (popup = new Popup()).modal = true;
      popup.dismissible = true;
      Popup.popups.removeAllElements();
      popup.setText(title + "\n" + text);
      popup.show(60, 4);
      AppController.vibrate();
   }

   /**
    * Chooses a bubble slot, a position and a drift direction, then adds the bubble as a ticker
    * effect. In listModes 1, 5, 8, 9 and 20, any other player uses slot 2. In other modes the slot
    * is the player's position in seatOrder, and a player not found there gets slot 4. The local
    * player always starts from slot 0.
    */
   public void showBubble(int playerId, String text, BitmapFont font) {
      int slot = 0;
      switch(AppController.listMode) {
      case 1:
      case 5:
      case 8:
      case 9:
      case 20:
         if(playerId != AppController.selectedItem.id) {
            slot = 2;
         }
         break;
      default:
         if(playerId != AppController.selectedItem.id) {
            for(slot = 0; slot < this.seatOrder.length && ((ListItem)this.seats.elementAt(this.seatOrder[slot])).id != playerId; ++slot) {
               ;
            }
         }
      }

      // Modes 4 and 6 use their own position tables, reached by offsets of 10 and 20. For example,
      // in mode 6 a player in seatOrder slot 2 becomes 22, which places the bubble at x 30, y 20,
      // drifting in direction 1.
      if(AppController.listMode == 4) {
         slot += 10;
      }

      if(AppController.listMode == 6) {
         slot += 20;
      }

      int y;
      int x;
      int direction;
      switch(slot) {
      case 0:
      case 10:
      case 20:
         // The vertical start steps by 5 px over animFrame % 4 (0, 5, 10 or 15), so bubbles that
         // appear on different frames do not stack exactly on top of each other.
         y = AppSession.height - 100 + 5 * (AppSession.animFrame % 4);
         int textWidth = Resources.fontMedium.getStringWidth(text);
         if(AppController.listMode == 3 || AppController.listMode == 12 || AppController.listMode == 4) {
            // In modes 3, 12 and 4, the x position is fixed: 40 for text up to 40 px wide and 50
            // for wider text. Other modes spread it from centerX - 30 to centerX + 20.
            x = textWidth <= 40?40:50;
         } else {
            x = AppSession.centerX - 30 + 10 * (AppSession.animFrame % 6);
         }

         direction = -1;
         break;
      case 1:
      case 14:
      case 24:
         direction = -1;
         y = AppController.listMode != 3 && AppController.listMode != 12 && AppController.listMode != 4?AppSession.bottomY - 50 + 5 * (AppSession.animFrame % 4):AppSession.height - 100;
         x = AppSession.width - 30;
         break;
      case 2:
      case 13:
         direction = 1;
         y = 20 + 5 * (AppSession.animFrame % 4);
         x = AppController.listMode != 3 && AppController.listMode != 12 && AppController.listMode != 4?AppSession.centerX:AppSession.width - 30;
         break;
      case 3:
      case 11:
      case 21:
         direction = AppController.listMode != 3 && AppController.listMode != 12 && AppController.listMode != 4?-1:1;
         y = AppController.listMode != 3 && AppController.listMode != 12 && AppController.listMode != 4?AppSession.bottomY - 50 + 5 * (AppSession.animFrame % 4):20;
         x = 30;
         break;
      case 4:
      case 15:
         direction = -1;
         y = AppController.listMode != 3 && AppController.listMode != 12 && AppController.listMode != 4?AppSession.bottomY - 50 + 5 * (AppSession.animFrame % 4):AppSession.height - 100;
         x = AppSession.centerX;
         break;
      case 5:
      case 12:
         direction = 1;
         y = 20 + 5 * (AppSession.animFrame % 4);
         x = AppSession.centerX;
         break;
      case 22:
         direction = 1;
         y = 20;
         x = 30;
         break;
      case 23:
         direction = 1;
         y = 20 + 5 * (AppSession.animFrame % 4);
         x = AppSession.width - 30;
         break;
      default:
         direction = 0;
         y = AppSession.bottomY - 60;
         x = AppSession.centerX;
      }

      BitmapFont bubbleFont = font;
      // With no font given, text starting with "-" uses the negative font and all other text uses
      // the normal font.
      if(font == null) {
         if(text.startsWith("-")) {
            bubbleFont = Resources.getNegativeFont();
         } else {
            bubbleFont = Resources.getNormalFont();
         }
      }

      Effect effect = new Effect(x, y, text, direction, bubbleFont);
      this.addTicker(effect);
   }

   /**
    * Resets the soft keys and then fills them by role. For the host, the start button goes in the
    * middle only when every other occupied seat is ready. Empty seats also matter: in listModes 1,
    * 5, 8, 9 and 20 any empty seat blocks the start, while other modes allow fewer empty seats
    * than maxEmpty.
    */
   protected final void updateRoleCommands() {
      this.leftCommand = this.defaultCommand;
      this.rightCommand = null;
      ListItem seat;
      if(this.turnId == AppController.selectedItem.id) {
         this.startCommand.label = Messages.get(343);
         boolean allReady = true;
         int emptySeats = 0;

         for(int index = 0; index < this.seats.size(); ++index) {
            if((seat = (ListItem)this.seats.elementAt(index)).id == -1) {
               if(AppController.listMode != 1 && AppController.listMode != 8 && AppController.listMode != 9 && AppController.listMode != 20 && AppController.listMode != 5) {
                  ++emptySeats;
               } else {
                  allReady = false;
                  break;
               }
            } else if(seat.id != AppController.selectedItem.id && !seat.ready) {
               allReady = false;
               break;
            }
         }

         byte maxEmpty;
         if(AppController.listMode == 17) {
            maxEmpty = 6;
         } else if(AppController.listMode == 18) {
            maxEmpty = 5;
         } else {
            maxEmpty = 3;
         }

         // For example, in a default mode with four seats, the host, one ready player and two
         // empty seats give emptySeats = 2, and 2 < 3, so start is offered. With all three other
         // seats empty, 3 < 3 fails and start is hidden.
         if(allReady && emptySeats < maxEmpty) {
            this.middleCommand = this.startCommand;
         } else {
            this.middleCommand = null;
         }
      } else {
         // A guest who is ready sees the cancel label; one who is not ready sees the ready label
         // and gets the list button on the right soft key. A guest who has no seat leaves
         // middleCommand as it was.
         for(int index = 0; index < this.seats.size(); ++index) {
            if((seat = (ListItem)this.seats.elementAt(index)).id == AppController.selectedItem.id) {
               if(seat.ready) {
                  this.cancelCommand.label = Messages.get(218);
               } else {
                  this.rightCommand = this.listCommand;
                  this.cancelCommand.label = Messages.get(271);
               }

               this.middleCommand = this.cancelCommand;
               return;
            }
         }

      }
   }

   /**
    * Ends the countdown by closing the current popup.
    */
   public final void stopCountdown() {
      this.closePopup();
   }
}
