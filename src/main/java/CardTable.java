/*
 * Runs a card-table screen for up to five seats: it takes round events through its public methods
 * (setupRoom, startTimer, startGame, setRoundState, onAction, applyCards, settleRound,
 * restoreState and others), turns them into seat state, popups and dialogs, and paints the table
 * each frame. The seat whose id equals AppController.selectedItem.id, called the local player
 * below, is rotated to screen position 0 by seatOrder, which maps positions 0 to 4 onto indices in
 * seats; painting, the deal animation, getPositionOf and getChipsOf all read seats through it.
 * resetRound starts a round and a deal animation that animateCards advances once per paint until
 * every card has landed. Button presses come back to onCommand by id, which reads amounts from the
 * open input dialog and sends numbered action codes through Actions.perform.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class CardTable extends TableScreen {

  /**
   * Set true by settleRound and cleared by resetRound and exitScreen; while true, face-down cards
   * at other seats get style 2, the timer bar is hidden and refreshButtons leaves the middle
   * command alone.
   */
  private boolean roundOver = false;

  
  /**
   * Horizontal step between cards and the inset of side seats from the screen edges; set to 26 in
   * the static block.
   */
  private static int cardStep;
  /**
   * Y of the cards at the two top positions (2 and 3) and the point where dealt cards stop there.
   */
  private static int cardTop = 16 + Layout.margin;
  /**
   * Y of position 0 cards, computed once in the static block from the display height, so a later
   * change to the display size is not picked up.
   */
  private static int handY;
  /**
   * Y of the cards at positions 1 and 4; like the other static fields it reads AppSession values
   * only once, when the class is initialised.
   */
  private static int sideY = AppSession.displayBottom - Layout.margin - 20;
  
  
  
  /**
   * Id of the player in the last onAction; applyCards and settleRound show that player's popup
   * again.
   */
  private int currentId = -1;
  /**
   * Id whose turn is running; drives the blinking name and the timer bar, -1 when nobody, cleared
   * by settleRound.
   */
  private int activeId = -1;
  /**
   * Number of deal-animation cards that have reached their seat; animating ends once it equals
   * cardTotal.
   */
  private int movedCount = 0;
  /**
   * Two cards per occupied seat, set in resetRound before createAnimCards builds that many cards.
   */
  private int cardTotal = 0;
  /**
   * While true paintContent skips every hand and calls animateCards instead.
   */
  private boolean animating = false;
  /**
   * Cards flown during the deal; each starts at the bottom centre of the display.
   */
  private Vector animCards;
  /**
   * Always advanced together with movedCount; taken modulo animOrder.length it picks the position
   * of the next card, so cards go round the table in turn.
   */
  private int stepIndex;
  /**
   * Screen positions (not seat indices) of the occupied seats, in position order.
   */
  private int[] animOrder;
  /**
   * Pixels a dealt card moves on each axis per frame.
   */
  private int animStep = 80;
  
  
  private Button surrenderButton;
  private Button timeButton;
  private Button standButton;
  private Button splitButton;
  private Button infoButton;
  private Button doubleButton;
  private Button sortButton;
  private Button quitButton;
  private Button raiseButton;
  private Button betButton;
  private Button insureButton;
  private Button endButton;
  private Button confirmButton;
  private Button rebuyButton;
  private Button buyinButton;
  private Button clearButton;
  private Button sendButton;
  /**
   * Winner id from settleRound; the dealer marker is drawn beside that player, -1 for none.
   */
  private int highlightId;
  /**
   * Action codes offered to the local player; showActionButtons maps 1, 2, 3, 4 and 6 to buttons
   * and ignores every other value, including -1.
   */
  private int[] slotActions = { -1, -1, -1, -1, -1, -1 };
  /**
   * Index in seats of the local player, found by setupRoom; it stays -1 when no seat matches, and
   * refreshRoom reads it directly.
   */
  private int mySeatIndex = -1;
  /**
   * One popup per screen position, created on first use in showPopup and then reused.
   */
  private Popup[] popups;
  /**
   * Text from the last onAction, replaced by a label in settleRound when cards are revealed.
   */
  private String currentLabel;
  /**
   * Message type from showResult; button 104 closes the dialog when it is above zero and opens the
   * table menu otherwise.
   */
  private int resultCode;
  /**
   * Values -1 and 0 mean no countdown; any other value is drawn as a ticker while the game runs.
   */
  private long countdownMs;
  /**
   * True after status 1900 in setupRoom or after the local player is removed; it blocks seat
   * messages and chat input and changes the goBack menu.
   */
  private boolean finished = false;
  /**
   * Time read by update while a deadline is set; paintPlayerInfo subtracts it from timestamp to
   * get seconds left.
   */
  private long tickTime;

  
  /**
   * Lowest amount button 101 accepts; resetRoundState doubles it into currentBet.
   */
  private int minBet;
  /**
   * The local player's own hand, kept apart from entry.hand; position 0 paints the local player
   * from this vector.
   */
  private Vector cards;
  /**
   * Amount prefilled by showBetAmount; button 102 refuses amounts below it unless they reach the
   * player's own chips.
   */
  private long currentBet;
  /**
   * Text drawn above position 0 each frame until settleRound clears it or restoreState replaces
   * it.
   */
  private String message = "";
  /**
   * Full width of the turn bar; its filled width scales remaining seconds against 30.
   */
  private int barMaxWidth = 45;
  /**
   * When true the remaining seconds are shown only as the bar, not as a number.
   */
  private boolean timedMode = false;
  /**
   * Set at settlement so update stops clearing the middle and right commands, which keeps the exit
   * command that settleRound installs.
   */
  private boolean resolved = false;

  static {
    // handY sits 16 pixels plus a margin above the footer; cardStep is fixed at 26, the same
    // spacing paintCardsPosition0 uses literally.
    handY = AppSession.displayHeight - Layout.footerHeight - 16 - Layout.margin;
    cardStep = 26;
  }

  /**
   * Resources are loaded before any Button is built; the ids 90 to 109 given here are the ones
   * onCommand switches on, and several buttons share message 241 as their label.
   */
  public CardTable() {
    title = "POKERHK";
    Resources.loadCards();
    Resources.loadFonts();
    Resources.loadButtons();

    infoButton = new Button(90, Messages.get(487), this);
    timeButton = new Button(91, Messages.get(488), this);
    standButton = new Button(92, Messages.get(489), this);
    splitButton = new Button(93, Messages.get(490), this);
    surrenderButton = new Button(94, Messages.get(491), this);
    doubleButton = new Button(95, Messages.get(492), this);
    sortButton = new Button(96, Messages.get(493), this);
    quitButton = new Button(97, Messages.get(241), this);
    raiseButton = new Button(102, Messages.get(241), this);
    betButton = new Button(101, Messages.get(241), this);
    insureButton = new Button(103, Messages.get(241), this);
    endButton = new Button(104, Messages.get(31), this);
    rebuyButton = new Button(105, Messages.get(495), this);
    buyinButton = new Button(107, Messages.get(494), this);
    confirmButton = new Button(106, Messages.get(241), this);
    clearButton = new Button(108, Messages.get(241), this);
    sendButton = new Button(109, Messages.get(323), this);
    // Five slots, one per screen position, matching the five cases of showPopup.
    popups = new Popup[5];
    toggleInputField(true);

    // Popup.queued, Popup.active and the tickers are static, so clearing them drops popups and
    // tickers left by an earlier screen.
    Popup.queued.removeAllElements();
    Popup.active.removeAllElements();
    BaseScreen.clearTickers();
  }

  /**
   * The turn is set before refreshButtons, which compares turnId with the local id; seatOrder must
   * be allocated before initSeatOrder fills it.
   */
  public final void setupRoom(byte roomType, byte roomIndex, int host, int bet, Vector seats, int status) {
    this.roomType = roomType;
    this.roomIndex = roomIndex;
    this.seats = seats;
    // Stops at the first seat whose id matches; with no match mySeatIndex keeps -1.
    for (int i = 0; i < seats.size(); i++) {
      if (((ListItem) seats.elementAt(i)).id == AppController.selectedItem.id) {
        this.mySeatIndex = i;
        break;
      }
    }
    this.bet = bet;
    // Always five positions, so seats needs at least five entries: later code reads
    // seats.elementAt(seatOrder[j]) for every position.
    this.seatOrder = new int[5];
    setTurn(host);
    initSeatOrder();
    refreshButtons();
    // Status 1900 marks the room finished and skips clearing the flag; any other status clears it.
    if (status == 1900) {
      this.finished = true;
      return;
    }
    this.finished = false;
  }

  private void initSeatOrder() {
    
    // The loop does not stop on a match, so the last matching seat wins; with no match
    // seatOrder[0] keeps its earlier value.
    for (int i = 0; i < this.seats.size(); i++) {
      PlayerEntry entry;
      if ((entry = (PlayerEntry) this.seats.elementAt(i)).id == AppController.selectedItem.id) {
        this.seatOrder[0] = i;
      }
    }
    
    // Fills positions 1 to 4 with the following indices, wrapping at 5; with the local player at
    // index 2 the result is {2, 3, 4, 0, 1}.
    int i = this.seatOrder[0] + 1;
    for (int j = 1; j < this.seatOrder.length; j++) {
      if (i >= this.seatOrder.length) {
        i = 0;
      }
      this.seatOrder[j] = i++;
    }
  }

  private void resetRound() {
    
    // Counts occupied seats through seatOrder and brings each back into the round by clearing out
    // and marked.
    int count = 0;
    for (int i = 0; i < this.seatOrder.length; i++) {
      PlayerEntry entry;
      if ((entry = (PlayerEntry) this.seats.elementAt(this.seatOrder[i])) != null && entry.id != -1) {
        entry.out = false;
        entry.marked = false;
        count++;
      }
    }
    
    // A fresh empty local hand; callers such as startGame assign the real hand after this call, so
    // the order of those two steps matters.
    this.cards = new Vector();
    this.timedMode = false;
    // Example: three occupied seats give cardTotal 6, which createAnimCards needs before it builds
    // the animation cards.
    this.cardTotal = count << 1;
    this.gameStarted = true;
    this.roundOver = false;
    this.animating = true;
    createAnimCards(count);
    resetRoundState();
    Popup.active.removeAllElements();
  }

  /**
   * Resets the per-turn state; with minBet 50 the new currentBet is 100, using whatever minBet is
   * stored at call time.
   */
  private void resetRoundState() {
    this.highlightId = -1;
    this.currentBet = this.minBet << 1;
    this.resolved = false;
    for (int i = 0; i < this.slotActions.length; i++) {
      this.slotActions[i] = -1;
    }
  }

  private void showActionButtons() {
    // Buttons are added in slot order, and a code that appears twice adds its button twice.
    Vector menu = new Vector ();
    for (int i = 0; i < this.slotActions.length; i++) {
      switch (this.slotActions[i]) {
      case 1:
        menu.addElement(infoButton);
        break;
      case 2:
        menu.addElement(timeButton);
        break;
      case 3:
        menu.addElement(standButton);
        break;
      case 4:
        menu.addElement(doubleButton);
        break;
      case 6:
        menu.addElement(splitButton);
        break;
      default:
        break;
      }
    }
    showMenu(menu, 2);
  }

  /**
   * animOrder is sized by the count resetRound found, and the first loop must find the same
   * occupied seats to fill it exactly.
   */
  private void createAnimCards(int count) {
    this.movedCount = 0;
    this.stepIndex = 0;
    this.animCards = new Vector();
    this.animOrder = new int[count];
    int i = 0;
    int j = 0;
    for (j = 0; j < this.seatOrder.length; j++) {
      PlayerEntry entry;
      // Stores the position j, not the seat index, because animateCards switches on screen
      // positions.
      if ((entry = (PlayerEntry) this.seats.elementAt(this.seatOrder[j])).id != -1) {
        this.animOrder[i] = j;
        i++;
      }
    }
    // Every animation card is a placeholder with value -1, starting at the horizontal centre of
    // the display bottom.
    for (j = 0; j < this.cardTotal; j++) {
      Card card;
      (card = new Card((byte) -1, (byte) 6)).posX = AppSession.displayCenterX;
      card.posY = AppSession.displayBottom;
      this.animCards.addElement(card);
    }
  }

  public final void clearSeat(int seat) {
    super.clearSeat(seat);
    // Positions are rebuilt only between games, so hands already dealt keep their places while a
    // game runs.
    if (!this.gameStarted) {
      initSeatOrder();
    }
  }

  public final void setReady(int playerId, boolean ready) {
    // Updates only the first seat with that id; an unknown id changes nothing.
    for (int i = 0; i < this.seats.size(); i++) {
      PlayerEntry entry;
      if ((entry = (PlayerEntry) this.seats.elementAt(i)).id == playerId) {
        entry.ready = ready;
        return;
      }
    }
  }

  /**
   * Shows a label above the seat of playerId. If the player is not among the five screen
   * positions, i stays -1 and popupAnchor gives the anchor of position 0.
   */
  public final void showSeatMessage(int playerId, String label) {
    // An empty label or a finished table shows nothing; unlike showPopup, every call makes a new
    // Popup.
    if (label.equals("") || this.finished) {
      return;
    }
    
    int i = -1;
    int j = 0;
    j = this.seatOrder.length;
    // Searches positions 4 down to 0 and stops at the first match.
    while (--j >= 0) {
      if (((PlayerEntry) this.seats.elementAt(this.seatOrder[j])).id == playerId) {
        i = j;
        break;
      }
    }
    Popup popup;
    (popup = new Popup()).setText(label);
    popup.showAt(80, 
      popupAnchor(i));
  }

  /**
   * Maps a screen position to the anchor code passed to Popup.showAt; position 2 gives 11, and any
   * value outside 0 to 4 falls back to 0.
   */
  private static int popupAnchor(int slot) {
    int i = 0;
    switch (slot) {
    case 0:
      i = 0;
      break;
    case 1:
      i = 3;
      break;
    case 2:
      i = 11;
      break;
    case 3:
      i = 9;
      break;
    case 4:
      i = 1;
      break;
    default:
      i = 0;
      break;
    }
    return i;
  }

  /**
   * resetRound runs first, so the doubled currentBet uses the previous minBet; the deadline is now
   * plus timeout seconds, e.g. 15 gives now plus 15000 ms.
   */
  public final void startTimer(byte timeout, int minBet) {
    resetRound();
    this.frameCounter = timeout;
    this.timestamp = System.currentTimeMillis() + timeout * 1000;
    this.minBet = minBet;
  }

  /**
   * If the current screen is not a CardTable a new one is created and stored in
   * AppController.currentScreen; when that table is not the active screen the display navigates
   * with null.
   */
  public final void startGame(Vector hand) {
    ((BaseScreen)AppSession.getDisplay()).dismissActiveDialog();
    
    if (AppSession.activeScreen != (
      AppController.currentScreen instanceof CardTable ? (CardTable)AppController.currentScreen : 
      (CardTable)(AppController.currentScreen = new CardTable()))) {
    	((BaseScreen)AppSession.getDisplay()).navigateTo((BaseScreen)null);
    }
    
    // Each occupied seat gets two placeholder cards of value -1, which applyCardSwap and
    // applyCards later fill in or extend.
    for (int i = 0; i < this.seats.size(); i++) {
      PlayerEntry entry;
      if ((entry = (PlayerEntry) this.seats.elementAt(i)) != null && entry.id != -1) {
        entry.ready = false;
        entry.hand = new Vector();
        entry.hand.addElement(new Card((byte) -1, (byte) 6));
        entry.hand.addElement(new Card((byte) -1, (byte) 6));
      }
    }
    
    // Must come before cards is assigned, since resetRound replaces cards with an empty vector.
    resetRound();
    this.cards = hand;
    // The local hand is shown in a selection dialog.
    Dialog dialog = new SelectionScreen(hand);
    dialog.open(false);
  }

  /**
   * Reuses one popup per screen position. getPositionOf gives the position; a player not found (-1)
   * shows nothing.
   */
  private void showPopup(int playerId, String text, boolean autoHide) {
    // The popup for each position is reused, its owner cleared and text replaced, so a new message
    // at a seat replaces the old one.
    switch (getPositionOf(playerId)) {
    case 0:
      if (this.popups[0] == null) {
      this.popups[0] = new Popup();
      }
      this.popups[0].owner = null;
      this.popups[0].setText(text);
      this.popups[0].show(30, 0, autoHide);
      return;
    case 1:
      if (this.popups[1] == null) {
      this.popups[1] = new Popup();
      }
      this.popups[1].owner = null;
      this.popups[1].setText(text);
      this.popups[1].show(30, 3, autoHide);
      return;
    case 2:
      if (this.popups[2] == null) {
      this.popups[2] = new Popup();
      }
      this.popups[2].owner = null;
      this.popups[2].setText(text);
      this.popups[2].show(30, 11, autoHide);
      return;
    case 3:
      if (this.popups[3] == null) {
      this.popups[3] = new Popup();
      }
      this.popups[3].owner = null;
      this.popups[3].setText(text);
      // Position 3 uses anchor 10 here, while popupAnchor gives 9 for the same position, so the
      // two kinds of popup sit at different spots.
      this.popups[3].show(30, 10, autoHide);
      return;
    case 4:
      if (this.popups[4] == null) {
      this.popups[4] = new Popup();
      }
      this.popups[4].owner = null;
      this.popups[4].setText(text);
      // Case 4 falls through into default, which only returns.
      this.popups[4].show(30, 1, autoHide);
    default:
      return;
    }
  }

  public final void setMessage(String text) {
    // Shows the text in a dialog whose confirm button (id 106) only closes it; the message field
    // is not touched.
    Dialog.show(text, this.confirmButton, null, this.backCommand);
  }

  public final void showBetInfo(String text) {
    // The stored text is drawn above position 0 on every paint.
    this.message = text;
  }

  public final void removePlayer(int playerId, int host) {
    // When the local player is the one removed, the table is marked finished and the middle
    // command removed.
    if (AppController.selectedItem.id == playerId) {
      this.finished = true;
      this.middleCommand = null;
    }
    
    for (int i = 0; i < this.seats.size(); i++) {
      PlayerEntry entry;
      if (((entry = (PlayerEntry) this.seats.elementAt(i)) != null) && 
        (entry.id != -1) && 
        (entry.id == playerId)) {
        // The seat is emptied in place rather than taken out of the vector, so indices in seats
        // and seatOrder stay valid.
        entry.id = -1;
        entry.setLabel("");
        entry.ready = false;
        break;
      }
    }
    setTurn(host);
    refreshButtons();
  }

  public final void setRoundState(int id, int[] actions, long bet, byte timer) {
    // The caller's array replaces slotActions as it is, of whatever length; the deadline is now
    // plus timer seconds and only the bar shows it.
    this.activeId = id;
    this.slotActions = actions;
    this.currentBet = bet;
    this.frameCounter = timer;
    this.timestamp = System.currentTimeMillis() + timer * 1000;
    this.timedMode = true;
  }

  public final void updateBets(int[] playerIds, int[] bets) {
    
    // Walks the first five entries of seats directly, not through seatOrder; playerIds and bets
    // are parallel arrays and -1 ids are skipped.
    for (int i = 0; i < this.seatOrder.length; i++) {
      PlayerEntry entry;
      if (((entry = (PlayerEntry) this.seats.elementAt(i)) != null) && 
        (entry.id != -1)) {
        for (int j = 0; j < playerIds.length; j++) {
          if ((playerIds[j] != -1) && (entry.id == playerIds[j])) {
            entry.chips = bets[j];
            break;
          }
        }
      }
    }
  }

  public final void showRange(int min, int max) {
    // The prompt reads message 240 followed by the range, e.g. min 10 and max 200 give "(10-200)";
    // its button (id 108) refuses only negative or unreadable amounts.
    Dialog.show(new StringBuffer().append(Messages.get(240)).append("(").append(min).append("-").append(max).append(")").toString(), this.clearButton, 
      Button.okButton, 1);
  }

  public final void setPot(int minValue, long timer) {
	    // The same value becomes both the lowest accepted bet and the table stake; a timer of zero
	    // or less is not passed on.
	    this.minBet = minValue;
	    this.bet = minValue;
	    if (timer > 0L)
	      AppController.selectedItem.setTimer(timer);
  }

  public final void showResult(int playerId, String text, byte messageType, int[] playerIds, Vector hands) {
    // The dialog's insure button (id 103) sends the typed number, which is prefilled with
    // playerId.
    this.resultCode = messageType;
    InputDialog dialog;
    (dialog = Dialog.show(text, this.insureButton, this.endButton, 1)).input.setText(new StringBuffer().append(playerId).append("").toString());
    
    // playerIds and hands are parallel; each listed player's hand is replaced, and any non-empty
    // one marks the game started.
    for (int i = 0; i < this.seatOrder.length; i++) {
      PlayerEntry entry;
      if (((entry = (PlayerEntry) this.seats.elementAt(i)) != null) && 
        (entry.id != -1)) {
        for (int j = 0; j < playerIds.length; j++) {
          if (entry.id == playerIds[j]) {
            entry.hand = (Vector)hands.elementAt(j);
            if (entry.hand.size() > 0)
              this.gameStarted = true;
            break;
          }
        }
      }
    }
  }

  public final void updateCards(int[] playerIds, boolean[] markers, Vector flashCards) {
    // Like showResult, but also copies each player's marker flag; markers, playerIds and
    // flashCards are parallel.
    for (int i = 0; i < this.seatOrder.length; i++) {
      PlayerEntry entry;
      if (((entry = (PlayerEntry) this.seats.elementAt(i)) != null) && 
        (entry.id != -1)) {
        for (int j = 0; j < playerIds.length; j++) {
          if (entry.id == playerIds[j]) {
            entry.marked = markers[j];
            entry.hand = (Vector)flashCards.elementAt(j);
            if (entry.hand.size() > 0)
              this.gameStarted = true;
            break;
          }
        }
      }
    }
  }

  public final void update() {
    super.update();
    // Once the deadline passes timestamp goes to 0, which stops the countdown; tickTime is
    // refreshed only while a deadline is set.
    if (this.timestamp != 0L) {
      this.tickTime = System.currentTimeMillis();
      if (this.tickTime > this.timestamp) {
        this.timestamp = 0L;
      }
    }
    
    if (this.gameStarted) {
      for (int i = 0; i < this.seats.size(); i++) {
        PlayerEntry entry;
				// Sort and surrender commands are shown only when a seat is both the local player
				// and the active one, with the round neither over nor resolved; the loop stops
				// there.
				if (((entry = (PlayerEntry) this.seats
						.elementAt(i)) == null)
						|| (entry.id == -1)
						|| (entry.id != this.activeId)
						|| (entry.id != AppController.selectedItem.id)
						|| (this.roundOver) || (this.resolved)) {
					// Any other seat clears both commands unless the round is resolved, so the
					// outcome rests on whether the local active seat is reached.
					if (!this.resolved) {
						this.middleCommand = null;
						this.rightCommand = null;
					}
				} else {
					// Sort (id 96) opens showActionButtons and surrender (id 94) sends action 5.
					this.middleCommand = this.sortButton;
					this.rightCommand = this.surrenderButton;
					break;
				}
      }
    }
    // Popups are updated every frame after the command state is decided.
    for (int i = 0; i < Popup.active.size(); i++) {
      ((Popup)Popup.active.elementAt(i)).update();
    }
  }

  public final void onAction(int id, int chips, String msg, byte action) {
    this.currentId = id;
    this.currentLabel = msg;
    // Chips of the acting player are updated first, whatever the action.
    for (int i = 0; i < this.seats.size(); i++) {
      PlayerEntry entry;
      if (((entry = (PlayerEntry) this.seats.elementAt(i)).id != -1) && 
        (entry.id == id)) {
        entry.chips = chips;
        break;
      }
    }
    // Action 5 marks the player and sets every card in that player's hand to -1; it checks every
    // seat and shows no popup.
    if (action == 5) {
      for (int i = 0; i < this.seats.size(); i++) {
        PlayerEntry entry;
        if (((entry = (PlayerEntry) this.seats.elementAt(i)).id != -1) && 
          (entry.id == id)) {
          entry.marked = true;
          for (int k = 0; k < entry.hand.size(); k++) {
            ((Card)entry.hand.elementAt(k)).value = -1;
          }
        }
      }
    }
    else {
      // Action 2 clears all active popups before this one is shown with autoHide on.
      if (action == 2) {
        Popup.active.removeAllElements();
      }
      showPopup(this.currentId, msg, true);
    }
  }

  public final void setCountdown(long ms) {
    // -1 or 0 hides the countdown ticker; any other value is drawn while the game runs.
    this.countdownMs = ms;
  }

  public final void applyCards(int[] playerIds, byte[] nums) {
    // The last action popup is shown again, this time without autoHide.
    showPopup(this.currentId, this.currentLabel, false);
    
    for (int i = 0; i < this.seatOrder.length; i++) {
      PlayerEntry entry;
      if (((entry = (PlayerEntry) this.seats.elementAt(this.seatOrder[i])) != null) && 
        (entry.id != -1)) {
        // The first matching id gives one new face-up card; the local player's goes into cards,
        // others into entry.hand, so both must be non-null.
        for (int k = 0; k < playerIds.length; k++) {
          if (playerIds[k] == entry.id) {
            Card card;
            (card = new Card(nums[k], (byte) 6)).faceUp = true;
            if (playerIds[k] == AppController.selectedItem.id)
              this.cards.addElement(card);
            else
              entry.hand.addElement(card);
            break;
          }
        }
        
      }
    }
  }

  public final void settleRound(int winnerId, int[] playerIds, long[] winnings, String[] labels, Vector decks, byte flash) {
    // -1 stops the countdown ticker drawn by paintPlayerInfo.
    this.countdownMs = -1L;
    showPopup(this.currentId, this.currentLabel, false);
    
    this.highlightId = winnerId;
    // The local hand is turned face up only when the local player is the winner, otherwise face
    // down.
    if (this.cards != null)
      for (int i = 0; i < this.cards.size(); i++)
        ((Card)this.cards.elementAt(i)).faceUp = (AppController.selectedItem.id == winnerId);
    
    int j;
    for (int i = 0; i < this.seatOrder.length; i++) {
      PlayerEntry entry;
      if (((entry = (PlayerEntry) this.seats.elementAt(this.seatOrder[i])) != null) && 
        (entry.id != -1)) {
        for (j = 0; j < playerIds.length; j++) {
          if ((playerIds[j] != -1) && (entry.id == playerIds[j])) {
            // Winnings are added to the chips the seat already shows.
            entry.chips += winnings[j];
            
            // With flash above zero each hand is replaced by the revealed deck and its label shown
            // at the player's position; the winner's cards are turned face up.
            if (flash > 0) {
              entry.hand.removeAllElements();
              entry.hand = (Vector)decks.elementAt(j);
              this.currentLabel = labels[j];
              if (entry.id == winnerId) {
                for (int k = 0; k < entry.hand.size(); k++)
                  ((Card)entry.hand.elementAt(k)).faceUp = true;
              }
              Popup dialog;
              (dialog = new Popup()).setText(labels[j]);
              dialog.showAt(80, 
                popupAnchor(getPositionOf(playerIds[j])));
              Popup.active.removeAllElements();
            } else {
              // With flash zero or below, every card of the player is turned face down.
              for (int k = 0; k < entry.hand.size(); k++)
                ((Card)entry.hand.elementAt(k)).faceUp = false;
            }
            break;
          }
        }
      }
    }
    // Ends the turn: no deadline, no bet text, no active player, and resolved keeps update from
    // clearing commands.
    this.timestamp = 0L; this.message = ""; this.roundOver = true; this.activeId = -1; this.resolved = true;
    if (!this.finished) {
      // The exit command takes the middle key unless the table is finished.
      this.middleCommand = this.exitCommand;
      this.rightCommand = null;
    }
  }

  public final void onSelfRemoved(int playerId) {
    // Only the local player's removal shows the notice, whose button (id 97) leaves the room.
    if (playerId == AppController.selectedItem.id) {
      if (this.popup != null) {
        closePopup();
      }
      Dialog.show(Messages.get(62), null, this.quitButton, null);
    }
  }

  private void animateCards() {
    // Once every card has landed the animation stops and paintContent draws the hands.
    if (this.movedCount >= this.cardTotal) {
      this.animating = false;
      return;
    }
    for (int i = 0; i < this.cardTotal; i++) {
      Card card = (Card) this.animCards.elementAt(i);
      // Only the card at index movedCount moves; cards after it wait at the start and earlier
      // cards stay where they landed.
      if (i == this.movedCount) {
        // Target comes from stepIndex modulo the occupied positions; with animOrder {0, 2, 3} and
        // six cards, cards go to positions 0, 2, 3, 0, 2, 3.
        switch (this.animOrder[this.stepIndex % this.animOrder.length]) {
        case 0:
          // Moves straight down by animStep until it reaches handY, then snaps to centre and
          // counts as landed; a card already past its target lands on its first frame.
          if (card.posY < handY) {
            card.posX = AppSession.displayCenterX;
            card.posY += this.animStep;
            break;
          }
          this.movedCount += 1; this.stepIndex += 1;
          card.posX = AppSession.displayCenterX;
          card.posY = handY;
          
          break;
        case 1:
          // Moves down and left until sideY, then snaps to the left column at cardStep.
          if (card.posY < sideY) {
            card.posY += this.animStep;
            card.posX -= this.animStep;
            break;
          }
          this.movedCount += 1; this.stepIndex += 1;
          card.posY = sideY;
          card.posX = cardStep;
          
          break;
        case 2:
          // Moves up and left until its x reaches cardStep, then snaps to the top-left spot.
          if (card.posX > cardStep) {
            card.posX -= this.animStep;
            card.posY -= this.animStep;
            break;
          }
          this.movedCount += 1; this.stepIndex += 1;
          card.posX = cardStep;
          card.posY = cardTop;
          
          break;
        case 3:
          // Moves up and right until its x reaches the right inset, then snaps to the top-right
          // spot.
          if (card.posX < AppSession.displayWidth - cardStep) {
            card.posY -= this.animStep;
            card.posX += this.animStep;
            break;
          }
          this.movedCount += 1; this.stepIndex += 1;
          card.posY = cardTop;
          card.posX = AppSession.displayWidth - cardStep;
          
          break;
        case 4:
          // Moves down and right until sideY, then snaps to the right column.
          if (card.posY < sideY) {
            card.posY += this.animStep;
            card.posX += this.animStep;
            break;
          }
          this.movedCount += 1; this.stepIndex += 1;
          card.posY = sideY;
          card.posX = AppSession.displayWidth - cardStep;
        }
        
                  
      }
      // Every animation card, moving or not, gets style 0 on each frame.
      card.setStyle(0);
    }
  }

  private void showPayout(String text) {
    // The bet dialog's button (id 101) checks the typed amount against minBet, which is also
    // prefilled.
    InputDialog dialog = Dialog.show(text, this.betButton, Button.okButton, 1);
    dialog.input.setText(new StringBuffer().append(this.minBet).append("").toString());
  }

  private void showBetAmount(String message) {
    long playerChips = getChipsOf(AppController.selectedItem.id);
    String betText;
    long betValue;
    
    // Prefills the smaller of currentBet and chips: currentBet 100 with 500 chips gives
    // "(100/500)" and 100; currentBet 200 with 150 chips gives "(150)" and 150.
    if ((betValue = this.currentBet) < playerChips) {
      betText = new StringBuffer().append("(").append(betValue).append("/").append(playerChips).append(")").toString();
    } else {
      betText = new StringBuffer().append("(").append(playerChips).append(")").toString();
      betValue = playerChips;
    }
    // An empty message gets the default prompt, message 497 followed by the bracketed amounts.
    if (message.equals("")) {
      message = new StringBuffer().append(Messages.get(497)).append(betText).toString();
    }
    InputDialog dialog = Dialog.show(message, this.raiseButton, Button.okButton, 1);
    dialog.input.setText(new StringBuffer().append(betValue).append("").toString());
  }

  private long getChipsOf(int playerId) {
    // Searches through seatOrder and returns -1 when the id is not seated.
    for (int i = 0; i < this.seatOrder.length; i++) {
      PlayerEntry entry;
      if (((entry = (PlayerEntry)this.seats.elementAt(this.seatOrder[i])).id != -1) && 
        (entry.id == playerId)) {
        return entry.chips;
      }
    }
    return -1L;
  }

  private int getPositionOf(int playerId) {
    // Returns the screen position, 0 to 4, or -1 when the id is not seated.
    for (int i = 0; i < this.seatOrder.length; i++) {
      PlayerEntry entry;
      if (((entry = (PlayerEntry)this.seats.elementAt(this.seatOrder[i])).id != -1) && 
        (entry.id == playerId)) {
        return i;
      }
    }
    return -1;
  }

  public final void paintContent()
  {
    int i = 0; 
    // Positions are painted from 4 down to 0, so position 0 is drawn last and lies on top.
    for (i = this.seatOrder.length - 1; i >= 0; i--) 
    {
      PlayerEntry entry;
      if ((entry = (PlayerEntry)this.seats.elementAt(this.seatOrder[i])) != null) 
      {
        // Hands are skipped during the deal animation and for players who are out; names and chips
        // are always drawn.
        if ((this.gameStarted) && (!this.animating) && (entry.id != -1) && (!entry.out)) {
          paintCards(entry, i);
        }
        
        paintPlayerInfo(entry, i);
      }
    }
    // The animation advances once per paint, so its speed follows the frame rate.
    if (this.animating) 
    {
      animateCards();
    }
    // Before a game starts, a line with the table stake is shown near the bottom.
    if (!this.gameStarted)
    {
      Resources.smallFont.drawString(AppSession.graphics, new StringBuffer().append(Messages.get(60)).append(ArrayFiller.formatAmount(this.bet)).append(" ").append(Messages.get(395)).toString(), AppSession.displayCenterX, 
        AppSession.displayBottom - 15, 17);
    }
    // Popups are painted after the base content so they stay on top.
    super.paintContent();
    for (i = 0; i < Popup.active.size(); i++)
      ((Popup)Popup.active.elementAt(i)).paint();
  }
  
  private void paintCards(PlayerEntry entry, int position) {
    // A null hand skips painting even at position 0, where the local player's cards come from
    // cards instead.
    if (entry.hand != null) {
	  switch (position)
      {
      case 0:
        paintCardsPosition0(entry, position);        
        break;
      case 1:
    	paintCardsPosition1(entry, position);
        break;
      case 2:
    	 paintCardsPosition2(entry, position);
        break;
      case 3:
        paintCardsPosition3(entry, position);
        break;
      case 4:
        paintCardsPosition4(entry, position);
      }
    }
  }

