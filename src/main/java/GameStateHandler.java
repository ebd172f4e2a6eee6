/*
 * Decodes card-table messages and passes each decoded update to the current screen, cast to
 * CardTable. handle switches on the message type: 20 starts a seat timer, 82 reads a sub-command
 * byte that picks one of many payload layouts, 1902 removes a player, and 2200 restores the whole
 * table. Every field is read from m.input() in wire order, so each read, including the discarded
 * ones, keeps the later fields aligned. Any exception thrown while reading, casting or calling the
 * screen is swallowed by the single catch, and that update is dropped. canHandle accepts only game
 * type 6.
 */
import java.util.Vector;

public final class GameStateHandler implements ModeHandler {

    /**
     * Each branch reads only its own fields and then returns or breaks. An unmatched type returns
     * at once. An unmatched sub-command of type 82 just falls out once its selector byte has been
     * read.
     */
    public final void handle(Message m) {
        try {
            switch (m.type) {
                case 20: {
                    // The two leading bytes are read only to skip them; the seat index and a
                    // duration in seconds follow.
                    m.input().readByte();
                    m.input().readByte();
                    byte seat = m.input().readByte();
                    int seconds = m.input().readInt();
                    ((CardTable) AppController.currentScreen).startTimer(seat, seconds);
                    break;
                }

                case 82: {
                    int[] cardValues;
                    // These arrays are shared by the sub-commands below, and each sub-command uses
                    // only some of them. Slots that no entry fills keep -1, and most of these
                    // arrays hold at most five entries.
                    ArrayFiller.fill(cardValues = new int[4], -1);
                    int[] vals;
                    ArrayFiller.fill(vals = new int[5], -1);
                    byte[] scores = {-1, -1, -1, -1, -1};
                    long[] amounts = {-1L, -1L, -1L, -1L, -1L};
                    String[] specials = {"", "", "", "", ""};
                    byte[] ranks = {-1, -1, -1, -1, -1};
                    byte b;
                    // The selector is kept in b because cases 1 to 6 share one body and pass b on
                    // as the action kind.
                    switch (b = m.input().readByte()) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6: {
                            m.input().readByte();
                            m.input().readByte();
                            int playerId = m.input().readInt();
                            String label = m.input().readUTF();
                            // This int sits between the label and the chip count and is read only
                            // to discard it.
                            m.input().readInt();
                            int chips = m.input().readInt();
                            ((CardTable) AppController.currentScreen).onAction(playerId, chips, label, b);
                            return;
                        }

                        case 7: {
                            m.input().readByte();
                            m.input().readByte();
                            int i1 = 0;
                            // Reads (int, byte) pairs until the stream is empty, so slot i1 of
                            // vals goes with slot i1 of scores. A sixth pair would overrun the
                            // five-slot arrays, and the exception, caught below, would drop the
                            // update before applyCards runs.
                            while (m.input().available() > 0) {
                                vals[i1] = m.input().readInt();
                                scores[i1] = m.input().readByte();
                                i1++;
                            }

                            ((CardTable) AppController.currentScreen).applyCards(vals, scores);
                            return;
                        }

                        case 10: {
                            byte count;
                            // The count is a signed byte, so at most 127 entries can arrive. A
                            // negative count makes the allocation throw, and the catch turns that
                            // into a silent drop.
                            int[] ids = new int[count = m.input().readByte()];
                            int[] values = new int[count];
                            ArrayFiller.fill(ids, -1);
                            ArrayFiller.fill(values, -1);
                            for (int k = 0; k < count; k++) {
                                ids[k] = m.input().readInt();
                                values[k] = m.input().readInt();
                            }

                            ((CardTable) AppController.currentScreen).updateBets(ids, values);
                            return;
                        }

                        case 12: {
                            byte count;
                            int[] ids = new int[count = m.input().readByte()];
                            boolean[] flags = new boolean[count];
                            ArrayFiller.fill(ids, -1);
                            // Element i of hands holds the cards of ids[i]. Because i1 always
                            // equals the vector's current size, insertElementAt appends in player
                            // order.
                            Vector hands = new Vector();
                            for (int i1 = 0; i1 < count; i1++) {
                                ids[i1] = m.input().readInt();
                                flags[i1] = m.input().readBoolean();
                                // Each player record is an id, a boolean flag, then a count byte
                                // followed by that many card bytes.
                                byte cardCount = m.input().readByte();
                                Vector cards = new Vector();
                                for (int k = 0; k < cardCount; k++) {
                                    byte card = m.input().readByte();
                                    cards.addElement(new Card(card, (byte) 6));
                                }

                                hands.insertElementAt(cards, i1);
                            }

                            ((CardTable) AppController.currentScreen).updateCards(ids, flags, hands);
                            return;
                        }

                        case 19: {
                            m.input().readByte();
                            m.input().readByte();
                            // After the two skipped bytes, the payload is a single UTF string.
                            String text = m.input().readUTF();
                            ((CardTable) AppController.currentScreen).showBetInfo(text);
                            return;
                        }

                        case 29: {
                            m.input().readByte();
                            m.input().readByte();
                            m.input().readByte();
                            String name = m.input().readUTF();
                            byte[] extra = new byte[5];
                            int i1 = 0;
                            while (m.input().available() > 0) {
                                extra[i1] = m.input().readByte();
                                i1++;
                            }
                            ((CardTable) AppController.currentScreen).setMessage(name);
                            break;
                        }

                        case 32: {
                            m.input().readByte();
                            m.input().readByte();
                            // Only the player id follows the two skipped bytes.
                            int playerId = m.input().readInt();
                            ((CardTable) AppController.currentScreen).onSelfRemoved(playerId);
                            return;
                        }

                        case 34: {
                            int i1 = 0;
                            // cardCount is declared outside the loop. The value passed to
                            // settleRound is therefore the card count of the last entry read, or 0
                            // when nothing follows the round index.
                            byte cardCount = 0;
                            Vector hands = new Vector();
                            m.input().readByte();
                            m.input().readByte();
                            // After the round index, entries repeat until the stream is used up.
                            // Each entry is an id, an int amount widened into the long array, and
                            // a card count byte.
                            int roundIndex = m.input().readInt();
                            while (m.input().available() > 0) {
                                vals[i1] = m.input().readInt();
                                amounts[i1] = m.input().readInt();
                                // A positive card count means the entry also carries its cards, a
                                // rank byte and a UTF text. With zero cards, only an empty vector
                                // is appended, so hands keeps one vector per entry and that
                                // entry's text stays an empty string.
                                if ((cardCount = m.input().readByte()) > 0) {
                                    Vector cards = new Vector();
                                    for (int k = 0; k < cardCount; k++) {
                                        byte card = m.input().readByte();
                                        cards.addElement(new Card(card, (byte) 6));
                                    }

                                    hands.insertElementAt(cards, i1);
                                    ranks[i1] = m.input().readByte();
                                    specials[i1] = m.input().readUTF();
                                } else {
                                    hands.addElement(new Vector());
                                }
                                i1++;
                            }

                            ((CardTable) AppController.currentScreen).settleRound(roundIndex, vals, amounts,
                                    specials, hands, cardCount);
                            return;
                        }

                        case 35: {
                            m.input().readByte();
                            m.input().readByte();
                            int countdownMs = m.input().readInt();
                            ((CardTable) AppController.currentScreen).setCountdown(countdownMs);
                            return;
                        }

                        case 36: {
                            m.input().readByte();
                            m.input().readByte();
                            // The layout is a text, an int table value, then a count byte and that
                            // many (id, card list) records; the count is passed on as total.
                            String text = m.input().readUTF();
                            int tableValue = m.input().readInt();
                            byte total;
                            int[] ids;
                            ArrayFiller.fill(ids = new int[total = m.input().readByte()], -1);
                            Vector hands = new Vector();
                            for (int i1 = 0; i1 < total; i1++) {
                                ids[i1] = m.input().readInt();
                                byte cardCount = m.input().readByte();
                                Vector cards = new Vector();
                                for (int k = 0; k < cardCount; k++) {
                                    byte card = m.input().readByte();
                                    cards.addElement(new Card(card, (byte) 6));
                                }

                                hands.insertElementAt(cards, i1);
                            }

                            ((CardTable) AppController.currentScreen).showResult(tableValue, text, total, ids,
                                    hands);
                            return;
                        }

                        case 37: {
                            m.input().readByte();
                            m.input().readByte();
                            int playerId = m.input().readInt();
                            long amount = m.input().readLong();
                            byte rank = m.input().readByte();
                            int i1 = 0;
                            // Up to four card bytes follow the rank, each widened to int, and
                            // unfilled slots stay -1. A fifth byte would overflow cardValues, and
                            // the catch would drop the update.
                            while (m.input().available() > 0) {
                                cardValues[i1] = m.input().readByte();
                                i1++;
                            }

                            ((CardTable) AppController.currentScreen).setRoundState(playerId, cardValues, amount, rank);
                            return;
                        }

                        case 38: {
                            m.input().readByte();
                            m.input().readByte();
                            Vector cards = new Vector();
                            // This sub-command always carries exactly two card bytes, with no
                            // count prefix.
                            for (int k = 0; k < 2; k++) {
                                byte card = m.input().readByte();
                                cards.addElement(new Card(card, (byte) 6));
                            }

                            ((CardTable) AppController.currentScreen).startGame(cards);
                            return;
                        }

                        case 39: {
                            m.input().readByte();
                            m.input().readByte();
                            int playerId = m.input().readInt();
                            long amount = 0L;
                            // The long amount is optional. If the stream is already empty after
                            // the player id, 0 is passed instead.
                            if (m.input().available() > 0) {
                                amount = m.input().readLong();
                            }

                            ((CardTable) AppController.currentScreen).setPot(playerId, amount);
                            return;
                        }

                        case 41: {
                            m.input().readByte();
                            m.input().readByte();
                            int playerId = m.input().readInt();
                            int value = m.input().readInt();
                            ((CardTable) AppController.currentScreen).showRange(playerId, value);
                            return;
                        }

                        case 43: {
                            // This uses the same (int, byte) pair layout as sub-command 7, but
                            // with no leading bytes to skip.
                            int i1 = 0;
                            while (m.input().available() > 0) {
                                vals[i1] = m.input().readInt();
                                scores[i1] = m.input().readByte();
                                i1++;
                            }

                            ((CardTable) AppController.currentScreen).applyCardSwap(vals, scores);
                            return;
                        }

                        // Unknown sub-commands are ignored once their selector byte has been read.
                        default:
                            break;
                    }
                    break;
                }

                case 1902: {
                    // Type 1902 has no sub-command: its payload is two ints, the player id and the
                    // host id.
                    int playerId = m.input().readInt();
                    int hostId = m.input().readInt();
                    ((CardTable) AppController.currentScreen).removePlayer(playerId, hostId);
                    break;
                }

                case 2200: {
                    // These defaults reach restoreState when the snapshot carries no hand: null
                    // cards, null point values, seat -1 and an empty table name.
                    String tableName = "";
                    int selfSeat = -1;
                    int selfScore = 0;
                    long potAmount = 0L;
                    Vector myCards = null;
                    int[] pointValues = null;
                    boolean isTurn = false;
                    byte dealer = 0;
                    byte gameType = m.input().readByte();
                    boolean isWatching = m.input().readBoolean();
                    boolean hasHand;
                    // The hand block is read only when this flag is true. All of its fields must
                    // be read before the seat list, because the list follows it directly in the
                    // stream.
                    if (hasHand = m.input().readBoolean()) {
                        byte cCount = m.input().readByte();
                        myCards = new Vector();
                        for (int i1 = 0; i1 < cCount; i1++) {
                            myCards.addElement(new Card(m.input().readByte(), (byte) 6));
                        }

                        // A client that is not watching gets one extra byte, which is discarded,
                        // and then the table name. A watcher's stream goes straight from the cards
                        // to the seat int.
                        if (!isWatching) {
                            m.input().readByte();
                            tableName = m.input().readUTF();
                        }

                        selfSeat = m.input().readInt();
                        selfScore = m.input().readInt();
                        byte pointCount;
                        // Point values arrive as a count byte followed by that many signed bytes,
                        // each widened to int.
                        ArrayFiller.fill(pointValues = new int[pointCount = m.input().readByte()], -1);
                        for (int i1 = 0; i1 < pointCount; i1++) {
                            pointValues[i1] = m.input().readByte();
                        }

                        dealer = m.input().readByte();
                        isTurn = m.input().readBoolean();
                    }

                    // count covers every seat slot, including empty ones.
                    byte count = m.input().readByte();
                    Vector playerEntries = new Vector();
                    for (int i1 = 0; i1 < count; i1++) {
                        int playerId;
                        // An id of -1 marks an empty seat. Nothing else is read for it and no
                        // entry is added, so playerEntries can be shorter than count.
                        if ((playerId = m.input().readInt()) != -1) {
                            PlayerEntry pe;
                            (pe = new PlayerEntry()).id = playerId;
                            pe.chips = m.input().readInt();
                            // Each player's int is summed into potAmount as a long; for example,
                            // two players sending 100 and 250 give 350.
                            potAmount += (long) m.input().readInt();
                            pe.marked = m.input().readBoolean();
                            pe.statusText = m.input().readUTF();
                            byte cardCount = m.input().readByte();
                            pe.hand = new Vector();
                            for (int k = 0; k < cardCount; k++) {
                                pe.hand.addElement(new Card(m.input().readByte(), (byte) 6));
                            }

                            playerEntries.addElement(pe);
                        }
                    }
                    ((CardTable) AppController.currentScreen).restoreState(isTurn, isWatching, tableName,
                            pointValues, myCards, selfScore, potAmount, playerEntries, dealer, hasHand,
                            selfSeat, gameType);
                    return;
                }

                default:
                    return;
            }

        } catch (Exception e) {
        }
    }

    /**
     * Returns true for game type 6 and false for every other value.
     */
    public final boolean canHandle(byte gameType) {
        if (gameType == 6) {
            return true;
        }
        return false;
    }
}
