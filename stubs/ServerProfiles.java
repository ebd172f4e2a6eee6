/*
 * Part of the stand-in game server (see GameServer): profiles, avatars and the support requests.
 */
import java.io.DataInputStream;
import java.io.IOException;

final class ServerProfiles {

    /** Answers one request of this area; false when the type is not one of its own. */
    static boolean handle(GameServer.Client client, int type, DataInputStream in) throws IOException {
        switch (type) {
        default:
            return false;
        }
    }
}