private void paintCardsPosition4(PlayerEntry entry, int position) {
	// Cards run right to left at half steps: with cardStep 26, card 0 sits at width minus margin
	// minus 13 and card 1 at 13 pixels further left.
	for (int j = entry.hand.size() - 1; j >= 0; j--)
    {
      Card card;
      (card = new Card(((Card)entry.hand.elementAt(j)).value, (byte) 6)).faceUp = ((Card)entry.hand.elementAt(j)).faceUp;
      card.posX = (AppSession.displayWidth - Layout.margin - (cardStep >> 1) - (cardStep * j >> 1));
      card.posY = sideY;
      // Face-down cards get style 2 only after the round is over.
      if ((!card.faceUp) && (this.roundOver))
        card.setStyle(2);
      else
        card.setStyle(0);
      // The marker draw sits inside the loop, so it runs once per card at the same spot.
      if (entry.marked)
        AppSession.graphics.drawImage(Resources.chipImage, AppSession.displayWidth - Layout.margin - (cardStep >> 1), sideY + Layout.margin, 10);
    }
}

private void paintCardsPosition3(PlayerEntry entry, int position) {
	 for (int j = entry.hand.size() - 1; j >= 0; j--)
     {
       Card card;
       (card = new Card(((Card)entry.hand.elementAt(j)).value, (byte) 6)).faceUp = ((Card)entry.hand.elementAt(j)).faceUp;
       // Same x layout as position 4, at cardTop plus 10.
       card.posX = (AppSession.displayWidth - Layout.margin - (cardStep >> 1) - (cardStep * j >> 1));
       card.posY = (cardTop + 10);
       if ((!card.faceUp) && (this.roundOver))
         card.setStyle(2);
       else
         card.setStyle(0);
     }
     if (entry.marked) {
       AppSession.graphics.drawImage(Resources.chipImage, AppSession.displayWidth - Layout.margin - (cardStep >> 1), cardTop + Layout.margin, 24);
     }
}

