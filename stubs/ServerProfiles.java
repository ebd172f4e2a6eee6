/*
 * Part of the stand-in game server (see GameServer): profiles, avatars and the support requests.
 * Each account's profile (the fields of packet 1005), avatar picture and the options it offers
 * are kept here in memory; labels the server must send are built from data (numbers, nicks).
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

final class ServerProfiles {

    /** The profile of one account: the fields the client shows and edits. */
    static final class Profile {
        long joined = System.currentTimeMillis();
        String tags = "", signature = "", status = "", host = "", nickname = "";
        String notes = "", phone = "", city = "";
        byte gender = 2, classId = -1, day, month;
        short year;
        int avatarVersion, icon = -1;
        byte[] avatar;
    }

    /** The class table (78/3): ids and labels. */
    static final int CLASSES = 4;
    /** Background pictures the server offers (101/18, 79/5). */
    static final int[] BACKGROUNDS = {1};

    static final Map<GameServer.Account, Profile> profiles = new HashMap<GameServer.Account, Profile>();
    /** The profile a client last asked options for (1011, 511), and the last option it picked. */
    private static final Map<GameServer.Client, int[]> picked = new HashMap<GameServer.Client, int[]>();

    static Profile of(GameServer.Account account) {
        Profile p = profiles.get(account);
        if (p == null) {
            p = new Profile();
            profiles.put(account, p);
        }
        return p;
    }

    /** Answers one request of this area; false when the type is not one of its own. */
    static boolean handle(GameServer.Client client, int type, DataInputStream in) throws IOException {
        GameServer.Account me = client.account;
        if (me == null) {
            return false;
        }
        switch (type) {
        case 3: // after login: the server's backgrounds and logo; others may answer 3 too
            GameServer.Packet ids = new GameServer.Packet().b(18);
            for (int id : BACKGROUNDS) {
                ids.i(id);
            }
            client.send(101, ids);
            byte[] logo = picture(48, 16, 0x3366CC);
            client.send(79, bytes(new GameServer.Packet().b(6).s(logo.length), logo));
            return false;
        case 79: { // B 5, I background id -> 79/5
            if (in.readByte() == 5) {
                int id = in.readInt();
                for (int slot = 0; slot < BACKGROUNDS.length; slot++) {
                    if (BACKGROUNDS[slot] == id) {
                        byte[] bg = picture(64, 64, 0x205020 + id);
                        client.send(79, bytes(new GameServer.Packet().b(5).i(id).i(slot + 1).s(bg.length), bg));
                    }
                }
            }
            return true;
        }
        case 1005: { // I id (-1: me) -> 1005 (own) or 40/4 (another player), after 1001 (avatar)
            int id = in.readInt();
            GameServer.Account account = id == -1 ? me : GameServer.find(id);
            if (account == null) {
                return true;
            }
            Profile p = of(account);
            if (p.avatar != null) {
                client.send(1001, bytes(new GameServer.Packet().i(account.id).i(p.avatar.length), p.avatar));
            }
            if (account == me) {
                client.send(1005, new GameServer.Packet().i(me.id).u(me.nick).l(p.joined).u(p.tags).b(p.gender)
                        .z(false).s(p.year).u(p.signature).u(p.status).z(false).u(p.host).u(p.nickname)
                        .b(p.classId).u(String.valueOf(p.classId)).b(p.day).b(p.month).z(false)
                        .i(progress(me)).z(false).u(p.notes).i(p.avatarVersion).u(p.phone).u("").i(p.icon)
                        .u(p.city));
            } else {
                GameServer.Packet packet = new GameServer.Packet().b(4).i(account.id).u(account.nick).l(p.joined)
                        .u(p.tags).b(p.gender).s(p.year).u(p.signature).u(p.status).u(p.host).u(p.nickname)
                        .b(p.classId);
                if (p.classId != -1) {
                    packet.u(String.valueOf(p.classId));
                }
                client.send(40, packet);
            }
            return true;
        }
        case 512: { // the own profile, fields in 1005 order -> 1003 [b ok]
            Profile p = of(me);
            in.readInt();
            in.readUTF();
            in.readLong();
            in.readUTF(); // the tags change by 513 only (sent just before, this is the old text)
            p.gender = in.readByte();
            in.readBoolean();
            p.year = in.readShort();
            p.signature = in.readUTF();
            p.status = in.readUTF();
            in.readBoolean();
            p.host = in.readUTF();
            p.nickname = in.readUTF();
            byte classId = in.readByte();
            p.classId = classId >= -1 && classId < CLASSES ? classId : -1;
            p.day = in.readByte();
            p.month = in.readByte();
            in.readBoolean();
            in.readInt();
            in.readBoolean();
            p.notes = in.readUTF();
            in.readInt();
            p.phone = in.readUTF();
            in.readInt();
            p.city = in.readUTF();
            client.send(1003, new GameServer.Packet().z(true));
            return true;
        }
        case 513: // U tags
            of(me).tags = in.readUTF();
            return true;
        case 1003: { // U old, U new -> 1003 [b ok]
            String old = in.readUTF();
            String next = in.readUTF();
            boolean ok = me.password.equals(old) && next.length() > 0;
            if (ok) {
                me.password = next;
            }
            client.send(1003, new GameServer.Packet().z(ok));
            return true;
        }
        case 1000: { // I length, bytes: the new avatar -> 1000 [I length, bytes] (the picture back), 1008 [I version]
            byte[] image = new byte[in.readInt()];
            in.readFully(image);
            Profile p = of(me);
            p.avatar = image;
            p.avatarVersion++;
            client.send(1000, bytes(new GameServer.Packet().i(image.length), image));
            client.send(1008, new GameServer.Packet().i(p.avatarVersion));
            return true;
        }
        case 78: { // B 3 -> 78/3 the class table
            byte kind = in.readByte();
            if (kind == 3) {
                GameServer.Packet packet = new GameServer.Packet().b(3);
                for (int i = 0; i < CLASSES; i++) {
                    packet.b(i).u(String.valueOf(i));
                }
                client.send(78, packet);
            }
            return true;
        }
        case 1011: { // I profile id, B page, I offset -> 1011 the options: one per game, page 0 only
            int id = in.readInt();
            byte page = in.readByte();
            in.readInt();
            picked.put(client, new int[] {id, -1});
            GameServer.Packet packet = new GameServer.Packet();
            if (page == 0 && GameServer.find(id) != null) {
                for (byte game : ServerTables.GAMES) {
                    packet.b(game).u(String.valueOf(game));
                }
            }
            client.send(1011, packet);
            return true;
        }
        case 511: { // I profile id, B option -> 85/2 confirm (nick and option)
            int id = in.readInt();
            byte option = in.readByte();
            GameServer.Account account = GameServer.find(id);
            if (account != null) {
                picked.put(client, new int[] {id, option});
                client.send(85, new GameServer.Packet().b(2).u(account.nick + " " + option));
            }
            return true;
        }
        case 85: { // B 2, B option, B yes -> on yes 40/5: that player's figures under that option
            byte kind = in.readByte();
            byte option = in.readByte();
            byte yes = in.readByte();
            int[] last = picked.get(client);
            if (kind == 2 && yes == 1 && last != null && last[1] == option) {
                stats(client, GameServer.find(last[0]), option);
            }
            return true;
        }
        case 520: { // the own items -> 101/16 *(I seq, I item, U name, U price), after 79/4 (pictures)
            GameServer.Packet packet = new GameServer.Packet().b(16);
            for (ServerShop.Owned o : ServerShop.items(me)) {
                byte[] image = picture(16, 16, 0x808000 + o.item * 40);
                client.send(79, bytes(new GameServer.Packet().b(4).i(o.item).s(image.length), image));
                packet.i(o.seq).i(o.item).u(String.valueOf(o.item)).u(String.valueOf(ServerShop.price(o.item)));
            }
            client.send(101, packet);
            return true;
        }
        case 1009: { // I seq: deletes the owned item -> 1009 [I seq]
            int seq = in.readInt();
            for (ServerShop.Owned o : ServerShop.items(me)) {
                if (o.seq == seq) {
                    ServerShop.items(me).remove(o);
                    client.send(1009, new GameServer.Packet().i(seq));
                    break;
                }
            }
            return true;
        }
        case 1006: // U code, I amount: the stand-in issues no codes, so each is refused by name
            client.send(100, new GameServer.Packet().b(2).u(in.readUTF()));
            return true;
        case 522: // the own figures -> 40/5 (shown on the options tab only)
            stats(client, me, (byte) 0);
            return true;
        default:
            return false;
        }
    }

    private static void stats(GameServer.Client client, GameServer.Account a, byte option) throws IOException {
        if (a == null) {
            return;
        }
        int[] rounds = a.rounds.containsKey((int) option) ? a.rounds.get((int) option) : new int[2];
        // played and won: the rounds of that game settled here; the progress to the next level is
        // not known to the stand-in (it keeps no levels), so it stays 0
        client.send(40, new GameServer.Packet().b(5).i(a.id).b(option).i(0).i((int) a.money).i(a.value).i(rounds[0])
                .i(rounds[1]).i(a.rank).u(String.valueOf(of(a).joined / 86400000L)).i(0));
    }

    private static int progress(GameServer.Account a) {
        return Math.abs(a.value) % 101;
    }

    static byte[] bytes(GameServer.Packet head, byte[] tail) throws IOException {
        head.out.write(tail);
        return head.data();
    }

    /** A small PNG of one colour. */
    static byte[] picture(int w, int h, int rgb) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
