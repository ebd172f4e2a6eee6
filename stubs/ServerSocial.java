/*
 * Part of the stand-in game server (see GameServer): messages, friends and player lists.
 *
 * Private messages (5, 1701 on 1703) are answered in GameServer itself. Here: each account's
 * friends (the players it added; 29 lists them with their online flag, 32 adds, 33 removes), a
 * friend request (104) delivered as 104/4 or kept as a 1701 of kind 3, the online players in
 * pages of PAGE (30, 31) and the search by name (36). The players to invite (1301): ServerTables.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class ServerSocial {

    static final int PAGE = 10;

    /** Answers one request of this area; false when the type is not one of its own. */
    static boolean handle(GameServer.Client client, int type, DataInputStream in) throws IOException {
        GameServer.Account me = client.account;
        if (me == null) {
            return false;
        }
        switch (type) {
        case 29: { // friends: kind
            in.readByte();
            GameServer.Packet reply = new GameServer.Packet();
            for (Integer id : me.friends) {
                GameServer.Account friend = GameServer.find(id);
                reply.i(friend.id).u(friend.nick).l(0).s(friend.rank)
                        .b(GameServer.online.containsKey(id) ? 1 : 0).u("");
            }
            client.send(29, reply);
            return true;
        }
        case 30: { // online players: list type, page
            byte listType = in.readByte();
            byte page = in.readByte();
            GameServer.Packet reply = new GameServer.Packet().b(listType).b(page);
            for (GameServer.Account player : page(me, page * PAGE, PAGE)) {
                reply.i(player.id).u(player.nick).l(0).s(player.rank).i(player.value).u("");
            }
            client.send(30, reply);
            return true;
        }
        case 31: { // online players: page
            byte page = in.readByte();
            GameServer.Packet reply = new GameServer.Packet().b(page);
            for (GameServer.Account player : page(me, page * PAGE, PAGE)) {
                reply.i(player.id).u(player.nick).l(0).s(player.rank).i(player.value).u("").b(-1).b(-1).b(-1);
            }
            client.send(31, reply);
            return true;
        }
        case 36: { // find players whose nick contains the text
            String text = in.readUTF().toLowerCase();
            GameServer.Packet reply = new GameServer.Packet();
            for (GameServer.Account player : GameServer.accounts.values()) {
                if (player != me && player.nick.toLowerCase().indexOf(text) >= 0) {
                    reply.i(player.id).u(player.nick);
                }
            }
            client.send(36, reply);
            return true;
        }
        case 32: { // add a friend: id, nick -> 0 added, 2 already a friend, 1 no such player
            int id = in.readInt();
            in.readUTF();
            GameServer.Account friend = GameServer.find(id);
            int status = friend == null || friend == me ? 1 : me.friends.contains(id) ? 2 : 0;
            if (status == 0) {
                me.friends.add(id);
            }
            client.send(32, new GameServer.Packet().b(status));
            return true;
        }
        case 33: { // remove a friend: id -> 0 removed, 1 not a friend
            Integer id = in.readInt();
            client.send(33, new GameServer.Packet().b(me.friends.remove(id) ? 0 : 1));
            return true;
        }
        case 104: { // friend request to a player
            int id = in.readInt();
            GameServer.Account target = GameServer.find(id);
            if (target != null && target != me) {
                GameServer.Client other = GameServer.online.get(id);
                if (other != null) {
                    other.send(104, new GameServer.Packet().b(4).i(me.id).u(me.nick));
                } else {
                    target.offline.add(new GameServer.Packet().i(3).l(System.currentTimeMillis())
                            .i(me.id).u(me.nick).u(me.nick).data());
                }
            }
            return true;
        }
        default:
            return false;
        }
    }

    /** The online players other than me, by id: count of them from index from. */
    private static List<GameServer.Account> page(GameServer.Account me, int from, int count) {
        List<GameServer.Account> players = new ArrayList<GameServer.Account>();
        for (GameServer.Client client : GameServer.online.values()) {
            if (client.account != null && client.account != me) {
                players.add(client.account);
            }
        }
        java.util.Collections.sort(players, new java.util.Comparator<GameServer.Account>() {
            public int compare(GameServer.Account a, GameServer.Account b) {
                return a.id - b.id;
            }
        });
        return players.subList(Math.min(from, players.size()), Math.min(from + count, players.size()));
    }
}