private void paintCardsPosition2(PlayerEntry entry, int position) {
	for (int j = 0; j < entry.hand.size(); j++)
    {
      Card card;
      (card = new Card(((Card)entry.hand.elementAt(j)).value, (byte) 6)).faceUp = ((Card)entry.hand.elementAt(j)).faceUp;
      // Left-aligned half steps: card 0 at margin plus 13, card 1 at margin plus 26.
      card.posX = (Layout.margin + (cardStep >> 1) + (cardStep * j >> 1));
      card.posY = (cardTop + 10);
      if ((!card.faceUp) && (this.roundOver))
        card.setStyle(2);
      else
        card.setStyle(0);
    }
    if (entry.marked) {
      // The shift binds looser than the addition, so x is (margin + cardStep) / 2, e.g. 14 for a
      // margin of 2.
      AppSession.graphics.drawImage(Resources.chipImage, Layout.margin + cardStep >> 1, cardTop + Layout.margin, 20);
    }
}

private void paintCardsPosition1(PlayerEntry entry,  int position) {
	for (int j = 0; j < entry.hand.size(); j++)
    {
      Card card;
      (card = new Card(((Card)entry.hand.elementAt(j)).value, (byte) 6)).faceUp = ((Card)entry.hand.elementAt(j)).faceUp;
      // Same x layout as position 2, on the sideY row.
      card.posX = (Layout.margin + (cardStep >> 1) + (cardStep * j >> 1));
      card.posY = sideY;
      if ((!card.faceUp) && (this.roundOver))
        card.setStyle(2);
      else
        card.setStyle(0);
    }
    if (entry.marked) {
      // As at position 2, x is (margin + cardStep) / 2 because of operator precedence.
      AppSession.graphics.drawImage(Resources.chipImage, Layout.margin + cardStep >> 1, sideY + Layout.margin, 6);
    }
}

