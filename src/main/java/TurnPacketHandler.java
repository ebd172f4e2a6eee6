import java.util.Vector;

public final class TurnPacketHandler implements PacketHandler2 {

    public final void handle(Message msg) {
        try {
            switch (msg.type) {

                case 19: {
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
                        switch (b = msg.input().readByte()) {
                                case 10:
                                   ((GameModel) AppController.currentScreen).setTurn(msg.input().readByte());
                                   return;

                                case 15: {
                                        byte a3v37 = msg.input().readByte();
                                        byte a3v38 = msg.input().readByte();

                                        ((GameModel) AppController.currentScreen).setBid(a3v37, a3v38);

                                        return;
                                }

                                case 20: {
                                        byte seat = msg.input().readByte();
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
                                        byte[] a3v46 = new byte[13];
                                        for (int i2 = 0; i2 < 13; i2++) {
                                                a3v46[i2] = msg.input().readByte();
                                        }

                                        ((GameModel) AppController.currentScreen).setHandValues(a3v46);
                                        return;
                                }

                                case 30:
                                        ((GameModel) AppController.currentScreen).setTimeLeft(msg.input().readInt());
                                        return;

                                case 40: {
                                        Vector a3v39 = new Vector();
                                        SeatState superobj;
                                        (superobj = new SeatState()).playerId = msg.input()
                                                        .readInt();
                                        superobj.score = msg.input().readInt();
                                        superobj.totalScore = msg.input().readInt();
                                        superobj.seat = msg.input().readByte();

                                        a3v39.addElement(superobj);
                                        while (msg.input().available() > 0) {
                                                SeatState bag;
                                                (bag = new SeatState()).playerId = msg
                                                                .input().readInt();
                                                bag.score = msg.input().readInt();
                                                bag.totalScore = msg.input().readInt();
                                                Vector a3v41 = new Vector();
                                                for (int index = 0; index < 13; ++index) {
                                                        a3v41.addElement(new Card(
                                                                        msg.input().readByte(), (byte) 16));
                                                }

                                                bag.cards = a3v41;
                                                bag.seat = msg.input().readByte();
                                                bag.bid = msg.input().readByte();
                                                bag.tricks = msg.input().readByte();
                                                bag.bonus = msg.input().readByte();
                                                bag.penalty = msg.input().readByte();
                                                bag.rank = msg.input().readByte();
                                                bag.points = msg.input().readByte();
                                                // the first entry collects the points of all following ones
                                                superobj.points += bag.points;
                                                a3v39.addElement(bag);
                                        }
                                        ((GameModel) AppController.currentScreen).showResults(a3v39);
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

    public final boolean canHandle(byte gameMode) {
        if (AppController.listMode == 16) {
            return true;
        }
        return false;
    }
}
