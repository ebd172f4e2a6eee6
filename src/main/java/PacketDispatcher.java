/*
 * Decodes game messages and applies them to the current game screen. handle switches on
 * message.type and reads each field from the message's reader in a fixed order, so the reads must
 * match the sender's layout exactly. Most cases then act only when the current screen's roomType
 * and roomIndex equal those in the message, so data for another room is read and dropped.
 * AppController.currentScreen is cast to GameController wherever data is applied, and any
 * exception, such as a short read or a failed cast, is caught and ignored. canHandle accepts only
 * type 2.
 */
import java.util.Vector;

public final class PacketDispatcher implements ModeHandler {
   public final void handle(Message message) {
      try {
         switch(message.type) {
         case 20: {
            byte roomType = message.getReader().readByte();
            byte roomIndex = message.getReader().readByte();
            int value = message.getReader().readInt();
            byte mode = message.getReader().readByte();
            Vector cards = new Vector();

            // Exactly two card bytes follow the header in this message.
            for(int i = 0; i < 2; ++i) {
               byte cardId = message.getReader().readByte();
               cards.addElement(new Card(cardId, true));
            }

            this.applyState(roomType, roomIndex, mode, cards, value);
            return;
         }
         case 21: {
            byte roomType = message.getReader().readByte();
            byte roomIndex = message.getReader().readByte();
            byte action = message.getReader().readByte();
            int playerId = message.getReader().readInt();
            // The byte after the player id depends on action: 0 carries a state, 1 a flag and 2 a
            // counted card list; any other action reads nothing more.
            if (action == 0) {
               byte state = message.getReader().readByte();
               // The extra bytes are read before this room check, so the reader is fully consumed
               // even when the update is ignored.
               if (((GameController)AppController.currentScreen).roomIndex == roomIndex && ((GameController)AppController.currentScreen).roomType == roomType) {
                  ((GameController)AppController.currentScreen).setPlayerState(playerId, state);
               }

               return;
            }

            if (action == 1) {
               byte flag = message.getReader().readByte();
               if (((GameController)AppController.currentScreen).roomIndex == roomIndex && ((GameController)AppController.currentScreen).roomType == roomType) {
                  ((GameController)AppController.currentScreen).setPlayerFlag(playerId, flag);
               }

               return;
            }

            if (action == 2) {
               byte count = message.getReader().readByte();
               Vector cards = new Vector();

               for(int i = 0; i < count; ++i) {
                  cards.addElement(new Card(message.getReader().readByte(), true));
               }

               if (((GameController)AppController.currentScreen).roomIndex == roomIndex && ((GameController)AppController.currentScreen).roomType == roomType) {
                  ((GameController)AppController.currentScreen).addCards(playerId, cards);
               }
            }
            break;
         }
         case 24: {
            byte roomType = message.getReader().readByte();
            byte roomIndex = message.getReader().readByte();
            int first = message.getReader().readInt();
            int second = message.getReader().readInt();
            if (((GameController)AppController.currentScreen).roomType == roomType && ((GameController)AppController.currentScreen).roomIndex == roomIndex) {
               ((GameController)AppController.currentScreen).setActivePlayer(first, second);
            }
            break;
         }
         case 50: {
            byte roomType = message.getReader().readByte();
            byte roomIndex = message.getReader().readByte();
            byte count = message.getReader().readByte();
            // Each row has seven slots: the id in column 0, an entry count in column 1 and entries
            // from column 2, so a row holds at most five entries. Unused slots stay -1; for
            // example, id 42 with three entries a, b, c gives [42, 3, a, b, c, -1, -1].
            int[][] board = new int[count][7];

            for(int i = 0; i < count; ++i) {
               for(int j = 0; j < 7; ++j) {
                  board[i][j] = -1;
               }
            }

            for(int i = 0; i < count; ++i) {
               board[i][0] = message.getReader().readInt();
               board[i][1] = message.getReader().readByte();

               // A count above five would index past column 6, and the resulting exception ends
               // handling through the catch below.
               for(int j = 0; j < board[i][1]; ++j) {
                  board[i][j + 2] = message.getReader().readByte();
               }
            }

            ((BaseScreen)AppSession.getScreen()).dismissActiveDialog();
            if (((GameController)AppController.currentScreen).roomIndex == roomIndex && ((GameController)AppController.currentScreen).roomType == roomType) {
               ((GameController)AppController.currentScreen).showRoundResult(count, board);
            }
            break;
         }
         case 62: {
            byte roomType = message.getReader().readByte();
            byte roomIndex = message.getReader().readByte();
            // Same row layout as type 50, with a slot byte ahead of the count and no dialog
            // dismissal.
            byte slot = message.getReader().readByte();
            byte count = message.getReader().readByte();
            int[][] board = new int[count][7];

            for(int i = 0; i < count; ++i) {
               for(int j = 0; j < 7; ++j) {
                  board[i][j] = -1;
               }
            }

            for(int i = 0; i < count; ++i) {
               board[i][0] = message.getReader().readInt();
               board[i][1] = message.getReader().readByte();

               for(int j = 0; j < board[i][1]; ++j) {
                  board[i][j + 2] = message.getReader().readByte();
               }
            }

            if (((GameController)AppController.currentScreen).roomIndex == roomIndex && ((GameController)AppController.currentScreen).roomType == roomType) {
               ((GameController)AppController.currentScreen).setBoardState(slot, count, board);
            }
            break;
         }
         case 80: {
            byte roomType = message.getReader().readByte();
            byte roomIndex = message.getReader().readByte();
            int cell = message.getReader().readInt();
            int value = message.getReader().readInt();
            if (((GameController)AppController.currentScreen).roomType == roomType && ((GameController)AppController.currentScreen).roomIndex == roomIndex) {
               ((GameController)AppController.currentScreen).updateBoardCell(cell, value);
            }
            break;
         }
         case 91: {
            int playerId = message.getReader().readInt();
            // No room check here; the name is applied to whatever GameController is current.
            String name = message.getReader().readUTF();
            ((GameController)AppController.currentScreen).setPlayerName(playerId, name);
            break;
         }
         case 2200: {
            int count = message.getReader().readInt();
            // When hasDetails is false, the flag, both values, selectedId and the card list are
            // skipped on the wire and keep their defaults: false, 0, 0, -1 and null.
            boolean hasDetails = message.getReader().readBoolean();
            boolean flag = false;
            int firstValue = 0;
            int secondValue = 0;
            int selectedId = -1;
            Vector cards = null;
            if (hasDetails) {
               flag = message.getReader().readBoolean();
               firstValue = message.getReader().readInt();
               secondValue = message.getReader().readInt();
               selectedId = message.getReader().readInt();
               cards = new Vector();
               int cardCount = message.getReader().readInt();

               for(int i = 0; i < cardCount; ++i) {
                  cards.addElement(new Card(message.getReader().readByte(), true));
               }
            }

            Vector rowList = new Vector();
            Vector amountList = new Vector();

            for(int i = 0; i < count; ++i) {
               // Row layout: player id in slot 0, a byte in slot 1, the card count in slot 2 when
               // details are present, and card ids from slot 3, so a row holds at most five cards;
               // unfilled slots stay -1.
               int[] row = new int[8];
               for(int j = 0; j < 8; ++j) {
                  row[j] = -1;
               }

               int amount = 0;
               int playerId = message.getReader().readInt();
               row[0] = playerId;
               // A player id of -1 marks a row with no further data: nothing more is read for it
               // and its amount stays 0.
               if (playerId != -1) {
                  row[1] = message.getReader().readByte();
                  amount = message.getReader().readInt();
                  if (hasDetails) {
                     int cardCount = message.getReader().readInt();
                     row[2] = cardCount;

                     for(int j = 3; j < cardCount + 3; ++j) {
                        byte cardId = message.getReader().readByte();
                        row[j] = cardId;
                     }
                  }
               }

               rowList.addElement(row);
               amountList.addElement(new Integer(amount));
            }

            // The two Vectors are copied into parallel arrays indexed by row, so rows[i] and
            // amounts[i] describe the same player.
            int[][] rows = new int[count][];
            int[] amounts = new int[count];

            for(int i = 0; i < count; ++i) {
               rows[i] = (int[])rowList.elementAt(i);
               amounts[i] = ((Integer)amountList.elementAt(i)).intValue();
            }

            ((GameController)AppController.currentScreen).applyRoomState(firstValue, secondValue, cards, selectedId, rows, amounts, count, hasDetails, flag);
            return;
         }
         default:
            return;
         }
      } catch (Exception e) {
         ;
      }

   }

   public final boolean canHandle(byte type) {
      // Only type 2 is accepted; this type is the one passed to canHandle, separate from
      // message.type inside handle.
      return type != 2 ? false : true;
   }

   /**
    * Called only for message type 20 once its two cards have been read.
    */
   private void applyState(byte roomType, byte roomIndex, byte mode, Vector cards, int value) {
      ((BaseScreen)AppSession.getScreen()).dismissActiveDialog();
      // When the screen on display is not the game controller, navigateTo is called with null
      // before the deal is applied.
      if (AppSession.activeScreen != AppController.currentScreen) {
         ((BaseScreen)AppSession.getScreen()).navigateTo((BaseScreen)null);
      }

      if (((GameController)AppController.currentScreen).roomIndex == roomIndex && ((GameController)AppController.currentScreen).roomType == roomType) {
         // Every seat's ready flag is cleared before dealRound, so readiness from the previous
         // round does not carry over.
         for(int i = 0; i < ((GameController)AppController.currentScreen).seats.size(); ++i) {
            ((ListItem)((GameController)AppController.currentScreen).seats.elementAt(i)).ready = false;
         }

         ((GameController)AppController.currentScreen).dealRound(cards, mode, value);
      }
   }
}