private void paintCardsPosition0(PlayerEntry entry,int position) {
	if (AppController.selectedItem.id == entry.id)
    {
      // Centres the local hand: with three cards the offset is 26, so cards sit at centre minus
      // 26, centre and centre plus 26.
      int offset = (this.cards.size() - 1) * 26 >> 1;
      for (int k = 0; k < this.cards.size(); k++)
      {
        Card newCard;
        (newCard = new Card(((Card)this.cards.elementAt(k)).value, (byte) 6)).faceUp = ((Card)this.cards.elementAt(k)).faceUp;
        
        newCard.posX = (AppSession.displayCenterX - offset + cardStep * k);
        newCard.posY = handY;
        // Face-down cards always get style 2; after the round, face-up cards are raised 10 pixels.
        if ((!newCard.faceUp) && (!this.roundOver)) {
          newCard.setStyle(2);
        }
        else if ((newCard.faceUp) && (!this.roundOver)) {
          newCard.setStyle(0);
        }
        else if ((newCard.faceUp) && (this.roundOver)) {
          newCard.posY = (handY - 10);
          newCard.setStyle(0);
        }
        else if ((!newCard.faceUp) && (this.roundOver)) {
          newCard.setStyle(2);
        }
      }
      
    }
    else
    {
      // Another player at position 0, used when no seat matches the local id, fans right from the
      // centre in half steps.
      for (int j = 0; j < entry.hand.size(); j++)
      {
        Card card;
        (card = new Card(((Card)entry.hand.elementAt(j)).value, (byte) 6)).faceUp = ((Card)entry.hand.elementAt(j)).faceUp;
        
        card.posX = AppSession.displayCenterX + (cardStep * j >> 1);
        card.posY = handY;
        if ((!card.faceUp) && (this.roundOver))
          card.setStyle(2);
        else
          card.setStyle(0);
      }
    }
    if (entry.marked)
      AppSession.graphics.drawImage(Resources.chipImage, AppSession.displayCenterX + Layout.margin, handY + Layout.margin, 3);
}

