/*
 * Part of the stand-in game server (see GameServer): rankings, shop, money, SMS top-up and lotto.
 */
import java.io.DataInputStream;
import java.io.IOException;

final class ServerShop {

    /** Answers one request of this area; false when the type is not one of its own. */
    static boolean handle(GameServer.Client client, int type, DataInputStream in) throws IOException {
        switch (type) {
        default:
            return false;
        }
    }
}
