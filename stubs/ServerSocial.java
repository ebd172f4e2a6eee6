/*
 * Part of the stand-in game server (see GameServer): messages, friends and player lists.
 */
import java.io.DataInputStream;
import java.io.IOException;

final class ServerSocial {

    /** Answers one request of this area; false when the type is not one of its own. */
    static boolean handle(GameServer.Client client, int type, DataInputStream in) throws IOException {
        switch (type) {
        default:
            return false;
        }
    }
}