private void paintPlayerInfo(PlayerEntry entry, int position) {
	 String text = "";
     int barWidth = 0;
     if (this.gameStarted)
     {
       // Seconds left are the deadline minus the last tick, in whole seconds; 12500 ms left gives
       // 12.
       if (this.timestamp != 0L)
       {
         long time;
         
         time = (this.timestamp - this.tickTime) / 1000L;
         text = new StringBuffer().append(text).append(time).toString();
       }
       if (!text.equals(""))
       {
         // Example: 12 seconds give 45 * 12 / 30 = 18 pixels; remaining time above 30 seconds
         // gives a bar wider than barMaxWidth.
         barWidth = this.barMaxWidth * Integer.parseInt(text) / 30;
         if (!this.timedMode)
           Resources.getDefaultFont().drawString(AppSession.graphics, new StringBuffer().append(text).append("").toString(), AppSession.displayCenterX, AppSession.displayBottom - 30, 17);
       }
       // Runs once per painted seat, and each run clears the tickers before adding one, so a
       // single countdown ticker remains.
       if ((this.countdownMs != -1L) && (this.countdownMs != 0L))
       {
         BaseScreen.clearTickers();
         BaseScreen.addTicker(new Effect(AppSession.displayCenterX, AppSession.displayBottom - 
           10, 
           ArrayFiller.formatAmount(this.countdownMs), 0));
       }
     }
     if ((entry != null) && (entry.id != -1))
     {
       Image image;
       image = Resources.getSeatImage(entry.id, entry.rank);
       switch (position)
       {
       case 0:
       	// Only position 0 draws the bet message, above the local player's name.
       	if (!this.message.equals(""))
            Resources.textFont.drawString(AppSession.graphics, this.message, AppSession.displayCenterX, AppSession.displayHeight - Layout.footerHeight - 40 - 3 * Layout.margin, 3);
          // Portrait and turn or ready marker appear only before a game starts; the turn marker
          // takes precedence over ready.
          if ((!this.gameStarted) && (image != null))
          {
            AppSession.graphics.drawImage(image, AppSession.displayCenterX, 
              AppSession.displayHeight - Layout.footerHeight - (
              image.getHeight() > 15 ? image.getHeight() / 2 + 2 * Layout.margin : 20 + 2 * Layout.margin), 3);
            if (entry.id == this.turnId) {
              AppSession.graphics.drawImage(Resources.turnMarker, AppSession.displayCenterX - Resources.turnMarker.getWidth() - Layout.margin, AppSession.displayHeight - Layout.footerHeight - 20 - 2 * Layout.margin, 3);
            }
            else if (entry.ready) {
              AppSession.graphics.drawImage(Resources.readyMarker, AppSession.displayCenterX - Resources.readyMarker.getWidth() - Layout.margin, AppSession.displayHeight - Layout.footerHeight - 20 - 2 * Layout.margin, 3);
            }
            
          }
          // The active player's name blinks, shown on 16 of every 20 ticks.
          if ((this.activeId != entry.id) || ((this.activeId == entry.id) && (AppSession.tickCount % 20 <= 15)))
            Resources.smallFont.drawString(AppSession.graphics, entry.name, AppSession.displayCenterX, AppSession.displayHeight - Layout.footerHeight - 40 - Resources.smallFont.getHeight() - 2 * Layout.margin, 17);
          Resources.bigFont.drawString(AppSession.graphics, entry.getChipsText(), AppSession.displayCenterX, AppSession.displayHeight - Layout.footerHeight - 40 - 2 * Resources.smallFont.getHeight() - 2 * Layout.margin, 17);
          // The bar is drawn as a full background, then the filled part in one of three colours:
          // above 22 pixels, above 9, or lower.
          if ((this.activeId == entry.id) && (this.gameStarted) && (!entry.out) && (!this.roundOver))
          {
            AppSession.graphics.setColor(16316367);
            AppSession.graphics.fillRoundRect(AppSession.displayCenterX - (this.barMaxWidth >> 1), AppSession.displayHeight - Layout.footerHeight - 40 - 2 * Resources.smallFont.getHeight() - 2 * Layout.margin - 8, this.barMaxWidth, 8, 4, 4);
            if (barWidth > this.barMaxWidth / 2) {
              AppSession.graphics.setColor(4895047);
            }
            else if (barWidth > this.barMaxWidth / 5) {
              AppSession.graphics.setColor(16568841);
            }
            else {
              AppSession.graphics.setColor(15023672);
            }
            AppSession.graphics.fillRoundRect(AppSession.displayCenterX - (this.barMaxWidth >> 1), AppSession.displayHeight - Layout.footerHeight - 40 - 2 * Resources.smallFont.getHeight() - 2 * Layout.margin - 8, barWidth, 8, 4, 4);
          }
          
          // Marks the winner recorded by settleRound.
          if (this.highlightId == entry.id)
          {
            AppSession.graphics.drawImage(Resources.dealerMarker, AppSession.displayCenterX, AppSession.displayHeight - Layout.footerHeight - 40 - 2 * Resources.smallFont.getHeight() - 2 * Layout.margin, 33);
          }
          break;
        case 1:
          if ((!this.gameStarted) && (image != null))
          {
            AppSession.graphics.drawImage(image, 4, AppSession.displayBottom - (image.getHeight() >> 1) - 2 * Layout.margin, 6);
            if (entry.id == this.turnId) {
              AppSession.graphics.drawImage(Resources.turnMarker, 40, AppSession.displayBottom - (image.getHeight() >> 1) - Layout.margin, 6);
            }
            else if (entry.ready) {
              AppSession.graphics.drawImage(Resources.readyMarker, 40, AppSession.displayBottom - (image.getHeight() >> 1) - Layout.margin, 6);
            }
          }
          // Positions 1 to 4 repeat the same steps as position 0 with their own anchors and
          // coordinates.
          if ((this.activeId != entry.id) || ((this.activeId == entry.id) && (AppSession.tickCount % 20 <= 15)))
            Resources.smallFont.drawString(AppSession.graphics, entry.name, 4, AppSession.displayBottom - 2 * Layout.margin, 6);
          Resources.bigFont.drawString(AppSession.graphics, entry.getChipsText(), 4, AppSession.displayBottom + Resources.smallFont.getHeight() - 2 * Layout.margin, 6);
          if ((this.activeId == entry.id) && (this.gameStarted) && (!entry.out) && (!this.roundOver))
          {
            AppSession.graphics.setColor(16316367);
            AppSession.graphics.fillRoundRect(4, AppSession.displayBottom + 2 * Resources.smallFont.getHeight() + Layout.margin - 8, this.barMaxWidth, 8, 4, 4);
            if (barWidth > this.barMaxWidth / 2) {
              AppSession.graphics.setColor(4895047);
            }
            else if (barWidth > this.barMaxWidth / 5) {
              AppSession.graphics.setColor(16568841);
            }
            else {
              AppSession.graphics.setColor(15023672);
            }
            AppSession.graphics.fillRoundRect(4, AppSession.displayBottom + 2 * Resources.smallFont.getHeight() + Layout.margin - 8, barWidth, 8, 4, 4);
          }
          
          if (this.highlightId == entry.id)
          {
            AppSession.graphics.drawImage(Resources.dealerMarker, 4, AppSession.displayBottom - 40 - Resources.smallFont.getHeight(), 6);
          }
          break;
        case 2:
          if ((!this.gameStarted) && (image != null))
          {
            AppSession.graphics.drawImage(image, 4, 1 + Layout.margin, 20);
            if (entry.id == this.turnId) {
              // Precedence makes the y (1 + margin + 40) / 2, e.g. 21 for a margin of 1.
              AppSession.graphics.drawImage(Resources.turnMarker, 40, 1 + Layout.margin + 40 >> 1, 20);
            }
            else if (entry.ready) {
              AppSession.graphics.drawImage(Resources.readyMarker, 40, 1 + Layout.margin + 40 >> 1, 20);
            }
          }
          if ((this.activeId != entry.id) || ((this.activeId == entry.id) && (AppSession.tickCount % 20 <= 15)))
            Resources.smallFont.drawString(AppSession.graphics, entry.name, 4, 41 + Layout.margin, 20);
          Resources.bigFont.drawString(AppSession.graphics, entry.getChipsText(), 4, 40 + Resources.smallFont.getHeight() + 1 + Layout.margin, 20);
          if ((this.activeId == entry.id) && (this.gameStarted) && (!entry.out) && (!this.roundOver))
          {
            AppSession.graphics.setColor(16316367);
            AppSession.graphics.fillRoundRect(4, 40 + 2 * Resources.smallFont.getHeight() + 1 + Layout.margin, this.barMaxWidth, 8, 4, 4);
            if (barWidth > this.barMaxWidth / 2) {
              AppSession.graphics.setColor(4895047);
            }
            else if (barWidth > this.barMaxWidth / 5) {
              AppSession.graphics.setColor(16568841);
            }
            else {
              AppSession.graphics.setColor(15023672);
            }
            AppSession.graphics.fillRoundRect(4, 40 + 2 * Resources.smallFont.getHeight() + 1 + Layout.margin, barWidth, 8, 4, 4);
          }
          
          if (this.highlightId == entry.id)
          {
            AppSession.graphics.drawImage(Resources.dealerMarker, 4, 40 + 2 * Resources.smallFont.getHeight() + Layout.margin + 1, 20);
          }
          break;
        case 3:
          if ((!this.gameStarted) && (image != null))
          {
            AppSession.graphics.drawImage(image, AppSession.displayWidth - 4, Layout.margin + 1, 24);
            if (entry.id == this.turnId) {
              AppSession.graphics.drawImage(Resources.turnMarker, AppSession.displayWidth - 4 - 
                36, 1 + Layout.margin + 40 >> 1, 24);
            }
            else if (entry.ready) {
              AppSession.graphics.drawImage(Resources.readyMarker,AppSession.displayWidth - 4 - 
                36, 1 + Layout.margin + 40 >> 1, 24);
            }
          }
          if ((this.activeId != entry.id) || ((this.activeId == entry.id) && (AppSession.tickCount % 20 <= 15)))
            Resources.smallFont.drawString(AppSession.graphics, entry.name, AppSession.displayWidth - 4, 40 + Layout.margin + 1, 24);
          Resources.bigFont.drawString(AppSession.graphics, entry.getChipsText(), AppSession.displayWidth - 4, 40 + Resources.smallFont.getHeight() + Layout.margin + 1, 24);
          if ((this.activeId == entry.id) && (this.gameStarted) && (!entry.out) && (!this.roundOver))
          {
            AppSession.graphics.setColor(16316367);
            AppSession.graphics.fillRoundRect(AppSession.displayWidth - 4 - this.barMaxWidth, 40 + 2 * Resources.smallFont.getHeight() + Layout.margin + 1, this.barMaxWidth, 8, 4, 4);
            if (barWidth > this.barMaxWidth / 2) {
              AppSession.graphics.setColor(4895047);
            }
            else if (barWidth > this.barMaxWidth / 5) {
              AppSession.graphics.setColor(16568841);
            }
            else {
              AppSession.graphics.setColor(15023672);
            }
            AppSession.graphics.fillRoundRect(AppSession.displayWidth - 4 - this.barMaxWidth, 40 + 2 * Resources.smallFont.getHeight() + Layout.margin + 1, barWidth, 8, 4, 4);
          }
          
          if (this.highlightId == entry.id)
          {
            AppSession.graphics.drawImage(Resources.dealerMarker, AppSession.displayWidth - 4, 40 + 2 * Resources.smallFont.getHeight() + Layout.margin + 1, 24);
          }
          break;
        case 4:
          if ((!this.gameStarted) && (image != null))
          {
            AppSession.graphics.drawImage(image, AppSession.displayWidth - 4, AppSession.displayBottom - (image.getHeight() >> 1) - 2 * Layout.margin, 10);
            if (entry.id == this.turnId) {
              AppSession.graphics.drawImage(Resources.turnMarker, AppSession.displayWidth - 4 - 
                36, AppSession.displayBottom - (image.getHeight() >> 1) - 2 * Layout.margin, 10);
            }
            else if (entry.ready) {
              AppSession.graphics.drawImage(Resources.readyMarker, AppSession.displayWidth - 4 - 
                36, AppSession.displayBottom - (image.getHeight() >> 1) - 2 * Layout.margin, 10);
            }
          }
          if ((this.activeId != entry.id) || ((this.activeId == entry.id) && (AppSession.tickCount % 20 <= 15)))
            Resources.smallFont.drawString(AppSession.graphics, entry.name, AppSession.displayWidth - 4, AppSession.displayBottom - 2 * Layout.margin, 10);
          Resources.bigFont.drawString(AppSession.graphics, entry.getChipsText(), AppSession.displayWidth - 4, AppSession.displayBottom + Resources.smallFont.getHeight() - 2 * Layout.margin, 10);
          if ((this.activeId == entry.id) && (this.gameStarted) && (!entry.out) && (!this.roundOver))
          {
            AppSession.graphics.setColor(16316367);
            AppSession.graphics.fillRoundRect(AppSession.displayWidth - 4 - this.barMaxWidth, AppSession.displayBottom + 2 * Resources.smallFont.getHeight() + Layout.margin - 8, this.barMaxWidth, 8, 4, 4);
            if (barWidth > this.barMaxWidth / 2) {
              AppSession.graphics.setColor(4895047);
            }
            else if (barWidth > this.barMaxWidth / 5) {
              AppSession.graphics.setColor(16568841);
            }
            else {
              AppSession.graphics.setColor(15023672);
            }
            AppSession.graphics.fillRoundRect(AppSession.displayWidth - 4 - this.barMaxWidth, AppSession.displayBottom + 2 * Resources.smallFont.getHeight() + Layout.margin - 8, barWidth, 8, 4, 4);
          }
          
          if (this.highlightId == entry.id)
          {
            AppSession.graphics.drawImage(Resources.dealerMarker, AppSession.displayWidth - 4, AppSession.displayBottom - 40 - Resources.smallFont.getHeight(), 10);
          }
        }
      }
	
}

