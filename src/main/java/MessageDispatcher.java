/*
 * Decodes each inbound Message by its integer type and turns the payload into calls on
 * GameActions, AppController, Dialog and the current screen. A lazily created singleton holds one
 * GameActions object for the instance-method calls, while most cases call static methods. In each
 * case fields are read from msg.getData() in a fixed sequence, and that sequence must match the
 * sender's layout. Many list cases read repeated records until available() reaches zero, and only
 * then hand the whole Vector on. Any exception abandons the rest of the message, and release()
 * always runs afterwards. Types with no case go to GameActions.sessionHandler when one is set.
 */
import java.util.Vector;

/**
 * Routes inbound network packets to the appropriate game actions.
 */
public final class MessageDispatcher implements Lifecycle {
    /**
     * Created once in the constructor and used for every instance-method call in this class
     * (connectToServer, queueMessage, showUserListAll, handleLoginResult, openSmsLink and others),
     * so all of them share one GameActions object.
     */
    private GameActions gameActions;
    /**
     * Set on the first getInstance call and returned unchanged by every later call.
     */
    private static MessageDispatcher instance;

    /**
     * Creates the dispatcher, and with it its GameActions, only when no instance exists yet, then
     * returns the stored one.
     */
    public static MessageDispatcher getInstance() {
        if (instance == null) {
            instance = new MessageDispatcher();
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain a dispatcher.
     */
    private MessageDispatcher() {
        this.gameActions = new GameActions();
    }

    /**
     * Lifecycle callback run once a connection is up; it opens the main menu through a static
     * call.
     */
    public final void onConnected() {
        GameActions.openMainMenu();
    }

    /**
     * A failed connect shows the same notice that a type 220 reply with a non-1 result shows.
     */
    public final void onConnectFailed() {
        GameActions.showNotice();
    }

    /**
     * A lost connection starts a new connect through the held GameActions instance rather than
     * through a static call.
     */
    public final void onConnectionLost() {
        gameActions.connectToServer();
    }

    /**
     * Every read advances through the payload, so adding, removing or reordering a read in a case
     * shifts every later field of that message. Most list cases build their Vector first and call
     * the UI only after the loop. If a record is cut short, the read throws and the catch below
     * drops the message, and no partial list is shown.
     */
    public final void dispatch(Message msg) {
        try {
            // Kept in a local because the shared case for 8, 1900 and 2202 passes it to startGame
            // and tests it again afterwards.
            int packetType = msg.type;
            switch (packetType) {
                case 2: {
                    // Two UTF strings follow in this order, and both go straight to
                    // saveSecurityQuestion.
                    String title = msg.getData().readUTF();
                    String url = msg.getData().readUTF();
                    GameActions.saveSecurityQuestion(title, url);
                    break;
                }
                case 3: {
                    // Replaces the shared AppController.selectedItem with a new ListItem built
                    // from int id, long timestamp, short rank and int value. Later cases match
                    // seat ids against this id or change its value or rank, so they all act on the
                    // object created here.
                    AppController.selectedItem = new ListItem();
                    AppController.selectedItem.id = msg.getData().readInt();
                    AppController.selectedItem.setTimestamp(msg.getData().readLong());
                    AppController.selectedItem.rank = msg.getData().readShort();
                    AppController.selectedItem.setValue(msg.getData().readInt());
                    // Called only after all four fields are filled in, so it sees the new
                    // selectedItem.
                    GameActions.logout();
                    break;
                }
                case 4: {
                    String text = msg.getData().readUTF();
                    GameActions.showMessage(text);
                    break;
                }
                case 5: {
                    // Payload order is int id, sender string, then text. The ChatMessage gets kind
                    // 2 and is queued with a second argument of 0.
                    int id = msg.getData().readInt();
                    String user = msg.getData().readUTF();
                    String text = msg.getData().readUTF();
                    ChatMessage cm = new ChatMessage();
                    cm.id = id;
                    cm.sender = user;
                    cm.text = text;
                    cm.kind = 2;
                    gameActions.queueMessage(cm, 0);
                    break;
                }
                case 6: {
                    // Each record is four single bytes: id, kind, x and y. The label is the
                    // localized prefix from message 290 with the id appended, so id 3 gives that
                    // prefix followed by "3".
                    Vector items = new Vector();
                    while (msg.getData().available() > 0) {
                        Tile item = new Tile();
                        item.id = msg.getData().readByte();
                        item.label = Messages.getMessage(290) + item.id;
                        item.kind = msg.getData().readByte();
                        item.x = msg.getData().readByte();
                        item.y = msg.getData().readByte();
                        items.addElement(item);
                    }
                    GameActions.showRoomListScreen(items);
                    break;
                }
                case 7: {
                    Vector orders = new Vector();
                    byte code = msg.getData().readByte();
                    // Each record after the leading byte is byte index, byte state, boolean, then
                    // int count, which is seven bytes per record.
                    while (msg.getData().available() > 0) {
                        Slot order = new Slot();
                        order.index = msg.getData().readByte();
                        order.state = msg.getData().readByte();
                        order.active = msg.getData().readBoolean();
                        order.count = msg.getData().readInt();
                        orders.addElement(order);
                    }
                    GameActions.showBoardList(orders);
                    break;
                }
                // Three types share one layout. packetType is passed to startGame so it can tell
                // them apart, and only 2202 also triggers Actions.perform(2202).
                case 8:
                case 1900:
                case 2202: {
                    // The header is byte slot, byte count, int value and int rank. Seat records
                    // follow until the payload ends.
                    byte slot = msg.getData().readByte();
                    byte count = msg.getData().readByte();
                    int playerValue = msg.getData().readInt();
                    int rank = msg.getData().readInt();
                    Vector seats = new Vector();
                    while (msg.getData().available() > 0) {
                        // Seat records differ in length. An id of -1 marks an empty seat with no
                        // further fields and gets an empty name. Any other id is followed by name,
                        // long timestamp, short rank, int value and a ready flag.
                        ListItem seat = GameActions.createPlayerItem();
                        seat.id = msg.getData().readInt();
                        if (seat.id == -1) {
                            seat.setName("");
                        } else {
                            seat.setName(msg.getData().readUTF());
                            seat.setTimestamp(msg.getData().readLong());
                            seat.rank = msg.getData().readShort();
                            seat.setValue(msg.getData().readInt());
                            seat.ready = msg.getData().readBoolean();
                            // When a seat holds the local player, its fresh timestamp and value
                            // are copied into the shared selectedItem so other screens see the
                            // same numbers.
                            if (seat.id == AppController.selectedItem.id) {
                                AppController.selectedItem.setTimestamp(seat.getTimestamp());
                                AppController.selectedItem.setValue(seat.getValue());
                            }
                        }
                        seats.addElement(seat);
                    }
                    GameActions.startGame(slot, count, playerValue, rank, seats, packetType);
                    // startGame has already run by this point, so the extra action for 2202 comes
                    // after the game setup.
                    if (packetType == 2202) {
                        Actions.perform(2202);
                    }
                    break;
                }
                case 9: {
                    // The layout is byte room, byte seat, int id, then text. Note that
                    // showTableChat takes the text before the id.
                    byte room = msg.getData().readByte();
                    byte seat = msg.getData().readByte();
                    int id = msg.getData().readInt();
                    String text = msg.getData().readUTF();
                    GameActions.showTableChat(room, seat, text, id);
                    break;
                }
                case 10: {
                    String msg2 = msg.getData().readUTF();
                    Dialog.showMessage(msg2, true);
                    break;
                }
                case 11: {
                    // Two seat bytes and an int position are forwarded unchanged to
                    // removeKickedPlayer.
                    byte fromSeat = msg.getData().readByte();
                    byte toSeat = msg.getData().readByte();
                    int pos = msg.getData().readInt();
                    GameActions.removeKickedPlayer(fromSeat, toSeat, pos);
                    break;
                }
                case 12: {
                    // The seat byte comes first, then the player fields. ready and slot are set
                    // here and not read from the payload. The cast needs a TableScreen to be
                    // current; on any other screen it throws, and the catch drops the message.
                    ListItem user = GameActions.createPlayerItem();
                    byte seat = msg.getData().readByte();
                    user.id = msg.getData().readInt();
                    user.setName(msg.getData().readUTF());
                    user.setTimestamp(msg.getData().readLong());
                    user.rank = msg.getData().readShort();
                    user.setValue(msg.getData().readInt());
                    user.ready = false;
                    user.slot = -1;
                    ((TableScreen)AppController.currentScreen).setSeatEntry(seat, user);
                    break;
                }
                case 14: {
                    // The seat is an int here, while case 12 sends it as a byte. setSeatValue
                    // receives it together with the int score.
                    int seat = msg.getData().readInt();
                    int score = msg.getData().readInt();
                    ((TableScreen)AppController.currentScreen).setSeatValue(seat, score);
                    break;
                }
                case 16: {
                    // The same shape as case 14, but the second field is a boolean flag rather
                    // than an int score.
                    int seat = msg.getData().readInt();
                    boolean active = msg.getData().readBoolean();
                    ((TableScreen)AppController.currentScreen).setSeatFlag(seat, active);
                    break;
                }
                case 17: {
                    // Open dialogs are cleared before reading the long amount and nickname for
                    // notifyResult.
                    Dialog.clear();
                    long amount = msg.getData().readLong();
                    String nick = msg.getData().readUTF();
                    GameActions.notifyResult(amount, nick);
                    break;
                }
                case 29: {
                    // Each game record is id, name, timestamp, short rank, a byte whose nonzero
                    // value sets ready, then a host string. There is no int value field here,
                    // unlike case 30.
                    Vector games = new Vector();
                    while (msg.getData().available() > 0) {
                        ListItem game = new ListItem();
                        game.id = msg.getData().readInt();
                        game.setName(msg.getData().readUTF());
                        game.setTimestamp(msg.getData().readLong());
                        game.rank = msg.getData().readShort();
                        game.ready = msg.getData().readByte() != 0;
                        game.info = new GameInfo();
                        game.info.host = msg.getData().readUTF();
                        games.addElement(game);
                    }
                    GameActions.showGames(games);
                    break;
                }
                case 36: {
                    // Each record is only an int id and a name, and the whole list goes to
                    // addFoundFriend at once.
                    Vector names = new Vector();
                    while (msg.getData().available() > 0) {
                        ListItem entry = new ListItem();
                        entry.id = msg.getData().readInt();
                        entry.setName(msg.getData().readUTF());
                        names.addElement(entry);
                    }
                    GameActions.addFoundFriend(names);
                    break;
                }
                case 30: {
                    // Two header bytes come first, then full player records ending with a host
                    // string. ready is forced to true, and the list is shown with the last flag
                    // false.
                    byte shareId = msg.getData().readByte();
                    byte statusId = msg.getData().readByte();
                    Vector players = new Vector();
                    while (msg.getData().available() > 0) {
                        ListItem player = new ListItem();
                        player.id = msg.getData().readInt();
                        player.setName(msg.getData().readUTF());
                        player.setTimestamp(msg.getData().readLong());
                        player.rank = msg.getData().readShort();
                        player.setValue(msg.getData().readInt());
                        player.ready = true;
                        player.info = new GameInfo();
                        player.info.host = msg.getData().readUTF();
                        players.addElement(player);
                    }
                    GameActions.showUserList(shareId, statusId, players, false);
                    break;
                }
                case 31: {
                    // This is like case 30 but with a mode byte header. Each record adds an extra
                    // string and three location bytes, which formatLocation turns into the host
                    // text.
                    byte mode = msg.getData().readByte();
                    Vector lobby = new Vector();
                    while (msg.getData().available() > 0) {
                        ListItem lobbyPlayer = new ListItem();
                        lobbyPlayer.id = msg.getData().readInt();
                        lobbyPlayer.setName(msg.getData().readUTF());
                        lobbyPlayer.setTimestamp(msg.getData().readLong());
                        lobbyPlayer.rank = msg.getData().readShort();
                        lobbyPlayer.setValue(msg.getData().readInt());
                        lobbyPlayer.ready = true;
                        lobbyPlayer.info = new GameInfo();
                        lobbyPlayer.extra = msg.getData().readUTF();
                        byte country = msg.getData().readByte();
                        byte region = msg.getData().readByte();
                        byte city = msg.getData().readByte();
                        lobbyPlayer.info.host = formatLocation(country, region, city);
                        lobby.addElement(lobbyPlayer);
                    }
                    gameActions.showUserListAll(mode, lobby);
                    break;
                }
                case 32: {
                    // A single status byte is passed through to handleStatus.
                    byte status = msg.getData().readByte();
                    GameActions.handleStatus(status);
                    break;
                }
                case 33: {
                    // A single failure-type byte is passed through to handleFailure.
                    byte failType = msg.getData().readByte();
                    GameActions.handleFailure(failType);
                    break;
                }
                case 34: {
                    // An id of -1 means the lookup found nobody. Then no more fields are read and
                    // a fixed message is shown. Otherwise the short after endDate is read only to
                    // keep later fields aligned.
                    int playerId = msg.getData().readInt();
                    if (playerId != -1) {
                        String playerName = msg.getData().readUTF();
                        long endDate = msg.getData().readLong();
                        msg.getData().readShort();
                        int rankValue = msg.getData().readInt();
                        int score = msg.getData().readInt();
                        int gamesPlayed = msg.getData().readInt();
                        int gamesWon = msg.getData().readInt();
                        int gamesLost = msg.getData().readInt();
                        ListItem playerItem = new ListItem();
                        // The rank shown is not read directly. It comes from ListItem.getRank on
                        // an item whose value was set from rankValue.
                        playerItem.setValue(rankValue);
                        AppController.showNotice(playerId, playerName,
                                ArrayFiller.format(endDate), String.valueOf(playerItem.getRank()),
                                String.valueOf(score), String.valueOf(gamesPlayed),
                                String.valueOf(gamesWon), String.valueOf(gamesLost));
                    } else {
                        Dialog.show(Messages.getMessage(236));
                    }
                    break;
                }
                case 35: {
                    // The layout is result string, success flag, then username, SMS number and
                    // message strings.
                    String result = msg.getData().readUTF();
                    boolean success = msg.getData().readBoolean();
                    String username = msg.getData().readUTF();
                    String smsNumber = msg.getData().readUTF();
                    String message = msg.getData().readUTF();

                    // getAppProperty reads the MIDlet's descriptor or manifest. When a clientid
                    // property exists, it is appended after a space, so username "user" with
                    // clientid "7" becomes "user 7".
                    if (AppSession.app.midlet.getAppProperty("clientid") != null) {
                        username = username + " " + AppSession.app.midlet.getAppProperty("clientid");
                    }
                    gameActions.handleLoginResult(result, success, username, smsNumber, message);
                    break;
                }
                case 37: {
                    Vector newItems = new Vector();
                    while (msg.getData().available() > 0) {
                        ScoreEntry newItem = new ScoreEntry();
                        newItem.kind = msg.getData().readByte();
                        newItem.playerId = msg.getData().readInt();
                        newItem.moneyDelta = msg.getData().readInt();
                        newItem.experienceDelta = msg.getData().readInt();
                        newItems.addElement(newItem);
                    }
                    GameActions.applyBoardChanges(newItems);
                    break;
                }
                case 40: {
                    // The command byte picks the layout. Only 4 (profile) and 5 (stats) read
                    // further, and any other command consumes nothing more.
                    GameInfo gameInfo = new GameInfo();
                    byte command = msg.getData().readByte();

                    if (command == 4) {
                        gameInfo.index = msg.getData().readInt();
                        gameInfo.name = msg.getData().readUTF();
                        gameInfo.timestamp = msg.getData().readLong();
                        gameInfo.address = msg.getData().readUTF();
                        gameInfo.type = msg.getData().readByte();
                        // The short is cast back to short before it is stored in port, so its sign
                        // is kept.
                        gameInfo.port = (short)msg.getData().readShort();
                        gameInfo.description = msg.getData().readUTF();
                        gameInfo.owner = msg.getData().readUTF();
                        gameInfo.host = msg.getData().readUTF();
                        gameInfo.token = msg.getData().readUTF();
                        gameInfo.rank = msg.getData().readByte();

                        // A rank of -1 means no label string follows. Otherwise the label is read,
                        // and it is added to StringTable.table only when lookup returns the key's
                        // own decimal text, for example "7" for key 7.
                        if (gameInfo.rank != -1) {
                            StringTable en = new StringTable();
                            en.key = gameInfo.rank;
                            en.value = msg.getData().readUTF();
                            if (StringTable.lookup(en.key).equals(String.valueOf(en.key))) {
                                StringTable.table.addElement(en);
                            }
                        }
                        GameActions.showProfile(gameInfo);
                    } else if (command == 5) {
                        // Command 5 reads an int code, a byte avatar index and a skipped int. Then
                        // money, score, played, won and rank are ints, followed by a joined-date
                        // string and an int progress.
                        int code = msg.getData().readInt();
                        byte avatarIndex = msg.getData().readByte();
                        msg.getData().readInt();
                        int moneyAmount = msg.getData().readInt();
                        int score = msg.getData().readInt();
                        int gamesPlayed = msg.getData().readInt();
                        int gamesWon = msg.getData().readInt();
                        int rank = msg.getData().readInt();
                        String joinedDate = msg.getData().readUTF();
                        int progress = msg.getData().readInt();
                        // Each detail line is a localized label followed by its value. The order
                        // here, rank first and games won last, is the order updateProfile
                        // receives.
                        String[] details = new String[] {
                            Messages.getMessage(539) + rank,
                            Messages.getMessage(47) + joinedDate,
                            Messages.getMessage(396) + String.valueOf(moneyAmount),
                            Messages.getMessage(193) + String.valueOf(score),
                            Messages.getMessage(91) + String.valueOf(gamesPlayed),
                            Messages.getMessage(150) + String.valueOf(gamesWon)
                        };
                        AppController.updateProfile(avatarIndex, details, progress);
                    }
                    break;
                }
                case 41: {
                    GameActions.showHelp();
                    break;
                }
                case 44: {
                    // Record length depends on the type byte. Types 1, 2 and 4 carry an extra
                    // subtype byte before the label, command and detail strings, and other types
                    // do not. The list is shown with the flag false, while case 2703 passes true.
                    Vector commands = new Vector();
                    while (msg.getData().available() > 0) {
                        byte type = msg.getData().readByte();
                        TopUpOption commandItem = new TopUpOption(type);
                        if (type == 1 || type == 2 || type == 4) {
                            commandItem.subtype = msg.getData().readByte();
                        }
                        commandItem.label = msg.getData().readUTF();
                        commandItem.command = msg.getData().readUTF();
                        commandItem.detail = msg.getData().readUTF();
                        commands.addElement(commandItem);
                    }
                    GameActions.showMoneyList(commands, false);
                    break;
                }
                case 45: {
                    // Dialogs are cleared before the action byte is read, so every sub-action
                    // starts with no dialog open.
                    Dialog.clear();
                    byte actionType = msg.getData().readByte();
                    switch (actionType) {
                        case 0: {
                            String msgText = msg.getData().readUTF();
                            GameActions.showAlert(msgText);
                            break;
                        }
                        case 1: {
                            String chatMsg = msg.getData().readUTF();
                            GameActions.showLoading(chatMsg);
                            break;
                        }
                        case 2: {
                            String from = msg.getData().readUTF();
                            String to = msg.getData().readUTF();
                            gameActions.openSmsLink(from, to);
                            break;
                        }
                        case 3: {
                            // Each record is an int and a name string. The name must still be read
                            // to reach the next record, but only the int builds an Effect.
                            while (msg.getData().available() > 0) {
                                int fx = msg.getData().readInt();
                                String fxName = msg.getData().readUTF();
                                BaseScreen.addEffect(new Effect(fx));
                            }
                            break;
                        }
                        case 4: {
                            String confirmMsg = msg.getData().readUTF();
                            gameActions.showConfirm(confirmMsg);
                            break;
                        }
                    }
                    break;
                }
                case 46: {
                    String msgText = msg.getData().readUTF();
                    GameActions.showLoading(msgText);
                    break;
                }
                case 48: {
                    String number = msg.getData().readUTF();
                    String text = msg.getData().readUTF();
                    gameActions.openSmsLink(number, text);
                    break;
                }
                case 52: {
                    // The update happens only when the current table's roomIndex equals tableId
                    // and its roomType equals roomId. Both comparisons cast the current screen to
                    // TableScreen, so a different screen makes the cast throw.
                    byte roomId = msg.getData().readByte();
                    byte tableId = msg.getData().readByte();
                    int scoreType = msg.getData().readInt();
                    int scoreValue = msg.getData().readInt();
                    String scoreName = msg.getData().readUTF();

                    if (((TableScreen)AppController.currentScreen).roomIndex == tableId &&
                            ((TableScreen)AppController.currentScreen).roomType == roomId) {
                        ((TableScreen)AppController.currentScreen).updateSeatScore(scoreType, scoreValue, scoreName);
                    }
                    break;
                }
                case 61:
                case 2201: {
                    // Type 2201 sets autoJoin and sets AppController.pendingAction to 4 before the
                    // screen switch, while type 61 switches without either.
                    boolean autoJoin = false;
                    if (msg.type == 2201) {
                        autoJoin = true;
                        AppController.pendingAction = 4;
                    }
                    byte screenId = msg.getData().readByte();
                    gameActions.switchScreen(screenId, autoJoin);
                    break;
                }
                case 72: {
                    // A command byte of -1 is an escape. The real type is in the next byte and no
                    // string follows, so commandData stays null. For example, bytes -1, 5 lead to
                    // dispatchAction(5, null), and a byte of 5 alone is followed by a string.
                    byte commandType = msg.getData().readByte();
                    String commandData = null;
                    if (commandType == -1) {
                        commandType = msg.getData().readByte();
                    } else {
                        commandData = msg.getData().readUTF();
                    }
                    GameActions.dispatchAction(commandType, commandData);
                    break;
                }
                case 73: {
                    // The layout is a type byte, then number and message strings, and all three go
                    // to sendSms.
                    byte smsType = msg.getData().readByte();
                    String number = msg.getData().readUTF();
                    String message = msg.getData().readUTF();
                    gameActions.sendSms(smsType, number, message);
                    break;
                }
                case 74: {
                    // The reconnect layout is three bytes, then IP and port both as strings, then
                    // a flag byte and an int version, passed on in that order.
                    byte actionMode = msg.getData().readByte();
                    byte gameType = msg.getData().readByte();
                    byte reconnectRoom = msg.getData().readByte();
                    String serverIp = msg.getData().readUTF();
                    String serverPort = msg.getData().readUTF();
                    byte extraFlag = msg.getData().readByte();
                    int serverVersion = msg.getData().readInt();
                    gameActions.showReconnectDialog(actionMode, gameType, reconnectRoom, serverIp, serverPort, extraFlag, serverVersion);
                    break;
                }
                case 76: {
                    GameActions.clearCache();
                    break;
                }
                case 78: {
                    // List type 1 gives Object[] pairs of a Byte and a String. List type 3 gives
                    // StringTable entries. Any other list type reads nothing more.
                    byte listType = msg.getData().readByte();
                    if (listType == 1) {
                        Vector players = new Vector();
                        while (msg.getData().available() > 0) {
                            Object[] player = new Object[2];
                            player[0] = new Byte(msg.getData().readByte());
                            player[1] = msg.getData().readUTF();
                            players.addElement(player);
                        }
                        GameActions.showLobby(players);
                    } else if (listType == 3) {
                        Vector friends = new Vector();
                        while (msg.getData().available() > 0) {
                            StringTable friend = new StringTable();
                            friend.key = msg.getData().readByte();
                            friend.value = msg.getData().readUTF();
                            friends.addElement(friend);
                        }
                        GameActions.setClassList(friends);
                    }
                    break;
                }
                case 79: {
                    // An empty payload is ignored. Each image kind has its own header: 4 has an
                    // int id, 5 has width and height, and 6 has none. A short byte length comes
                    // next, and the bytes are forwarded only when that length is positive.
                    if (msg.getData().available() > 0) {
                        short dataLength;
                        byte[] imageData;
                        byte imageType = msg.getData().readByte();
                        if (imageType == 4) {
                            int imageId = msg.getData().readInt();
                            dataLength = msg.getData().readShort();
                            // A negative length makes this array allocation throw, and the catch
                            // then drops the message.
                            imageData = new byte[dataLength];
                            if (dataLength > 0) {
                                msg.getData().read(imageData);
                                GameActions.applyImage(imageId, imageData);
                            }
                        } else if (imageType == 5) {
                            int width = msg.getData().readInt();
                            int height = msg.getData().readInt();
                            dataLength = msg.getData().readShort();
                            imageData = new byte[dataLength];
                            if (dataLength > 0) {
                                msg.getData().read(imageData);
                                GameActions.saveBackground(width, height, imageData);
                            }
                        } else if (imageType == 6) {
                            dataLength = msg.getData().readShort();
                            imageData = new byte[dataLength];
                            if (dataLength > 0) {
                                msg.getData().read(imageData);
                                GameActions.saveLogo(imageData);
                            }
                        }
                    }
                    break;
                }
                case 81: {
                    // Every remaining byte becomes one boxed Byte in the list, and an empty
                    // payload gives an empty list.
                    Vector onlineUsers = new Vector();
                    while (msg.getData().available() > 0) {
                        onlineUsers.addElement(new Byte(msg.getData().readByte()));
                    }
                    GameActions.updateOnlineUsers(onlineUsers);
                    break;
                }
                case 85: {
                    // Position types 0 and 1 share one layout: a count byte, then that many x and
                    // y int pairs. Type 2 instead sends text to the current ProfileForm. Any other
                    // type reads nothing more.
                    byte positionType = msg.getData().readByte();
                    switch (positionType) {
                        case 0:
                        case 1: {
                            byte positionCount = msg.getData().readByte();
                            // The count is a signed byte, so there are at most 127 entries. A
                            // negative count throws here and the message is dropped.
                            int[] xPositions = new int[positionCount];
                            int[] yPositions = new int[positionCount];
                            for (int i = 0; i < positionCount; i++) {
                                xPositions[i] = msg.getData().readInt();
                                yPositions[i] = msg.getData().readInt();
                            }
                            GameActions.updatePositions(xPositions, yPositions, positionType);
                            break;
                        }
                        case 2: {
                            String profileData = msg.getData().readUTF();
                            ((ProfileForm)AppSession.getScreen()).showConfirm(profileData);
                            break;
                        }
                    }
                    break;
                }
                case 100: {
                    // Only code 2 carries a text string, and other codes end after the byte.
                    byte code = msg.getData().readByte();
                    if (code == 2) {
                        String text = msg.getData().readUTF();
                        GameActions.showErrorMessage(text);
                    }
                    break;
                }
                case 101: {
                    // The subtype byte picks the layout, and subtypes without a case consume
                    // nothing more.
                    byte messageType = msg.getData().readByte();
                    switch (messageType) {
                        case 2: {
                            Vector resultItems = new Vector();
                            // Header fields id and type are read only to reach the records. Each
                            // record's trailing boolean is read to stay aligned, and the header
                            // score goes to showItems.
                            int id = msg.getData().readInt();
                            byte type = msg.getData().readByte();
                            int score = msg.getData().readInt();
                            while (msg.getData().available() > 0) {
                                ListEntry item = new ListEntry((byte)1);
                                item.id = msg.getData().readInt();
                                item.name = msg.getData().readUTF();
                                item.setValue(msg.getData().readInt());
                                item.detail = msg.getData().readUTF();
                                boolean flag1 = msg.getData().readBoolean();
                                resultItems.addElement(item);
                            }
                            GameActions.showItems(score, resultItems);
                            break;
                        }
                        case 3: {
                            Vector sessions = new Vector();
                            int id = msg.getData().readInt();
                            byte type = msg.getData().readByte();
                            int price = msg.getData().readInt();
                            // The layout is like subtype 2, but each record starts with an extra
                            // int that is consumed before the id. Records use count rather than
                            // setValue.
                            while (msg.getData().available() > 0) {
                                ListEntry session = new ListEntry((byte)1);
                                int flags = msg.getData().readInt();
                                session.id = msg.getData().readInt();
                                session.name = msg.getData().readUTF();
                                session.count = msg.getData().readInt();
                                session.detail = msg.getData().readUTF();
                                boolean flag2 = msg.getData().readBoolean();
                                sessions.addElement(session);
                            }
                            GameActions.showRoomListPage(sessions, id, price, type);
                            break;
                        }
                        case 6: {
                            byte subType = msg.getData().readByte();
                            // Sub-result 0 is a success: it shows a fixed message, subtracts the
                            // amount from selectedItem's value and floats the negated number near
                            // the bottom margin. For example, 50 gives adjustValue(-50) and the
                            // text "-50". Sub-result 1 shows the server's error text.
                            if (subType == 0) {
                                int amount = msg.getData().readInt();
                                Dialog.show(Messages.getMessage(29), true);
                                AppController.selectedItem.adjustValue(-amount);
                                Effect.show(new Effect(AppSession.x, AppSession.height - Layout.margin, "" + -amount, -2));
                            } else if (subType == 1) {
                                String error = msg.getData().readUTF();
                                Dialog.show(error, true);
                            }
                            break;
                        }
                        case 7: {
                            byte subType = msg.getData().readByte();
                            // Sub-result 0 reads room type, room id and the image ids until the
                            // payload ends, then hands them to the current TableScreen. Sub-result
                            // 1 shows text.
                            if (subType == 0) {
                                int roomType = msg.getData().readInt();
                                int roomId = msg.getData().readInt();
                                Vector images = new Vector();
                                while (msg.getData().available() > 0) {
                                    images.addElement(new Integer(msg.getData().readInt()));
                                }
                                ((TableScreen)AppController.currentScreen).setSeatImages(roomType, images, roomId);
                            } else if (subType == 1) {
                                String msg2 = msg.getData().readUTF();
                                Dialog.show(msg2);
                            }
                            break;
                        }
                        case 14: {
                            // Each record becomes a two-string array: the count as text and the
                            // string value. The trailing flags int is read only to reach the next
                            // record.
                            Vector items = new Vector();
                            while (msg.getData().available() > 0) {
                                int count = msg.getData().readInt();
                                String stringValue = msg.getData().readUTF();
                                int flags = msg.getData().readInt();
                                String[] item = new String[] { count + "", stringValue };
                                items.addElement(item);
                            }
                            ListScreens.showNamedList(items);
                            break;
                        }
                        case 15: {
                            // Two header ints come first, then records of id, name and count until
                            // the payload ends.
                            Vector roomList = new Vector();
                            int id = msg.getData().readInt();
                            int price = msg.getData().readInt();
                            while (msg.getData().available() > 0) {
                                ListEntry room = new ListEntry((byte)1);
                                room.id = msg.getData().readInt();
                                room.name = msg.getData().readUTF();
                                room.count = msg.getData().readInt();
                                roomList.addElement(room);
                            }
                            ListScreens.showRoomList(id, price, roomList);
                            break;
                        }
                        case 16: {
                            ((BaseScreen)AppSession.getScreen()).clearDialogs();
                            Vector entries = new Vector();
                            while (msg.getData().available() > 0) {
                                int id = msg.getData().readInt();
                                ChoiceItem friend = new ChoiceItem(msg.getData().readInt(), msg.getData().readUTF());
                                friend.status = msg.getData().readUTF();
                                friend.id = id;
                                entries.addElement(friend);
                            }
                            GameActions.updateProfile(entries);
                            break;
                        }
                        case 17: {
                            // The status text is always shown. Status 0 also carries an int
                            // amount, which is shown with a localized prefix and floated as
                            // "+amount".
                            byte status = msg.getData().readByte();
                            String statusMsg = msg.getData().readUTF();
                            Dialog.show(statusMsg, true);
                            if (status == 0) {
                                int amount = msg.getData().readInt();
                                Dialog.show(Messages.getMessage(14) + amount, true);
                                Effect.show(new Effect(AppSession.x, AppSession.y, "+" + amount, -1));
                            }
                            break;
                        }
                        case 18: {
                            Vector backgrounds = new Vector();
                            while (msg.getData().available() > 0) {
                                backgrounds.addElement(new Integer(msg.getData().readInt()));
                            }
                            GameActions.restoreBackgrounds(backgrounds);
                            break;
                        }
                        case 19: {
                            // Unlike the available()-driven loops, the number of records is given
                            // by roomCount, so exactly that many id and name pairs are read.
                            int flags = msg.getData().readInt();
                            int roomCount = msg.getData().readInt();
                            Vector rooms = new Vector();
                            for (int i = 0; i < roomCount; i++) {
                                ListEntry room = new ListEntry((byte)1);
                                room.id = msg.getData().readInt();
                                room.name = msg.getData().readUTF();
                                rooms.addElement(room);
                            }
                            break;
                        }
                    }
                    break;
                }
                case 103: {
                    // Both strings are always read, but the static showMessage runs only while
                    // some screen is current.
                    String message = msg.getData().readUTF();
                    String senderName = msg.getData().readUTF();
                    if (AppController.currentScreen != null) {
                        TableScreen.showMessage(message, senderName);
                    }
                    break;
                }
                case 104: {
                    Dialog.clear();
                    // Dialogs are cleared before the result byte picks one of the layouts below.
                    byte resultType = msg.getData().readByte();
                    switch (resultType) {
                        case 1: {
                            // A success byte of 1 carries an error text and 0 carries a plain
                            // message. Any other value reads no string.
                            byte success = msg.getData().readByte();
                            if (success == 1) {
                                String error = msg.getData().readUTF();
                                Dialog.showError(error);
                            }
                            if (success == 0) {
                                String msgText = msg.getData().readUTF();
                                Dialog.show(msgText);
                            }
                            break;
                        }
                        case 2: {
                            String msgText = msg.getData().readUTF();
                            Dialog.show(msgText, true);
                            break;
                        }
                        case 3: {
                            String msgText = msg.getData().readUTF();
                            Dialog.show(msgText, true);
                            break;
                        }
                        case 4: {
                            // Each record is an id and a sender name. The text is the sender
                            // followed by a localized suffix, with kind 10. Each message is queued
                            // as soon as it is read, so if a later record is cut short, the
                            // earlier ones are already queued.
                            while (msg.getData().available() > 0) {
                                ChatMessage message = new ChatMessage();
                                message.id = msg.getData().readInt();
                                message.sender = msg.getData().readUTF();
                                message.text = message.sender + Messages.getMessage(440);
                                message.kind = 10;
                                gameActions.queueMessageByType(message);
                            }
                            break;
                        }
                        case 5: {
                            Vector games = new Vector();
                            while (msg.getData().available() > 0) {
                                ListItem game = new ListItem();
                                game.id = msg.getData().readInt();
                                game.setName(msg.getData().readUTF());
                                game.setTimestamp(msg.getData().readLong());
                                game.rank = msg.getData().readShort();
                                // A subtype of 1 brings three location bytes and an extra string.
                                // Any other subtype brings a plain host string, and a nonzero
                                // subtype sets ready. dateText is written city/country/region, so
                                // city 3, country 1, region 2 gives "3/1/2".
                                byte subType = msg.getData().readByte();
                                game.ready = subType != 0;
                                game.info = new GameInfo();
                                if (subType == 1) {
                                    byte country = msg.getData().readByte();
                                    byte region = msg.getData().readByte();
                                    byte city = msg.getData().readByte();
                                    game.dateText = "" + city + "/" + country + "/" + region;
                                    game.info.host = formatLocation(country, region, city);
                                    game.extra = msg.getData().readUTF();
                                } else {
                                    game.info.host = msg.getData().readUTF();
                                }
                                games.addElement(game);
                            }
                            GameActions.showGames(games);
                            break;
                        }
                        case 16:
                        case 20: {
                            Vector players = new Vector();
                            while (msg.getData().available() > 0) {
                                ListItem player = new ListItem();
                                player.id = msg.getData().readInt();
                                player.setName(msg.getData().readUTF());
                                player.setTimestamp(msg.getData().readLong());
                                player.rank = msg.getData().readShort();
                                // Same record rule as sub-result 5 but without dateText.
                                byte subType = msg.getData().readByte();
                                player.ready = subType != 0;
                                player.info = new GameInfo();
                                if (subType == 1) {
                                    byte country = msg.getData().readByte();
                                    byte region = msg.getData().readByte();
                                    byte city = msg.getData().readByte();
                                    player.info.host = formatLocation(country, region, city);
                                    player.extra = msg.getData().readUTF();
                                } else {
                                    player.info.host = msg.getData().readUTF();
                                }
                                players.addElement(player);
                            }
                            // Result type 20 lists under category -1 and result type 16 under -10.
                            // The last argument is true, while cases 30 uses false.
                            byte category = resultType == 20 ? (byte) -1 : (byte) -10;
                            GameActions.showUserList(category, 0, players, true);
                            break;
                        }
                    }
                    break;
                }
                case 220: {
                    Dialog.clear();
                    // A byte of 1 goes back a screen, and anything else shows the notice also used
                    // for a failed connect.
                    byte success = msg.getData().readByte();
                    if (success == 1) {
                        GameActions.goBack();
                    } else {
                        GameActions.showNotice();
                    }
                    break;
                }
                case 1000: {
                    ((BaseScreen)AppSession.getScreen()).clearDialogs();
                    String msgText = Messages.getMessage(510);
                    Dialog.show(msgText, true);
                    GameActions.readImage(AppController.selectedItem.id, msg);
                    break;
                }
                case 1001: {
                    // The same image path as case 1000, but the id comes from the payload and no
                    // dialog is shown.
                    int imageId = msg.getData().readInt();
                    GameActions.readImage(imageId, msg);
                    break;
                }
                case 1003: {
                    // The flag picks a success message, shown with false, or an error dialog, in
                    // both cases after clearing dialogs.
                    boolean success = msg.getData().readBoolean();
                    ((BaseScreen)AppSession.getScreen()).clearDialogs();
                    if (success) {
                        String msgText = Messages.getMessage(500);
                        Dialog.show(msgText, false);
                    } else {
                        String msgText = Messages.getMessage(501);
                        Dialog.showError(msgText);
                    }
                    break;
                }
                case 1005: {
                    // A fuller profile layout than case 40 command 4. It adds the enabled and
                    // active flags and many trailing fields, and its label string is read even
                    // when rank is -1.
                    GameInfo gameInfo = new GameInfo();
                    gameInfo.index = msg.getData().readInt();
                    gameInfo.name = msg.getData().readUTF();
                    gameInfo.timestamp = msg.getData().readLong();
                    gameInfo.address = msg.getData().readUTF();
                    gameInfo.type = msg.getData().readByte();
                    gameInfo.enabled = msg.getData().readBoolean();
                    gameInfo.port = (short)msg.getData().readShort();
                    gameInfo.description = msg.getData().readUTF();
                    gameInfo.owner = msg.getData().readUTF();
                    gameInfo.active = msg.getData().readBoolean();
                    gameInfo.host = msg.getData().readUTF();
                    gameInfo.token = msg.getData().readUTF();
                    gameInfo.rank = msg.getData().readByte();

                    StringTable en = new StringTable();
                    en.key = gameInfo.rank;
                    en.value = msg.getData().readUTF();
                    // The label is added only for a real rank whose lookup still returns the key's
                    // own text. The same rule applies in case 40.
                    if (gameInfo.rank != -1 && StringTable.lookup(en.key).equals(String.valueOf(en.key))) {
                        StringTable.table.addElement(en);
                    }
                    gameInfo.level = msg.getData().readByte();
                    gameInfo.status = msg.getData().readByte();
                    gameInfo.visible = msg.getData().readBoolean();
                    gameInfo.score = msg.getData().readInt();
                    gameInfo.joinable = msg.getData().readBoolean();
                    gameInfo.notes = msg.getData().readUTF();
                    gameInfo.count = msg.getData().readInt();
                    gameInfo.version = msg.getData().readUTF();
                    // Consumed so that seats and region, which follow it, are read from the right
                    // place.
                    String extra = msg.getData().readUTF();
                    gameInfo.seats = msg.getData().readInt();
                    gameInfo.region = msg.getData().readUTF();
                    GameActions.showProfile(gameInfo);
                    break;
                }
                case 1006: {
                    // The amount is added to selectedItem's value and floated as "+amount" at the
                    // session position. Then the message shows as loading text on the current
                    // screen.
                    int amount = msg.getData().readInt();
                    String message = msg.getData().readUTF();
                    AppController.selectedItem.adjustValue(amount);
                    BaseScreen.addEffect(new Effect(AppSession.x, AppSession.y, "+" + amount, -1));
                    ((BaseScreen)AppSession.getScreen()).showLoading(message);
                    break;
                }
                case 1008: {
                    ((BaseScreen)AppSession.getScreen()).clearDialogs();
                    // The int is stored as selectedItem.rank. If the current screen's title is
                    // "PROFILE", that screen is treated as a ProfileForm and its profile.count is
                    // updated too.
                    AppController.selectedItem.rank = msg.getData().readInt();
                    if ("PROFILE".equals(((BaseScreen)AppSession.getScreen()).title)) {
                        ((ProfileForm)AppSession.getScreen()).profile.count = AppController.selectedItem.rank;
                    }
                    String msgText = Messages.getMessage(520);
                    Dialog.show(msgText, true);
                    break;
                }
                case 1009: {
                    // A single int index is forwarded to removeListItem.
                    int index = msg.getData().readInt();
                    GameActions.removeListItem(index);
                    break;
                }
                case 1010: {
                    // A count of zero or less shows a fixed message and reads nothing more.
                    // Otherwise exactly that many records of seq, id, name and detail are read.
                    int count = msg.getData().readInt();
                    if (count <= 0) {
                        String msg2 = Messages.getMessage(523);
                        Dialog.show(msg2, true);
                    } else {
                        Vector items = new Vector();
                        for (int i = 0; i < count; i++) {
                            ListEntry item = new ListEntry((byte)2);
                            item.seq = msg.getData().readInt();
                            item.id = msg.getData().readInt();
                            item.name = msg.getData().readUTF();
                            item.detail = msg.getData().readUTF();
                            items.addElement(item);
                        }
                        GameActions.showInventory(items);
                    }
                    break;
                }
                case 1011: {
                    ((BaseScreen)AppSession.getScreen()).clearDialogs();
                    GameActions.clearProfileOptions();
                    while (msg.getData().available() > 0) {
                        byte id = msg.getData().readByte();
                        String value = msg.getData().readUTF();
                        GameActions.addProfileOption(id, value);
                    }
                    break;
                }
                case 1100: {
                    // A single username string is forwarded to showRegister.
                    String username = msg.getData().readUTF();
                    gameActions.showRegister(username);
                    break;
                }
                case 1201: {
                    // Each record's detail is built from a localized label, a space, the second
                    // int and a localized suffix. The first trailing int is consumed but not used.
                    int gameType = msg.getData().readInt();
                    Vector scores = new Vector();
                    while (msg.getData().available() > 0) {
                        ListEntry score = new ListEntry((byte)0);
                        score.id = msg.getData().readInt();
                        score.name = msg.getData().readUTF();
                        score.setValue(msg.getData().readInt());
                        int flags = msg.getData().readInt();
                        score.detail = Messages.getMessage(521) + " " + msg.getData().readInt() + Messages.getMessage(442);
                        scores.addElement(score);
                    }
                    GameActions.showItemsAlt(gameType, scores);
                    break;
                }
                case 1202: {
                    // A single int score opens the score dialog.
                    int score = msg.getData().readInt();
                    GameActions.showScoreDialog(score);
                    break;
                }
                case 1300: {
                    // A player-count byte of zero or less shows a fixed message. Otherwise each
                    // player is read as name, value, then timestamp, which is a different order
                    // from the other player layouts.
                    int gameType = msg.getData().readInt();
                    byte maxPlayers = msg.getData().readByte();
                    byte playerCount = msg.getData().readByte();
                    if (playerCount > 0) {
                        ListItem[] players = new ListItem[playerCount];
                        for (int i = 0; i < players.length; i++) {
                            players[i] = new ListItem();
                            players[i].setName(msg.getData().readUTF());
                            players[i].setValue(msg.getData().readInt());
                            players[i].setTimestamp(msg.getData().readLong());
                        }
                        GameActions.startBoardGame(gameType, playerCount, maxPlayers, players);
                    } else {
                        String msgText = Messages.getMessage(518);
                        Dialog.show(msgText, true);
                    }
                    break;
                }
                case 1301: {
                    // Same record layout as case 30 with ready forced true, but the list goes to
                    // showUserListCached.
                    Vector players = new Vector();
                    while (msg.getData().available() > 0) {
                        ListItem player = new ListItem();
                        player.id = msg.getData().readInt();
                        player.setName(msg.getData().readUTF());
                        player.setTimestamp(msg.getData().readLong());
                        player.rank = msg.getData().readShort();
                        player.setValue(msg.getData().readInt());
                        player.ready = true;
                        player.info = new GameInfo();
                        player.info.host = msg.getData().readUTF();
                        players.addElement(player);
                    }
                    GameActions.showUserListCached(players);
                    break;
                }
                case 1302: {
                    String msgText = msg.getData().readUTF();
                    Dialog.show(msgText);
                    break;
                }
                case 1400: {
                    // A single int amount goes to showLottoResult.
                    int amount = msg.getData().readInt();
                    AppController.showLottoResult(amount);
                    break;
                }
                case 1401: {
                    // Each option record is an int value and a label string.
                    Vector items = new Vector();
                    while (msg.getData().available() > 0) {
                        Option option = new Option();
                        option.value = msg.getData().readInt();
                        option.label = msg.getData().readUTF();
                        items.addElement(option);
                    }
                    AppController.showLottoDraw(items);
                    break;
                }
                case 1402: {
                    // Each record is int from, int to and an enabled flag, stored on Option fields
                    // that differ from case 1401.
                    Vector items = new Vector();
                    while (msg.getData().available() > 0) {
                        Option item = new Option();
                        item.from = msg.getData().readInt();
                        item.to = msg.getData().readInt();
                        item.enabled = msg.getData().readBoolean();
                        items.addElement(item);
                    }
                    AppController.showLottoUpdate(items);
                    break;
                }
                case 1403: {
                    // The layout is a boolean, an int amount and a text, all passed straight to
                    // LottoScreen.show.
                    boolean result = msg.getData().readBoolean();
                    int amount = msg.getData().readInt();
                    String msgText = msg.getData().readUTF();
                    LottoScreen.show(result, amount, msgText);
                    break;
                }
                case 1404: {
                    // The code int is consumed and the message is shown as loading text. When the
                    // LOTTO screen is current, action 1401 is performed and LottoScreen.ignoreNext
                    // is set after it.
                    int code = msg.getData().readInt();
                    String message = msg.getData().readUTF();
                    ((BaseScreen)AppSession.getScreen()).showLoading(message);
                    if ("LOTTO".equals(((BaseScreen)AppSession.getScreen()).title)) {
                        Actions.perform(1401);
                        LottoScreen.ignoreNext = true;
                    }
                    break;
                }
                case 1701: {
                    // Unlike case 5, kind and timestamp come from the payload, in the order kind,
                    // timestamp, id, sender, text.
                    ChatMessage message = new ChatMessage();
                    message.kind = msg.getData().readInt();
                    message.timestamp = msg.getData().readLong();
                    message.id = msg.getData().readInt();
                    message.sender = msg.getData().readUTF();
                    message.text = msg.getData().readUTF();
                    gameActions.queueMessageByType(message);
                    break;
                }
                case 1800: {
                    String text = msg.getData().readUTF();
                    break;
                }
                case 2001: {
                    // A player id and a new int value go to updateItemValue.
                    int playerId = msg.getData().readInt();
                    int value = msg.getData().readInt();
                    AppController.updateItemValue(playerId, value);
                    break;
                }
                case 2703: {
                    // The subtype here is an int, unlike most cases. Only subtype 2 is handled:
                    // each record is a label and command for a TopUpOption of type -10, shown with
                    // the flag true.
                    int subType = msg.getData().readInt();
                    switch (subType) {
                        case 2: {
                            Vector commands = new Vector();
                            while (msg.getData().available() > 0) {
                                TopUpOption item = new TopUpOption((byte)-10);
                                item.label = msg.getData().readUTF();
                                item.command = msg.getData().readUTF();
                                commands.addElement(item);
                            }
                            GameActions.showMoneyList(commands, true);
                            break;
                        }
                    }
                    break;
                }
                // Types without a case go to sessionHandler when it is set, and are otherwise
                // ignored. release() still runs after the handler returns.
                default: {
                    if (GameActions.sessionHandler != null) {
                        GameActions.sessionHandler.handle(msg);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // malformed or truncated packets are dropped
        } finally {
            // Runs after every case, after a swallowed exception and after the default handoff, so
            // each dispatched message is released exactly once here.
            msg.release();
        }
    }

    /**
     * A city of -1 gives an empty string. Otherwise the city name is taken from the first
     * menuOptions entry whose id matches, or left empty if none does. The country and region
     * numbers follow with localized labels, so city 3 named "X", country 1 and region 2 give "X, "
     * + label + " 1, " + label + " 2".
     */
    private static String formatLocation(byte country, byte region, byte city) {
        String result = "";
        if (city != -1) {
            for (int i = 0; i < AppController.menuOptions.length; i++) {
                if (AppController.menuOptions[i].id == city) {
                    result = AppController.menuOptions[i].name;
                    break;
                }
            }
            result = result + ", " + Messages.getMessage(290) + " " + country + ", "
                    + Messages.getMessage(22) + " " + region;
        }
        return result;
    }
}
