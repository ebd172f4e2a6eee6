/**
 * Dispatches messages by type to AppController.currentScreen, cast to BoardScreen, and reads each
 * payload field by field from packet.reader(). Most types act only when the packet's game and seat
 * bytes match the screen's own. Type 2200 builds an 8x8 board from two players' piece lists: coord
 * 23 gives column 3 and row 2, and a piece is stored at board[col][7 - row] or board[7 -
 * col][row], with 10 added to its value for the owner and 20 for anyone else. Any exception,
 * including a failed cast or a short read, is caught and the packet is dropped. canHandle accepts
 * only type 9.
 */
public final class PacketHandler implements ModeHandler {

   public final void handle(Message packet) {
      try {
      switch (packet.type) {
      case 19: {
         byte gameId = packet.reader().readByte();
         byte seatId = packet.reader().readByte();
         int score = packet.reader().readInt();
         if (((BoardScreen)AppController.currentScreen).gameId == gameId && ((BoardScreen)AppController.currentScreen).seatId == seatId) {
            AppController.vibrate();
            ((BoardScreen)AppController.currentScreen).updateScore(score);
            return;
         }
         return;
      }
      case 20: {
         byte gameId = packet.reader().readByte();
         byte seatId = packet.reader().readByte();
         int stateId = packet.reader().readInt();
         int playerId = packet.reader().readInt();
         int pot = packet.reader().readInt();
         int bet = packet.reader().readInt();

         if (((BoardScreen)AppController.currentScreen).seatId == seatId && ((BoardScreen)AppController.currentScreen).gameId == gameId) {
            Popup.entries.removeAllElements();
            ((BoardScreen)AppController.currentScreen).setPot(pot);
            ((BoardScreen)AppController.currentScreen).setBet(bet);
            ((BoardScreen)AppController.currentScreen).showRound(0, false);
            ((BoardScreen)AppController.currentScreen).setPlayers(playerId, stateId);
            return;
         }

         ((BaseScreen)AppSession.getCurrentScreen()).dismissActiveDialog();
         return;
      }
      case 21: {
         ((BoardScreen)AppController.currentScreen).reset();
         int playerId = packet.reader().readInt();
         byte gameId = packet.reader().readByte();
         byte seatId = packet.reader().readByte();
         int itemId = packet.reader().readInt();
         int amount = packet.reader().readInt();
         byte state = packet.reader().readByte();
         if (state == 8) {
            ((BoardScreen)AppController.currentScreen).setPhase((byte)1);
         } else if (state == 9) {
            ((BoardScreen)AppController.currentScreen).setPhase((byte)2);
         } else if (state != 0) {
            ((BoardScreen)AppController.currentScreen).subState = 0;
            ((BoardScreen)AppController.currentScreen).subState = state;
         }

         if (AppController.selectedItem.id != itemId) {
            ((BoardScreen)AppController.currentScreen).setPot(amount);
         } else {
            ((BoardScreen)AppController.currentScreen).setBet(amount);
         }

         ((BoardScreen)AppController.currentScreen).showState(playerId, gameId, seatId, itemId);
         return;
      }
      case 23: {
         byte gameId = packet.reader().readByte();
         byte seatId = packet.reader().readByte();
         packet.reader().readInt();
         if (((BoardScreen)AppController.currentScreen).seatId == seatId && ((BoardScreen)AppController.currentScreen).gameId == gameId) {
            ((BoardScreen)AppController.currentScreen).setStatus((String)null);
            ((BoardScreen)AppController.currentScreen).close();
            return;
         }
         return;
      }
      case 24: {
         byte gameId = packet.reader().readByte();
         byte seatId = packet.reader().readByte();

         if (((BoardScreen)AppController.currentScreen).seatId == seatId && ((BoardScreen)AppController.currentScreen).gameId == gameId) {
            AppController.vibrate();
            String msg = Messages.get(245);
            Dialog.show(msg, ((BoardScreen)AppController.currentScreen).message, null, ((BoardScreen)AppController.currentScreen).duration);
            return;
         }
         return;
      }
      case 25: {
         byte gameId = packet.reader().readByte();
         byte seatId = packet.reader().readByte();
         if (((BoardScreen)AppController.currentScreen).seatId == seatId && ((BoardScreen)AppController.currentScreen).gameId == gameId) {
            ((BoardScreen)AppController.currentScreen).setStatus(Messages.get(136));
            ((BoardScreen)AppController.currentScreen).close();
            return;
         }
         return;
      }
      case 26: {
         byte gameId = packet.reader().readByte();
         byte seatId = packet.reader().readByte();

         if (((BoardScreen)AppController.currentScreen).seatId == seatId && ((BoardScreen)AppController.currentScreen).gameId == gameId) {
            String dialogMsg = Messages.get(242);
            Dialog.show(dialogMsg, false);
            String msg = Messages.get(242);
            (new Popup()).show(msg);
            return;
         }
         return;
      }
      case 27: {
         byte gameId = packet.reader().readByte();
         byte seatId = packet.reader().readByte();
         packet.reader().readInt();

         if (((BoardScreen)AppController.currentScreen).seatId == seatId && ((BoardScreen)AppController.currentScreen).gameId == gameId) {
            ((BoardScreen)AppController.currentScreen).setStatus((String)null);
            ((BoardScreen)AppController.currentScreen).close();
            return;
         }
         return;
      }
      case 62: {
         BoardScreen screen = (BoardScreen)AppController.currentScreen;
         byte phase = packet.reader().readByte();
         screen.waiting = true;
         screen.phase = phase;
         return;
      }

      case 91: {
         packet.reader().readByte();
         int playerId = packet.reader().readInt();

         ((BoardScreen)AppController.currentScreen).dirty = true;
         if (playerId == AppController.selectedItem.id) {
            Lobby.getInstance().refresh(false);
         }
         return;
      }

      case 2200: {
         byte[][] board = (byte[][])null;
         int players = -1;
         int ownerId = -1;
         int phase = 0;
         int round = 0;
         if (packet.reader().available() > 0) {
            board = new byte[8][];
            for (int i = 0; i < 8; i++) {
               board[i] = new byte[8];
               for (int j = 0; j < 8; j++) {
                  board[i][j] = 0;
               }
            }

            ownerId = packet.reader().readInt();
            players = packet.reader().readInt();
            phase = packet.reader().readInt();
            round = packet.reader().readInt();
            int firstPlayerId = packet.reader().readInt();
            int firstAmount = packet.reader().readInt();
            int firstCount = (int)packet.reader().readByte();
            ((BoardScreen)AppController.currentScreen).setPot(firstAmount);

            int i;
            int row;
            int col;
            for (i = 0; i < firstCount; i++) {
               byte coord = packet.reader().readByte();
               byte piece = packet.reader().readByte();
               col = coord % 10;
               row = (coord - col) / 10;
               byte value;
               if (firstPlayerId == ownerId) {
                  value = (byte)(piece + 10);
               } else {
                  value = (byte)(piece + 20);
               }

               if (firstPlayerId == AppController.selectedItem.id) {
                  if (firstPlayerId != ownerId) {
                     board[col][7 - row] = value;
                     continue;
                  }
               } else if (firstPlayerId == ownerId) {
                  board[col][7 - row] = value;
                  continue;
               }

               board[7 - col][row] = value;
            }

            int secondPlayerId = packet.reader().readInt();
            int secondAmount = packet.reader().readInt();
            byte secondCount = packet.reader().readByte();
            ((BoardScreen)AppController.currentScreen).setBet(secondAmount);

            for (i = 0; i < (int)secondCount; i++) {
               byte coord = packet.reader().readByte();
               byte piece = packet.reader().readByte();
               col = coord % 10;
               row = (coord - col) / 10;
               byte value;
               if (secondPlayerId == ownerId) {
                  value = (byte)(piece + 10);
               } else {
                  value = (byte)(piece + 20);
               }

               if (secondPlayerId == AppController.selectedItem.id) {
                  if (secondPlayerId != ownerId) {
                     board[col][7 - row] = value;
                     continue;
                  }
               } else if (secondPlayerId == ownerId) {
                  board[col][7 - row] = value;
                  continue;
               }

               board[7 - col][row] = value;
            }
         }

         ((BoardScreen)AppController.currentScreen).update(phase, round, players, board, ownerId);
         return;
      }

      default:
         return;
      }
      } catch (Exception exc) {
         return;
      }
   }

   /**
    * Mode 9 games are the ones this handler reads.
    */
   public final boolean canHandle(byte type) {
      return 9 == type;
   }
}