/**
 * The cards are loaded again each time the table is shown; onHide releases them.
 */
public final void refreshDialog() {
    // Resources are loaded again after the base refresh, matching what onHide unloads.
    super.refreshDialog();
    Resources.loadCards();
    Resources.loadFonts();
    Resources.loadButtons();
  }

  public final void onHide() {
	  // Cards, buttons and fonts are released, fonts reloaded, and then unloadAll runs.
	  Resources.unloadCards();
	  Resources.unloadButtons();
	  Resources.unloadFonts();
	  Resources.reloadFonts();
	  Resources.unloadAll();
  }

  public final void onCommand(Object command) {
    // The command arrives as an Object array whose first element is the pressed Button; its id
    // selects the case.
    Button button = (Button)((Object[])command)[0];

    switch (button.id)
    {
    case 90:
      // The payout prompt shows minBet over the player's chips, e.g. "(50/800)".
      long chips = getChipsOf(AppController.selectedItem.id);
      showPayout(new StringBuffer().append(Messages.get(498)).append("(").append(this.minBet).append("/").append(chips).append(")").toString());
      break;
    case 91:
      showBetAmount("");
      break;
    case 92:
      // Ids 92 to 95 send action codes 3, 6, 5 and 4 with no amount (-1).
      Actions.perform(this.roomType, this.roomIndex, (byte) 3, -1);
      break;
    case 93:
      Actions.perform(this.roomType, this.roomIndex, (byte) 6, -1);
      break;
    case 94:
      Actions.perform(this.roomType, this.roomIndex, (byte) 5, -1);
      break;
    case 95:
      Actions.perform(this.roomType, this.roomIndex, (byte) 4, -1);
      break;
    case 96:
      showActionButtons();
      break;
    case 103:
      // The open dialog must be an InputDialog; a negative amount returns with the dialog still
      // open, and unreadable text is swallowed, leaving it open too.
      InputDialog insureDialog = (InputDialog)BaseScreen.activeDialog;
      try {
        int amount;
        if ((amount = Integer.parseInt(insureDialog.input.getText())) < 0) {
          return;
        }

    	((BaseScreen)AppSession.getDisplay()).dismissActiveDialog();
        Actions.perform(this.roomType, this.roomIndex, (byte) 36, amount);
      }
      catch (Exception e) {
      }
      break;
    case 105:
      // Ids 105 and 107 send codes 19 and 30 with no amount.
      Actions.perform(this.roomType, this.roomIndex, (byte) 19, -1);
      break;
    case 107:
      Actions.perform(this.roomType, this.roomIndex, (byte) 30, -1);
      break;
    case 108:
    	InputDialog clearDialog = (InputDialog)BaseScreen.activeDialog;
      try {
        int amount;
        if ((amount = Integer.parseInt(clearDialog.input.getText())) < 0) {
        	return;
        }
    	((BaseScreen)AppSession.getDisplay()).dismissActiveDialog();
        // The range shown by showRange is not checked here; any amount of zero or more is sent as
        // action 39.
        Actions.perform(this.roomType, this.roomIndex, (byte) 39, amount);
      }
      catch (Exception e) {
      }
      break;
    case 109:
      Actions.perform(this.roomType, this.roomIndex, (byte) 41, -1);
      break;
    case 97:
      {
    	   // Makes this table the displayed screen if needed, shows message 143 and asks to leave
    	   // the room.
    	   if (!AppSession.isDisplayed(this))
    	    {
    	      ((BaseScreen)AppSession.getDisplay()).navigateTo((BaseScreen)null);
    	    }
    	   
    	    String text;
    	    Dialog.showInfo(text = Messages.get(143), false);
    	    Actions.perform(this.roomType);
    	    break;
      }
    case 101:
      InputDialog betDialog = (InputDialog)BaseScreen.activeDialog;
      try {
        int amount;
        // Amounts below minBet reopen the bet dialog with message 499 and the minimum, e.g. "50";
        // when minBet is zero or more this test also catches every negative amount.
        if ((amount = Integer.parseInt(betDialog.input.getText())) < this.minBet) {
          showPayout(new StringBuffer().append(Messages.get(499)).append(this.minBet).toString());
          return;
        }
        else if (amount < 0) {
        	return;
        }
        else {
        ((BaseScreen)AppSession.getDisplay()).dismissActiveDialog();
        Actions.perform(this.roomType, this.roomIndex, (byte) 1, amount);
        break;
        
        }      
      }
      catch (Exception e) {}
      break;
    case 102:
      InputDialog raiseDialog = (InputDialog)BaseScreen.activeDialog;
      try {
        int amount = Integer.parseInt(raiseDialog.input.getText());
      	long playerChips = getChipsOf(AppController.selectedItem.id);
        // Refused only when below both currentBet and the player's chips: currentBet 100, chips 60
        // and 60 typed is accepted; 40 typed reopens the dialog with "(60)".
        if (amount < this.currentBet && amount < playerChips) {
          if (this.currentBet < playerChips) { 
        	  showBetAmount(
        		        new StringBuffer().append(Messages.get(499)).append(this.currentBet).toString());
            return;
          }
        	  showBetAmount(
      		        new StringBuffer().append(Messages.get(497)).append("(").append(playerChips).append(")").toString());
          return;
        }
        if (amount < 0) {
            return;
        }
        ((BaseScreen)AppSession.getDisplay()).dismissActiveDialog();
        // An accepted amount closes the dialog and is sent as action 2.
        Actions.perform(this.roomType, this.roomIndex, (byte) 2, amount);
      }
      catch (Exception e) {}
      break;
    case 104:
      // A positive result code only closes the result dialog; zero or less opens the table menu.
      if (this.resultCode > 0) {
        ((BaseScreen)AppSession.getDisplay()).dismissActiveDialog();
      } else {
        goBack();
      }
      break;
    case 106:
      ((BaseScreen)AppSession.getDisplay()).dismissActiveDialog();
      break;
    default:
      super.onCommand(command);
    }
  }

  protected final void goBack() {
    int i = 0;
    
    Vector menu = new Vector();
    // Counts occupied seats; example with three players, not finished, local turn holder and no
    // game running: buy-in, leave, invite, help, start, buzz, chat refresh, back.
    for (int j = 0; j < this.seats.size(); j++) {
      if (((PlayerEntry)this.seats.elementAt(j)).id != -1) {
        i++;
      }
    }
    // Buy-in needs an open table and company; rebuy needs a finished table with fewer than six
    // occupied seats.
    if ((!this.finished) && (i > 1))
      menu.addElement(this.buyinButton);
    else if ((this.finished) && (i < 6))
      menu.addElement(this.rebuyButton);
    // Leave, invite and start are offered only to the turn holder before a game starts.
    if ((this.turnId == AppController.selectedItem.id) && (!this.gameStarted)) {
      menu.addElement(this.leaveCommand);
      if (i > 1) {
        menu.addElement(this.inviteCommand);
      }
    }
    menu.addElement(this.helpCommand);
    if ((!this.gameStarted) && (this.turnId == AppController.selectedItem.id)) {
      menu.addElement(this.startGameCommand);
    }
    if ((i > 1) && (!this.finished)) {
      menu.addElement(this.buzzCommand);
    }
    menu.addElement(AppController.chatRefreshCommand);
    menu.addElement(this.backCommand);
    showMenu(menu, 0);
  }

  protected final void showSideMenu() {
    Vector menu;
    (menu = new Vector()).addElement(this.sendButton);
    menu.addElement(this.chatCommand);
    showMenu(menu, 0);
  }

  protected final void exitScreen() {
    // Local round flags are reset before action 13 is sent, so refreshButtons, seeing roundOver
    // false, can restore the middle command.
    this.gameStarted = false;
    this.roundOver = false;
    this.highlightId = -1;
    this.countdownMs = -1L;
    refreshButtons();

    Actions.perform(this.roomType, this.roomIndex, (byte) 13, -1);
  }

  /**
   * Toggles the local player's ready state; depends on mySeatIndex being set by setupRoom.
   */
  protected final void refreshRoom() {
    // Sends the opposite of the stored ready flag; the flag itself changes only when setSeatFlag
    // calls setReady, and a mySeatIndex of -1 makes elementAt throw.
    boolean ready = !((ListItem)this.seats.elementAt(this.mySeatIndex)).ready;
    Actions.perform(this.roomType, this.roomIndex, ready);
  }

  protected final void resetSpritePositions() {}

  public final void onInputSubmitted(String text) {
    // Input is dropped once the table is finished.
    if (!this.finished)
      super.onInputSubmitted(text);
  }

  public final void setSeatEntry(int i, ListItem item) {
    // item must be a PlayerEntry, or the cast throws.
    setSeat(i, (PlayerEntry)item);
  }

  public final void setSeatValue(int seat, int host) {
    clearSeat(seat);
    setTurn(host);
    refreshButtons();
  }

  public final void setSeatFlag(int playerId, boolean ready)
  {
    // The local player's own flag change closes whatever dialog is open.
    if (playerId == AppController.selectedItem.id) {
      ((BaseScreen)AppSession.getDisplay()).dismissActiveDialog();
    }
    setReady(playerId, ready);
    refreshButtons();
  }

  public final int[] seatPosition(int seat) {
    // Always null; callers get no seat coordinates from this table.
    return null;
  }

  public final void restoreState(boolean choosing, boolean keepMessage, String text, int[] actions, Vector hand, int currentBet, long countdown, Vector entries, int timeout, boolean inRound, int activeId, byte chooseTimeout)
  {
    // A running round is rebuilt: resetRound restarts the deal animation, then either the
    // selection dialog opens with its own deadline and a visible count, or a bar-only turn timer
    // runs.
    if (inRound) {
      resetRound();
      if (choosing) {
        this.timedMode = false;
        this.timestamp = (System.currentTimeMillis() + chooseTimeout * 1000);
        Dialog dialog;
        
        (dialog = new SelectionScreen(hand)).open(false);
      }
      else {
        this.timedMode = true;
        this.timestamp = (System.currentTimeMillis() + timeout * 1000);
      }
      this.activeId = activeId;
      this.currentBet = currentBet;
      // The stored stake becomes the minimum bet; actions are taken only when the local player is
      // the active one.
      this.minBet = this.bet;
      this.countdownMs = countdown;
      if (AppController.selectedItem.id == activeId)
        slotActions = actions;
      // keepMessage true leaves the current bet text as it is.
      if (!keepMessage) {
        this.message = text;
      }
    }

    
    // Walks the first five seat entries directly and copies chips, marker and card values from the
    // matching snapshot entry.
    for (int j = 0; j < this.seatOrder.length; j++) {
      PlayerEntry seatEntry;
      if (((seatEntry = (PlayerEntry)this.seats.elementAt(j)) != null) && 
        (seatEntry.id != -1))
      {

        for (int m = 0; m < entries.size(); m++) {
          PlayerEntry stateEntry;
          if (((stateEntry = (PlayerEntry)entries.elementAt(m)) != null) && 
            (stateEntry.id != -1) && 
            (seatEntry.id == stateEntry.id))
          {
            seatEntry.chips = stateEntry.chips;
            seatEntry.marked = stateEntry.marked;
            if (AppController.selectedItem.id == stateEntry.id)
              this.cards = hand;
            // New cards keep only the value; the local player's cards are taken from hand instead.
            seatEntry.hand = new Vector();
            for (int n = 0; n < stateEntry.hand.size(); n++) {
              byte value = ((Card)stateEntry.hand.elementAt(n)).value;
              seatEntry.hand.addElement(new Card(value, (byte) 6));
            }
            // A non-empty status text is shown as the seat's popup.
            if (stateEntry.statusText.equals("")) break;
            showPopup(stateEntry.id, stateEntry.statusText, true);
            break; }
        }
      }
    }
  }

  public final void sendAction(byte value)
  {
    // Sends code 43 with the given value through Actions.sendValue rather than Actions.perform.
    Actions.sendValue(this.roomType, this.roomIndex, (byte) 43, value);
  }

  public final void applyCardSwap(int[] playerIds, byte[] values)
  {
    int i;
    
    // The selection dialog is closed when it is the open dialog.
    if ((BaseScreen.activeDialog instanceof SelectionScreen)) {
      dismissActiveDialog();
    }
    for ( i = 0; i < this.seatOrder.length; i++) {
      PlayerEntry entry;
      if (((entry = (PlayerEntry)this.seats.elementAt(this.seatOrder[i])) != null) && 
        (entry.id != -1))
      {

        for (int k = 0; k < playerIds.length; k++) {
          if (playerIds[k] == entry.id) {
            if (playerIds[k] == AppController.selectedItem.id) {
              // If the sent value matches the first card, the two cards swap, so that value ends
              // at index 1: [7, 12] with 7 becomes [12, 7]; either way card 1 is shown and card 0
              // hidden.
              if (values[k] == ((Card)this.cards.elementAt(0)).value) {
                byte b = ((Card)this.cards.elementAt(1)).value;
                ((Card)this.cards.elementAt(1)).value = ((Card)this.cards.elementAt(0)).value;
                ((Card)this.cards.elementAt(0)).value = b;
              }
              ((Card)this.cards.elementAt(0)).faceUp = false;
              ((Card)this.cards.elementAt(1)).faceUp = true;
              break;
            }
            
            ((Card)entry.hand.elementAt(1)).value = values[k];
            break;
          }
          
        }
      }
    }
  }

  private void refreshButtons() {
    // The left command is always reset to the default.
    this.leftCommand = this.defaultCommand;
    if (this.turnId == AppController.selectedItem.id) 
    {
      // The turn holder gets the start command labelled with message 343, unless the round is
      // over.
      if (!this.roundOver)
      {
        this.startCommand.label = Messages.get(343);
        this.middleCommand = this.startCommand;
      }
      
    }
    else {
      for (int i = 0; i < this.seats.size(); i++) {
        PlayerEntry entry;
        if ((entry = (PlayerEntry)this.seats.elementAt(i)).id == AppController.selectedItem.id) {
          // Other players get the cancel command, labelled 271 when not ready and 218 when ready;
          // after a round it is relabelled but not installed.
          if (!entry.ready) {
            this.cancelCommand.label = Messages.get(271);
          }
          else
            this.cancelCommand.label = Messages.get(218);
          if (!this.roundOver)
            this.middleCommand = this.cancelCommand;
        }
      }
    }
  }



}
