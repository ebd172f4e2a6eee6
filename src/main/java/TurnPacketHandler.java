/*
 * Decodes turn-based game messages and passes the results to the current screen, cast to
 * GameModel. Type 19 updates the table value only when its room and table ids match the screen.
 * Type 47 switches on a sub-command byte for turn, bid, deal, hand values, time left, results and
 * a display reset. Type 2200 restores a game in progress. Every hand read here is exactly 13 card
 * bytes with no count prefix, each wrapped as a Card with 16. Read and cast errors are swallowed
 * by the single catch.
 */
import java.util.Vector;

public final class TurnPacketHandler implements ModeHandler {

    public final void handle(Message msg) {
        try {
            switch (msg.type) {

                case 19: {
                    // All three fields are read before the check, so the message is fully consumed
                    // even when the room or table does not match and nothing is updated.
                    byte roomId = msg.input().readByte();
                    byte tableId = msg.input().readByte();
                    int value = msg.input().readInt();
                    if (((GameModel) AppController.currentScreen).roomId == roomId
                                    && ((GameModel) AppController.currentScreen).tableId == tableId) {
                            ((GameModel) AppController.currentScreen).updateTable(value);
                    }
                    break;
                }

                case 47: {
                        byte b;
                        // The sub-command byte picks the layout. Every case except 50 returns as
                        // soon as it has called the screen.
                        switch (b = msg.input().readByte()) {
                                case 10:
                                   ((GameModel) AppController.currentScreen).setTurn(msg.input().readByte());
                                   return;

                                case 15: {
                                        byte seat = msg.input().readByte();
                                        byte bid = msg.input().readByte();

                                        ((GameModel) AppController.currentScreen).setBid(seat, bid);

                                        return;
                                }

                                case 20: {
                                        byte seat = msg.input().readByte();
                                        // On the wire the order is seat, round, leader, 13 cards,
                                        // then trump. The screen receives leader after the hand,
                                        // so the argument order differs from the read order.
                                        byte round = msg.input().readByte();
                                        byte leader = msg.input().readByte();
                                        Vector hand = new Vector();
                                        for (int index = 0; index < 13; index++) {
                                                hand.addElement(new Card(msg.input().readByte(), (byte) 16));
                                        }
                                        byte trump = msg.input().readByte();
                                        ((GameModel) AppController.currentScreen).dealHand(seat, round, hand, leader, trump);
                                        return;
                                }

                                case 25: {
                                        // These 13 raw bytes are kept as bytes and are not wrapped
                                        // as cards.
                                        byte[] handValues = new byte[13];
                                        for (int i2 = 0; i2 < 13; i2++) {
                                                handValues[i2] = msg.input().readByte();
                                        }

                                        ((GameModel) AppController.currentScreen).setHandValues(handValues);
                                        return;
                                }

                                case 30:
                                        ((GameModel) AppController.currentScreen).setTimeLeft(msg.input().readInt());
                                        return;

                                case 40: {
                                        // The first record is short: id, score, total score and
                                        // seat, with no cards. Each later record, read until the
                                        // stream is empty, adds 13 cards and seven trailing bytes,
                                        // from seat through points.
                                        Vector results = new Vector();
                                        SeatState first;
                                        (first = new SeatState()).playerId = msg.input()
                                                        .readInt();
                                        first.score = msg.input().readInt();
                                        first.totalScore = msg.input().readInt();
                                        first.seat = msg.input().readByte();

                                        results.addElement(first);
                                        while (msg.input().available() > 0) {
                                                SeatState bag;
                                                (bag = new SeatState()).playerId = msg
                                                                .input().readInt();
                                                bag.score = msg.input().readInt();
                                                bag.totalScore = msg.input().readInt();
                                                Vector cards = new Vector();
                                                for (int index = 0; index < 13; ++index) {
                                                        cards.addElement(new Card(
                                                                        msg.input().readByte(), (byte) 16));
                                                }

                                                bag.cards = cards;
                                                bag.seat = msg.input().readByte();
                                                bag.bid = msg.input().readByte();
                                                bag.tricks = msg.input().readByte();
                                                bag.bonus = msg.input().readByte();
                                                bag.penalty = msg.input().readByte();
                                                bag.rank = msg.input().readByte();
                                                // For example, two following records with points 3
                                                // and 5 raise first.points by 8 before showResults
                                                // receives the vector.
                                                bag.points = msg.input().readByte();
                                                // the first entry collects the points of all following ones
                                                first.points += bag.points;
                                                results.addElement(bag);
                                        }
                                        ((GameModel) AppController.currentScreen).showResults(results);
                                        return;
                                }

                                case 50:
                                        ((GameModel) AppController.currentScreen).counter = 0;
                                        if (!((GameModel) AppController.currentScreen).frozen) {
                                                ((GameModel) AppController.currentScreen).shownState = ((GameModel) AppController.currentScreen).defaultState;
                                        }
                                        break;

                                default:
                                        break;
                        }
                        break;
                }

                case 2200: {
                    // A gameType of -1 means the snapshot has no hand: only the dealer and turn
                    // seats follow, rounds stays null and trumpSuit stays -1. Any other value is
                    // followed by 13 cards, the two seats and the trump byte.
                    byte gameType = msg.input().readByte();
                    byte trumpSuit = -1;
                    Vector rounds = null;
                    byte dealerSeat;
                    byte turnSeat;

                    if (gameType == -1) {
                        dealerSeat = msg.input().readByte();
                        turnSeat = msg.input().readByte();
                    } else {
                        rounds = new Vector();
                        for (int i = 0; i < 13; ++i) {
                            rounds.addElement(new Card(msg.input().readByte(), (byte) 16));
                        }

                        dealerSeat = msg.input().readByte();
                        turnSeat = msg.input().readByte();
                        trumpSuit = msg.input().readByte();
                    }

                    ((GameModel) AppController.currentScreen).restoreState(gameType, rounds, dealerSeat, turnSeat,
                            trumpSuit);
                    return;
                }

                default:
                        return;
            }

        } catch (Exception e) {
        }
    }

    /**
     * gameMode is not consulted; the handler accepts whenever AppController.listMode is 16.
     */
    public final boolean canHandle(byte gameMode) {
        if (AppController.listMode == 16) {
            return true;
        }
        return false;
    }
}
