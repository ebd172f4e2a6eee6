/*
 * Routes server events and user choices to the client's screens and dialogs, sitting between the
 * network layer in Actions and the UI in AppController, Dialog and the top screen of AppSession.
 * Most static methods check the title of the top screen to decide whether to update an open screen
 * in place or present a new one. An instance also handles the buttons it creates. Each dialog
 * method keeps its Button in a field, and onCommand finds the pressed button by comparing
 * references. switchScreen sets AppController.listMode, which createPlayerItem and startGame later
 * read to choose list-item and table classes. The static flags loginPending and gameStarted, and
 * sessionHandler, are state shared across calls.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;

public final class GameActions implements CommandHandler {

    /**
     * Text stored by a successful handleLoginResult for showPendingMessage; set back to null when
     * the SMS or close button is pressed.
     */
    private static String pendingMessage;

    public GameActions() {}

    /**
     * Packet handler for the current game mode, replaced on each non-zero switchScreen; it stays
     * null for modes that have no case there.
     */
    public static ModeHandler sessionHandler;

    /**
     * Set by showConfirm; onCommand matches it by reference and resets the session.
     */
    private Button backCommand;
    /**
     * Set by connectToServer; pressing it makes onCommand start a login.
     */
    private Button confirmCommand;
    /**
     * Set by showRegister; pressing it registers with the stored nick and password.
     */
    private static Button cancelCommand;
    /**
     * Set by handleLoginResult; pressing it sends the registration SMS.
     */
    private static Button smsCommand;
    /**
     * Shared by handleLoginResult and showRegister, so the later call replaces the button the
     * earlier one made.
     */
    private static Button closeCommand;
    /**
     * Stored by handleLoginResult and used to build the SMS text when smsCommand is pressed.
     */
    private String senderName;
    private String smsNumber;
    /**
     * Set by openSmsLink together with url; pressing it opens url through platformRequest.
     */
    private Button linkCommand;
    private String url;

    /**
     * While true, showReconnectDialog shows nothing.
     */
    public static boolean loginPending = false;
    /**
     * Set by startGame and by switchScreen for pending actions 1, 2, 3 and 5; while true,
     * showReconnectDialog is suppressed.
     */
    public static boolean gameStarted = false;

    public static void showNotice() {
        Dialog.showNotice(Messages.text(54), true);
    }

    static void showLobby(Vector items) {
        AppController.showOtherGames(items);
    }

    /**
     * The items are applied only when a screen titled "PROFILE" is on top; otherwise they are
     * dropped.
     */
    static void updateProfile(Vector items) {
        if ("PROFILE".equals(((BaseScreen) AppSession.topScreen()).title)) {
            ((ProfileForm) AppSession.topScreen()).setItems(items);
        }
    }

    static void setClassList(Vector table) {
        // The table is stored globally even when no profile form is open, so it is kept for later;
        // only the display refresh depends on the top screen.
        StringTable.table = table;
        if (AppSession.topScreen() instanceof ProfileForm) {
            ((ProfileForm) AppSession.topScreen()).showClassList();
        }
    }

    /**
     * A stored pendingHandler takes priority: it is called with null and then cleared, so it runs
     * once; only when none is stored is the top screen's active dialog dismissed.
     */
    static void goBack() {
        Actions.signal(1702);
        if (Actions.pendingHandler != null) {
            Actions.pendingHandler.onCommand(null);
            Actions.pendingHandler = null;
        } else {
            ((BaseScreen) AppSession.topScreen()).dismissActiveDialog();
        }
    }

    /**
     * The id is saved under its own key so restoreBackgrounds can later check for it, while the
     * bytes go under the slot key; e.g. backgroundId 7, slot 2 stores "bgid7" = 7 and "bg2" =
     * data.
     */
    public static void saveBackground(int backgroundId, int slot, byte[] data) {
        Message.saveInt("bgid" + backgroundId, backgroundId);
        Message.saveBytes("bg" + slot, data);
    }

    public static void saveLogo(byte[] data) {
        Message.saveBytes("logo", data);
    }

    static void applyImage(int id, byte[] data) {
        Resources.setImage(id, data);
    }

    public static void showRoomListPage(Vector items, int offset, int total, byte kind) {
        AppController.showItemList(items, total);
    }

    /**
     * Dialogs are cleared first, then one of three paths runs: a waiting ItemSelectScreen gets the
     * items; an open item list screen shows the page in place; otherwise a new ItemListScreen of
     * type 3 is presented and filled.
     */
    public static void showItems(int page, Vector items) {
        ((BaseScreen) AppSession.topScreen()).clearDialogs();
        // The waiting selector takes precedence over any list screen; items is assigned before
        // show is called so the selector reads the new list.
        if (ItemSelectScreen.waiting != null) {
            ItemSelectScreen.items = items;
            ItemSelectScreen.show(ItemSelectScreen.waiting);
        } else if ("ITEMLISTSCREEN".equals(((BaseScreen) AppSession.topScreen()).title)) {
            ((ItemListScreen) AppSession.topScreen()).showPage(page, items);
        } else {
            (new ItemListScreen(3)).present(1, true);
            ((ItemListScreen) AppSession.topScreen()).showPage(page, items);
        }
    }

    /**
     * Same as showItems without the selector branch, and a new screen is created with type 0
     * instead of 3.
     */
    public static void showItemsAlt(int page, Vector items) {
        ((BaseScreen) AppSession.topScreen()).clearDialogs();
        if ("ITEMLISTSCREEN".equals(((BaseScreen) AppSession.topScreen()).title)) {
            ((ItemListScreen) AppSession.topScreen()).showPage(page, items);
        } else {
            (new ItemListScreen(0)).present(1, true);
            ((ItemListScreen) AppSession.topScreen()).showPage(page, items);
        }
    }

    /**
     * Sets the player's rank to the given avatar id, charges its price and floats the change at
     * the bottom centre just above the bar.
     */
    public static void showScoreDialog(int avatarId) {
        Dialog.showMessage(Messages.text(27), true);
        AppController.selectedItem.rank = avatarId;
        // The price is negated so addMoney deducts it; a price of 500 gives change -500, which is
        // also the floating text "-500".
        int change = -ItemListScreen.priceOf(avatarId);
        AppController.selectedItem.addMoney(change);
        Effect effect = new Effect(AppSession.centerX, AppSession.screenHeight - Layout.barHeight, "" + change, 70);
        BaseScreen.addTicker(effect);
    }

    public static void showErrorMessage(String text) {
        AppController.showSmsConfirm(text);
    }

    public static void updateOnlineUsers(Vector users) {
        AppController.buildMenu(users);
    }

    /**
     * An empty list resets store 1 and selects background 0. Otherwise only ids whose saved "bgid"
     * entry is missing or different are requested; e.g. ids [3, 5] with "bgid3" = 3 stored
     * requests only 5.
     */
    public static void restoreBackgrounds(Vector ids) {
        if (ids.isEmpty()) {
            Message.reset(1);
            Resources.selectBackground(0);
            return;
        }
        for (int i = 0; i < ids.size(); i++) {
            Integer id = (Integer) ids.elementAt(i);
            Integer saved = Message.loadInt("bgid" + id);
            // Chỉ tải lại hình nền khi bản lưu không khớp
            if (saved == null || saved.intValue() != id.intValue()) {
                Actions.requestBackground(id);
            }
        }
    }

    /**
     * Does nothing without an open connection; otherwise it tears the session down and offers a
     * button that logs in again through onCommand.
     */
    public final void connectToServer() {
        if (Actions.connection != null) {
            Actions.stop();
            AppController.resetSession();
            // the session's screens are gone with it (they paint selectedItem): back to the start
            AppController.openMainScreen();
            // Kept in a field so onCommand can recognise this exact button.
            this.confirmCommand = new Button(Messages.text(400), this);
            Dialog.showConfirmation(Messages.text(195), this.confirmCommand, null, Button.empty, true);
        }
    }

    /**
     * The list-item class follows listMode, with several modes sharing a class: 2, 11 and 17 use
     * CardPlayerItem; 3, 12 and 16 BoardPlayerItem; 4 and 6 PlayerEntry; 18 RankedPlayerItem; any
     * other mode a plain ListItem.
     */
    public static ListItem createPlayerItem() {
        ListItem item;
        switch (AppController.listMode) {
            case 2:
            case 11:
            case 17:
                item = new CardPlayerItem();
                break;
            case 3:
            case 12:
            case 16:
                item = new BoardPlayerItem();
                break;
            case 4:
            case 6:
                item = new PlayerEntry();
                break;
            case 18:
                item = new RankedPlayerItem();
                break;
            default:
                item = new ListItem();
                break;
        }
        return item;
    }

    /**
     * Mode 0 is ignored completely. Any other mode sets listMode and picks a packet handler, then,
     * unless silent, runs AppController.pendingAction: 0 shows waiting and connects, 1 rejoins, 2
     * and 5 transfer using the stored transfer fields, 3 only marks the game started, and other
     * values do nothing.
     */
    public final void switchScreen(byte mode, boolean silent) {
        if (mode != 0) {
            ListItem player = AppController.selectedItem;
            AppController.listMode = mode;
            AppController.selectedItem = player;
            // Cleared first so a mode with no case, such as 7 or 10, leaves it null rather than
            // keeping the previous mode's handler.
            sessionHandler = null;
            // Chọn bộ xử lý gói tin theo chế độ chơi
            switch (mode) {
            case 1:
                sessionHandler = new Mode1Handler();
                break;
            case 2:
                sessionHandler = new PacketDispatcher();
                break;
            case 3:
            case 12:
                sessionHandler = new Mode3Handler();
                break;
            case 4:
                sessionHandler = new Mode4Handler();
                break;
            case 5:
            case 20:
                sessionHandler = new Mode5Handler();
                break;
            case 6:
                sessionHandler = new GameStateHandler();
                break;
            case 8:
                sessionHandler = new Mode8Handler();
                break;
            case 9:
                sessionHandler = new PacketHandler();
                break;
            case 11:
            case 17:
                sessionHandler = new Mode11Handler();
                break;
            case 13:
                sessionHandler = new Mode13Handler();
                break;
            case 16:
                sessionHandler = new TurnPacketHandler();
                break;
            case 18:
                sessionHandler = new Mode18Handler();
                break;
            default:
                break;
            }

            // silent skips only the pending action; listMode and the handler have already been
            // switched.
            if (!silent) {
                switch (AppController.pendingAction) {
                case 0:
                    Dialog.showWaiting(Messages.text(145), true);
                    Actions.connect();
                    break;
                case 1:
                    gameStarted = true;
                    Actions.rejoin();
                    break;
                case 2:
                case 5:
                    gameStarted = true;
                    Actions.transfer(AppController.transferType, AppController.transferChannel, AppController.transferNote);
                    break;
                case 3:
                    gameStarted = true;
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * The sender name and number are stored in every case. On failure the reason is shown with a
     * fixed suffix. On success the message is held in pendingMessage and new SMS and close buttons
     * are created; from the server list screen a choice with the SMS button comes first, and
     * anywhere else the pending message is shown at once.
     */
    public final void handleLoginResult(String reason, boolean success, String senderName, String smsNumber, String message) {
        this.senderName = senderName;
        this.smsNumber = smsNumber;
        if (!success) {
            Dialog.showMessage(reason + " " + Messages.text(137), true);
        } else {
            pendingMessage = message;
            smsCommand = new Button(Messages.text(4), this);
            closeCommand = new Button(Messages.text(31), this);
            if ("SERVER_LIST".equals(((BaseScreen) AppSession.topScreen()).title)) {
                Dialog.showChoice(Messages.text(5), smsCommand, null, Button.empty, true);
            } else {
                showPendingMessage();
            }
        }
    }

    /**
     * Money is set to the given absolute value, not added to.
     */
    public static void notifyResult(long money, String text) {
        AppController.selectedItem.setMoney(money);
        Dialog.showMessage(text, false);
    }

    /**
     * Status 0 shows one message and may refresh the list, 2 shows its own message, and any other
     * value shows a third.
     */
    public static void handleStatus(byte status) {
        if (status == 0) {
            Dialog.showMessage(Messages.text(8), true);
            // The && order evaluates the title check first, so the ConversationScreen cast runs
            // only when the top screen is "LISTSCREEN".
            if ("LISTSCREEN".equals(((BaseScreen) AppSession.topScreen()).title) && ((ConversationScreen) AppSession.topScreen()).mode == 2) {
                Actions.refreshList();
            }
        } else if (status == 2) {
            Dialog.showMessage(Messages.text(362), true);
        } else {
            Dialog.showMessage(Messages.text(126), true);
        }
    }

    /**
     * Uses the first player whose name equals either the last conversation input or the last inbox
     * room name, sends that player a friend request and returns. An empty list, or no match, falls
     * through to the closing message.
     */
    public static void addFoundFriend(Vector players) {
        if (players.size() > 0) {
            for (int i = 0; i < players.size(); ++i) {
                ListItem player = (ListItem) players.elementAt(i);
                if (player.getName().equals(ConversationScreen.lastInput) || player.getName().equals(Inbox.lastRoomName)) {
                    Dialog.showWaiting(Messages.text(10) + player.getName(), false);
                    Actions.addFriend(player.id, player.getName());
                    return;
                }
            }
        }

        Dialog.showMessage(Messages.text(222), false);
    }

    /**
     * Code 0 shows one message and refreshes the list; any other code shows another message
     * without refreshing.
     */
    public static void handleFailure(byte code) {
        if (code == 0) {
            Dialog.showMessage(Messages.text(71), false);
            Actions.refreshList();
        } else {
            Dialog.showMessage(Messages.text(74), false);
        }
    }

    public final void showRegister(String text) {
        // Stored in static fields so onCommand can match them; the first option is the shared
        // AppController.termsCommand.
        cancelCommand = new Button(Messages.text(4), this);
        closeCommand = new Button(Messages.text(31), this);
        Dialog.showChoice(text, AppController.termsCommand, cancelCommand, closeCommand, true);
    }

    /**
     * An open conversation screen gets the first chance through tryAppend. If it declines, or no
     * such screen is on top, the message is put at the head of privateMessages so the newest comes
     * first. Unless the "MESSAGE" screen is showing, a loading notice naming the sender is shown
     * and the load counter goes up by one.
     */
    public final void queueMessage(ChatMessage message, int index) {
        boolean handled = false;
        if (AppSession.topScreen() instanceof ConversationScreen) {
            ConversationScreen screen = (ConversationScreen) AppSession.topScreen();
            handled = screen.tryAppend(message.id, message.sender, message.text);
        }

        if (!handled) {
            Inbox.privateMessages.insertElementAt(message, 0);
            if (!"MESSAGE".equals(((BaseScreen) AppSession.topScreen()).title)) {
                showLoading(Messages.text(156) + message.sender);
                AppController.incrementLoad(1);
            }
        }
    }

    public final void queueMessageByType(ChatMessage message) {
        boolean handled = false;
        // Kind 10 is never appended to an open conversation, even when one is on top.
        if (AppSession.topScreen() instanceof ConversationScreen && message.kind != 10) {
            ConversationScreen screen = (ConversationScreen) AppSession.topScreen();
            handled = screen.tryAppend(message.id, message.sender, message.text);
        }

        if (!handled) {
            // Unhandled messages are filed by kind: 0 system, 2 private, 3 and 10 friend requests,
            // 4 invitations. Kind 1 and unknown kinds are not stored, but the notice below still
            // appears. A switch jumps by value, so case 2 after default still matches.
            switch (message.kind) {
            case 0:
                Inbox.systemMessages.insertElementAt(message, 0);
                break;
            case 1:
            default:
                break;
            case 2:
                Inbox.privateMessages.insertElementAt(message, 0);
                break;
            case 3:
            case 10:
                Inbox.friendRequests.insertElementAt(message, 0);
                break;
            case 4:
                Inbox.invitations.insertElementAt(message, 0);
            }

            if (!"MESSAGE".equals(((BaseScreen) AppSession.topScreen()).title)) {
                showLoading(Messages.text(156) + message.sender);
                AppController.incrementLoad(1);
            }
        }
    }

    public static void showProfile(GameInfo info) {
        AppController.showProfile(info);
    }

    public static void clearProfileOptions() {
        if ("PROFILE".equals(((BaseScreen) AppSession.topScreen()).title)) {
            ((ProfileForm) AppSession.topScreen()).pendingContent.removeAll();
        }
    }

    /**
     * Each option becomes a text panel whose button id is the option id plus 1000, e.g. id 3 gives
     * button 1003, handled by the profile form. The content is re-arranged after every add.
     */
    public static void addProfileOption(byte id, String label) {
        if ("PROFILE".equals(((BaseScreen) AppSession.topScreen()).title)) {
            ProfileForm form = (ProfileForm) AppSession.topScreen();
            TextPanel item = new TextPanel(label);
            item.middleButton = new Button(id + 1000, Messages.text(385), form);
            form.pendingContent.add(item, false);
            form.pendingContent.arrange(1);
        }
    }

    public static void showMoneyList(Vector entries, boolean secondLevel) {
        // An empty list shows a message instead of opening the money list.
        if (entries.size() > 0) {
            AppController.showMoneyList(entries, secondLevel);
        } else {
            Dialog.showMessage(Messages.text(349), true);
        }
    }

    public static void showLoading(String text) {
        ((BaseScreen) AppSession.topScreen()).showLoading(text);
    }

    public static void showHelp() {
        Dialog.showMessage(Messages.text(40), true);
    }

    public static void showMessage(String text) {
        Dialog.showMessage(text, true);
    }

    public static void showAlert(String text) {
        // The connection is closed before the notice is shown.
        Actions.connection.close();
        Dialog.showNotice(text, true);
    }

    public static void clearCache() {
        Message.reset(0);
    }

    /**
     * Restores the display name from the stored nick, drops session-only messages, empties
     * invitations and friend requests, saves or removes the credentials according to
     * rememberLogin, then resets the load counter, opens the start screen and sends the logout
     * command and signals.
     */
    public static void logout() {
        AppController.selectedItem.setName(UserSession.nick);

        for (int i = 0; i < Inbox.privateMessages.size(); ++i) {
            ChatMessage message = (ChatMessage) Inbox.privateMessages.elementAt(i);
            if (message.sessionOnly) {
                Inbox.privateMessages.removeElementAt(i);
                // Stepping back after a removal rechecks the element that moved into index i; with
                // [A, B] both session-only, A goes at 0, B shifts to 0, i becomes -1 then 0, and B
                // is removed too.
                i--;
            }
        }

        for (int i = 0; i < Inbox.systemMessages.size(); ++i) {
            ChatMessage message = (ChatMessage) Inbox.systemMessages.elementAt(i);
            if (message.sessionOnly) {
                Inbox.systemMessages.removeElementAt(i);
                i--;
            }
        }

        Inbox.invitations.removeAllElements();
        Inbox.friendRequests.removeAllElements();

        // Storage errors are ignored so the rest of the logout still runs.
        try {
            if (AppController.rememberLogin) {
                Message.saveString("nick", UserSession.nick);
                Message.saveString("pass", UserSession.password);
            } else {
                Message.remove("nick");
                Message.remove("pass");
            }
        } catch (Exception e) {
        }

        AppController.resetLoad();
        AppController.openStart();
        Actions.sendCommand(7);
        Actions.signal(3);
        Actions.signal(1703);
    }

    public final void openSmsLink(String text, String url) {
        this.linkCommand = new Button(Messages.text(87), this);
        this.url = url;
        Dialog.showChoice(text, this.linkCommand, null, Button.empty, true);
    }

    public static void showGames(Vector games) {
        AppController.showUserList(games, 0, 2);
    }

    public final void showUserListAll(int count, Vector users) {
        // Menu -10 makes showUserList build the titled screen of type 1 instead of a menu-labelled
        // type 0 screen.
        this.showUserList((byte) -10, count, users, false);
    }

    /**
     * A UserListScreen is created only when none is on top; in both cases the top screen is then
     * filled.
     */
    public static void showUserList(byte menu, int count, Vector users, boolean allowEdit) {
        ((BaseScreen) AppSession.topScreen()).clearDialogs();
        if (!"USER_LIST_SCREEN".equals(((BaseScreen) AppSession.topScreen()).title)) {
            if (menu == -10) {
                (new UserListScreen(1, Messages.text(287))).present(-1, true);
            } else {
                (new UserListScreen(0, Messages.text(347) + " " + AppController.getMenuLabel(menu).toLowerCase())).present(-1, true);
            }
        }

        ((UserListScreen) AppSession.topScreen()).show(menu, count, users, allowEdit);
    }

    /**
     * An open user list screen is reused and switched to type 2; otherwise a new type 2 screen is
     * presented.
     */
    public static void showUserListCached(Vector users) {
        if ("USER_LIST_SCREEN".equals(((BaseScreen) AppSession.topScreen()).title)) {
            ((UserListScreen) AppSession.topScreen()).screenType = 2;
            ((UserListScreen) AppSession.topScreen()).show((byte) 0, 0, users, false);
        } else {
            (new UserListScreen(2, Messages.text(190))).present(-1, true);
            ((UserListScreen) AppSession.topScreen()).show((byte) 0, 0, users, false);
        }
    }

    final void showConfirm(String text) {
        this.backCommand = new Button(Messages.text(400), this);
        Dialog.showOptions(text, this.backCommand, null, Button.empty);
    }

    /**
     * Suppressed while a login is pending, a game has started or the "LOGIN" screen is on top.
     * Otherwise it shows a panel whose connect action carries the server parameters and whose
     * reconnect action carries the delay.
     */
    final void showReconnectDialog(byte type, byte protocol, byte language, String host, String text, byte retries, int delay) {
        if (!loginPending && !gameStarted && !"LOGIN".equals(((BaseScreen) AppSession.topScreen()).title)) {
            ConnectAction connectAction = new ConnectAction(this, type, protocol, language, host, retries);
            ReconnectAction reconnectAction = new ReconnectAction(this, delay);
            Button connectButton = new Button(Messages.text(241), connectAction);
            Button reconnectButton = new Button(Messages.text(212), reconnectAction);
            new MessagePanel(text, connectButton, null, reconnectButton, 3).display(false);
        }
    }

    public final void sendSms(byte type, String template, String number) {
        switch (type) {
            case 1:
                if (UserSession.smsSuffix != null && UserSession.smsSuffix.length() != 0) {
                    Dialog.showWaiting(Messages.text(308), true);
                    int queryStart = template.indexOf("?");
                    Actions.sendSms(template.substring(0, queryStart) + UserSession.smsSuffix, "sms://" + number, new SmsSentHandler(this), new SmsFailedHandler(this));
                    return;
                }

                // A null or empty suffix shows a message instead of sending.
                Dialog.showMessage(Messages.text(146), true);
                return;
            default:
                return;
        }
    }

    /**
     * Reads an int length and then that many single bytes; a negative length throws before any
     * byte is read, and zero loads nothing. For example, length 3 reads three bytes and passes a
     * 3-byte array to Resources.loadImage.
     */
    public static void readImage(int id, Message packet) throws IOException {
        int length = packet.reader().readInt();
        if (length < 0) {
            throw new IOException("Invalid image length");
        }
        if (length != 0) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();

            for (int i = 0; i < length; ++i) {
                buffer.write(packet.reader().readByte());
            }

            Resources.loadImage(id, buffer.toByteArray());
        }
    }

    public static void showPendingMessage() {
        // Uses the static buttons from the last handleLoginResult together with the shared terms
        // command.
        Dialog.showChoice(pendingMessage, AppController.termsCommand, smsCommand, closeCommand, true);
    }

    public static void showInventory(Vector items) {
        // An empty list shows a message; otherwise an open item list screen is reused, or a new
        // type 2 screen is presented, before the items are set.
        if (items.size() <= 0) {
            Dialog.showMessage(Messages.text(213), true);
            return;
        }
        ItemListScreen screen;
        if ("ITEMLISTSCREEN".equals(((BaseScreen) AppSession.topScreen()).title)) {
            screen = (ItemListScreen) AppSession.topScreen();
        } else {
            screen = new ItemListScreen(2);
            screen.present(1, true);
        }
        screen.setItems(items);
    }

    /**
     * Dialogs are always cleared, but an item is removed only when the item list screen is on top.
     */
    public static void removeListItem(int index) {
        ((BaseScreen) AppSession.topScreen()).clearDialogs();
        if ("ITEMLISTSCREEN".equals(((BaseScreen) AppSession.topScreen()).title)) {
            ((ItemListScreen) AppSession.topScreen()).removeItem(index);
        }
    }

    public static void saveSecurityQuestion(String question, String link) {
        // Both values are stored only when neither is empty; otherwise the previously saved pair
        // stays.
        if (!question.equals("") && !link.equals("")) {
            Message.saveString("question", question);
            Message.saveString("link", link);
        }
    }

    /**
     * Two paths. For kind 1 in modes 1, 5, 8, 9 and 20, each id is matched to a seat and to its
     * entry in MatchScreen.results. Otherwise each seat's points are simply overwritten by the
     * matching value.
     */
    public static void updatePositions(int[] ids, int[] values, byte kind) {
        if ((AppController.listMode != 1 && AppController.listMode != 8 && AppController.listMode != 9 && AppController.listMode != 20 && AppController.listMode != 5) || kind != 1) {
            TableScreen table = (TableScreen) AppController.currentScreen;

            for (int i = 0; i < table.seats.size(); ++i) {
                ListItem seat = (ListItem) table.seats.elementAt(i);
                if (seat != null) {
                    for (int j = 0; j < ids.length; ++j) {
                        if (ids[j] == seat.id) {
                            seat.points = values[j];
                            break;
                        }
                    }
                }
            }
        } else {
            for (int i = 0; i < ids.length; ++i) {
                for (int j = 0; j < ((TableScreen) AppController.currentScreen).seats.size(); ++j) {
                    ListItem seat = (ListItem) ((TableScreen) AppController.currentScreen).seats.elementAt(j);
                    if (seat != null && ids[i] == seat.id) {
                        for (int k = 0; k < MatchScreen.results.size(); ++k) {
                            ScoreEntry entry = (ScoreEntry) MatchScreen.results.elementAt(k);
                            if (entry.playerId == ids[i]) {
                                // The change is computed before the points are overwritten, so the
                                // order matters: a seat at 100 receiving 130 gets pointsChange 30.
                                // Without a matching result entry, the seat keeps its points in
                                // this path.
                                entry.pointsChange = values[i] - seat.points;
                                seat.points = values[i];
                                break;
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Does nothing without a current screen. For each entry, the local player's money and
     * experience are updated. The seat's name and rank are copied into the entry, and the seat's
     * experience and money are updated. The list is then shown if it is not empty.
     */
    public static void applyBoardChanges(Vector changes) {
        if (AppController.currentScreen != null) {
            for (int i = 0; i < changes.size(); ++i) {
                ScoreEntry entry = (ScoreEntry) changes.elementAt(i);
                if (entry.playerId == AppController.selectedItem.id) {
                    AppController.selectedItem.addMoney(entry.moneyDelta);
                    int experience = AppController.selectedItem.getExperience() + entry.experienceDelta;
                    // Experience is clamped at zero: 40 plus a delta of -60 becomes 0, not -20.
                    if (experience < 0) {
                        experience = 0;
                    }

                    AppController.selectedItem.setExperience(experience);
                }

                for (int j = 0; j < ((TableScreen) AppController.currentScreen).seats.size(); ++j) {
                    ListItem seat = (ListItem) ((TableScreen) AppController.currentScreen).seats.elementAt(j);
                    if (seat != null && entry.playerId == seat.id) {
                        entry.fullName = seat.name;
                        entry.avatarId = seat.rank;
                        int seatExperience = seat.getExperience() + entry.experienceDelta;
                        if (seatExperience < 0) {
                            seatExperience = 0;
                        }

                        seat.setExperience(seatExperience);
                        seat.addMoney(entry.moneyDelta);
                    }
                }
            }

            if (changes.size() > 0) {
                AppController.showMessages(changes);
            }
        }
    }

    public static void startBoardGame(int boardId, byte roomType, byte roomIndex, ListItem[] players) {
        // A match screen of type 3 is popped up only when one of these titled screens is on top.
        if ("BOARDLIST".equals(((BaseScreen) AppSession.topScreen()).title) || "TIENLEN".equals(((BaseScreen) AppSession.topScreen()).title)
                || "GAME_XIZACH".equals(((BaseScreen) AppSession.topScreen()).title) || "TETRIS".equals(((BaseScreen) AppSession.topScreen()).title)
                || "PHOM".equals(((BaseScreen) AppSession.topScreen()).title) || "COVUA".equals(((BaseScreen) AppSession.topScreen()).title)
                || "COTUONG".equals(((BaseScreen) AppSession.topScreen()).title) || "CARO".equals(((BaseScreen) AppSession.topScreen()).title)
                || "BAICAO".equals(((BaseScreen) AppSession.topScreen()).title)) {
            MatchScreen screen = new MatchScreen((byte) 3);
            screen.setResults(boardId, roomType, roomIndex, players);
            screen.popUp(true);
        }
    }

    /**
     * Marks the game as started, builds the table screen for listMode, sets up the room, stores
     * the previous top screen for return and sends key event 0 to the new table.
     */
    public static void startGame(byte roomType, byte roomIndex, int ownerId, int betAmount, Vector players, int turnTime) {
        gameStarted = true;
        // Chọn màn hình bàn chơi theo chế độ chơi
        switch (AppController.listMode) {
        case 1:
            AppController.currentScreen = new Mode1Table();
            break;
        case 2:
            AppController.currentScreen = new GameController();
            break;
        case 3:
        case 12:
            AppController.currentScreen = new Mode3Table();
            break;
        case 4:
            AppController.currentScreen = new Mode4Table();
            break;
        case 5:
        case 20:
            AppController.currentScreen = new Mode5Table();
            break;
        case 6:
            AppController.currentScreen = new CardTable();
            break;
        case 8:
            AppController.currentScreen = new Mode8Table();
            break;
        case 9:
            AppController.currentScreen = new BoardScreen();
            break;
        case 11:
        case 17:
            AppController.currentScreen = new Mode11Table();
            break;
        case 13:
            AppController.currentScreen = new Mode13Table();
            break;
        case 16:
            AppController.currentScreen = new GameModel();
            break;
        case 18:
            AppController.currentScreen = new Mode18Table();
            break;
        default:
            break;
        }

        if (AppController.currentScreen != null) {
            ((TableScreen) AppController.currentScreen).setupRoom(roomType, roomIndex, ownerId, betAmount, players, turnTime);
            // Modes other than 4, 5, 6 and 20 always push the current top screen. Those four push
            // it only when the top screen is not "POKER", "POKERHK" or "COTUONG".
            if (4 != AppController.listMode && 6 != AppController.listMode && 5 != AppController.listMode && 20 != AppController.listMode) {
                BaseScreen.screenStack.push(AppSession.topScreen());
            } else if (!((BaseScreen) AppSession.topScreen()).title.equals("POKER") && !((BaseScreen) AppSession.topScreen()).title.equals("POKERHK")
                    && !((BaseScreen) AppSession.topScreen()).title.equals("COTUONG")) {
                BaseScreen.screenStack.push(AppSession.topScreen());
            }

            AppController.currentScreen.onKeyEvent(0);
        }
    }

    /**
     * Action codes: 1 opens SMS input, 2 and 9 call the hotline, 3 and 12 open value through
     * platformRequest, 6 does nothing, 7 sets sessionReady, 10 opens homeUrl, 11 updates the
     * server list and 13 shows the terms. Platform request failures are ignored.
     */
    public static void dispatchAction(byte action, String value) {
        switch (action) {
        case 1:
            AppController.showSmsInput(value, null);
            break;
        case 2:
        case 9:
            ((BaseScreen) AppSession.topScreen()).clearDialogs();
            AppController.callHotline(value);
            break;
        case 3:
        case 12:
            ((BaseScreen) AppSession.topScreen()).clearDialogs();

            try {
                AppSession.instance.midlet.platformRequest(value);
            } catch (ConnectionNotFoundException e) {
            }
            break;
        case 6:
            break;
        case 7:
            // Only the exact string "1" sets sessionReady; null or any other text clears it.
            AppController.sessionReady = value != null && "1".equals(value);
            break;
        case 10:
            ((BaseScreen) AppSession.topScreen()).clearDialogs();

            try {
                AppSession.instance.midlet.platformRequest(AppController.homeUrl);
            } catch (ConnectionNotFoundException e) {
            }
            break;
        case 11:
            // Blank or whitespace-only values are ignored. The parsed list replaces serverList,
            // and the raw string is written to storage only when it differs from the stored copy.
            if (value != null && !"".equals(value.trim())) {
                Actions.serverList = Actions.parseServerList(value);
                if (!value.equals(Message.loadString("server_list"))) {
                    Message.saveString("server_list", value);
                }
            }
            break;
        case 13:
            AppController.showTerms(value);
            break;
        default:
            break;
        }
    }

    /**
     * Acts only when the event's room matches the current table. The seat is cleared. If the
     * removed player is the local one, any input dialog and table popup are closed, and a dialog
     * with a button of id 16 back to the table is shown. Its text depends on whether that player
     * held the turn.
     */
    public static void removeKickedPlayer(byte roomType, byte roomIndex, int playerId) {
        if ((((TableScreen) AppController.currentScreen).roomType == roomType) && (((TableScreen) AppController.currentScreen).roomIndex == roomIndex)) {
            ((TableScreen) AppController.currentScreen).clearSeat(playerId);
            TableScreen table = (TableScreen) AppController.currentScreen;
            if (playerId == AppController.selectedItem.id) {
                if (BaseScreen.activeDialog instanceof InputDialog) {
                    BaseScreen.activeDialog.close();
                }

                if (table.popup != null) {
                    table.closePopup();
                }

                Dialog.showOptions(table.turnId == playerId ? Messages.text(555) : Messages.text(404), null, new Button(16, Messages.text(241), table), null);
            }
        }
    }

    public static void showTableChat(byte roomType, byte roomIndex, String text, int playerId) {
        // Ignored unless the room type and index match the current table.
        if (((TableScreen) AppController.currentScreen).roomType == roomType && ((TableScreen) AppController.currentScreen).roomIndex == roomIndex) {
            ((TableScreen) AppController.currentScreen).showSeatMessage(playerId, text);
        }
    }

    public static void showRoomListScreen(Vector rooms) {
        RoomListScreen screen;
        // A new screen is presented with true. An open one has its dialog dismissed and is
        // presented again with false, and both then receive the rooms.
        if (!"ROOMLIST".equals(((BaseScreen) AppSession.topScreen()).title)) {
            screen = new RoomListScreen();
            screen.present(-1, true);
        } else {
            screen = (RoomListScreen) AppSession.topScreen();
            screen.dismissActiveDialog();
            screen.present(-1, false);
        }

        screen.setRooms(rooms);
    }

    public static void showBoardList(Vector boards) {
        BoardListScreen screen;
        // Unlike showRoomListScreen, an open board list is not presented again; only its dialog is
        // dismissed.
        if (!"BOARDLIST".equals(((BaseScreen) AppSession.topScreen()).title)) {
            screen = new BoardListScreen();
            screen.present(-1, true);
        } else {
            screen = (BoardListScreen) AppSession.topScreen();
            screen.dismissActiveDialog();
        }

        screen.setBoards(boards);
    }

    public static void openMainMenu() {
        Actions.sendHandshake();
        Actions.sendCommand(11);
    }

    /**
     * args is an Object[] whose first element is the pressed Button, compared by reference in
     * order: back resets the session; link opens url; SMS sends the registration SMS; confirm
     * starts a login; cancel registers; close clears the pending message and dismisses the dialog.
     * Any other button does nothing.
     */
    public final void onCommand(Object args) {
        Object[] values = (Object[]) args;
        Button source = (Button) values[0];

        if (source == this.backCommand) {
            AppController.resetSession();
            return;
        }

        if (source == this.linkCommand) {
            try {
                AppSession.instance.midlet.platformRequest(this.url);
            } catch (ConnectionNotFoundException e) {
            }
        } else {
            if (source == smsCommand) {
                pendingMessage = null;
                // The text is the sender name, a space and the "Refcode" application property;
                // "ABC" with Refcode "R1" gives "ABC R1".
                String text = this.senderName + " " + AppSession.instance.midlet.getAppProperty("Refcode");
                Actions.sendSms(text, "sms://" + this.smsNumber, new ShowMessageAction(this), new RegisterSmsFailedHandler(this));
                return;
            }

            if (source == this.confirmCommand) {
                // The login handler is installed before login starts, so a later goBack calls it
                // once and clears it.
                Actions.pendingHandler = UserSession.loginHandler;
                Dialog.showWaiting(Messages.text(55), true);
                Actions.login();
                return;
            }

            if (source == cancelCommand) {
                Actions.register(UserSession.nick, UserSession.password);
                return;
            }

            if (source == closeCommand) {
                pendingMessage = null;
                ((BaseScreen) AppSession.topScreen()).dismissActiveDialog();
            }
        }
    }

    /**
     * Static accessors that let other classes read an instance's stored sender name and SMS
     * number.
     */
    static String getSenderName(GameActions actions) {
        return actions.senderName;
    }

    static String getSmsNumber(GameActions actions) {
        return actions.smsNumber;
    }
}
