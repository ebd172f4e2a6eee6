/*
 * Part of the stand-in game server (see GameServer): dealing and the moves of the games whose packets the client decodes.
 */
import java.io.DataInputStream;
import java.io.IOException;

final class ServerGames {

    /** Answers one request of this area; false when the type is not one of its own. */
    static boolean handle(GameServer.Client client, int type, DataInputStream in) throws IOException {
        switch (type) {
        default:
            return false;
        }
    }
}
