/*
 * Drives the profile screen end to end through the running MIDlet and the in-process game server,
 * checking the form's fields and the server's stored profile, password and items. Commands are
 * fired either by reading a screen's private button field through reflection or by building a
 * Button with a given id. Every call into the UI is made under AppSession.lock so the UI thread
 * cannot change screen state mid-call. Waits poll every 20 ms for up to ten seconds because server
 * replies arrive asynchronously. Each test starts with fresh, so every test works on its own newly
 * registered player.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.lang.reflect.Field;

import org.junit.Test;

/** The profile (own and another player's), its edits, password, options and avatar. */
public class ProfileTest {

    /**
     * Looks only at fields declared on the exact class, not on superclasses, so an inherited field
     * throws NoSuchFieldException. Passing a Class as owner reads a static field, hence the null
     * target.
     */
    static Object field(Object owner, String name) throws Exception {
        Class c = owner instanceof Class ? (Class) owner : owner.getClass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner instanceof Class ? null : owner);
    }

    /** Fires the screen's own button (a private field of the handler) as its component would. */
    static void fire(CommandHandler handler, String button, Object source) throws Exception {
        // The array is the command followed by its source component, and onCommand receives
        // exactly that pair. The command is the handler's own private button, so it matches by
        // identity as a real press would.
        synchronized (AppSession.lock) {
            handler.onCommand(new Object[] {field(handler, button), source});
        }
    }

    /**
     * Used where a command is known only by its id: a new Button carries the id, an empty label
     * and the handler, and the current screen is passed as the source.
     */
    static void fire(CommandHandler handler, int id) {
        synchronized (AppSession.lock) {
            handler.onCommand(new Object[] {new Button(id, "", handler), AppSession.getCurrentScreen()});
        }
    }

    /** The text of the active message box, once it shows this text. */
    static void awaitText(String text) throws Exception {
        // seen keeps the last text read, so a timeout reports what was showing instead. Only
        // MessagePanel dialogs are read, and their lines are joined with spaces, so the text may
        // span a line break.
        long end = System.currentTimeMillis() + 10000;
        String seen = null;
        while (System.currentTimeMillis() < end) {
            synchronized (AppSession.lock) {
                if (BaseScreen.activeDialog instanceof MessagePanel) {
                    seen = String.join(" ", (String[]) field(BaseScreen.activeDialog, "lines"));
                    if (seen.contains(text)) {
                        return;
                    }
                }
            }
            // Sleeps outside the lock so the UI and network threads can take it and update the
            // dialog in the meantime.
            Thread.sleep(20);
        }
        throw new AssertionError("no message " + text + "; showing " + seen);
    }

    static ProfileForm openOwnProfile() throws Exception {
        // Id 12 on the controller opens the player's own profile. The form counts as ready only
        // after its options tab has been filled.
        fire(AppController.instance, 12);
        ProfileForm form = (ProfileForm) Phone.await("PROFILE");
        awaitOptions(form);
        return form;
    }

    /** Waits until the options (1011) have filled the last tab. */
    static void awaitOptions(ProfileForm form) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Reads without the lock and stops either when pendingContent has a child or when ten
        // seconds pass, without failing on its own.
        while (form.pendingContent.childCount() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    @Test
    public void editsAFieldSavesItAndSeesItAfterLoggingInAgain() throws Exception {
        // Covers city, class and tags in one save. The city is typed into an input dialog, the
        // class is changed through a popup on classItem, and the tags are set in tagsField after
        // command 2002. RSK then saves, and the confirmation leads back to the main menu.
        fresh("pia");
        ProfileForm form = openOwnProfile();
        assertEquals(0, form.mode);
        fire(form, "editCityCommand", null);
        InputDialog input = (InputDialog) Phone.awaitDialog(InputDialog.class);
        synchronized (AppSession.lock) {
            input.input.setText("Hue");
        }
        Phone.press(Phone.LSK);
        fire(form, "changeCommand", field(form, "classItem"));
        long end = System.currentTimeMillis() + 10000;
        // The change command opens its popup asynchronously, so the test waits for form.popup
        // before closing it.
        while (form.popup == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        synchronized (AppSession.lock) {
            form.closePopup();
        }
        fire(form, 2002);
        synchronized (AppSession.lock) {
            ((InputBar) field(form, "tagsField")).setText("hi");
        }
        Phone.press(Phone.RSK);
        Phone.awaitDialog(MessagePanel.class);
        Phone.press(Phone.SELECT);
        Phone.await("MAINMENU");
        awaitText(Messages.get(500));
        // The server keeps the typed text as city, while the form reads it back below as
        // profile.region.
        assertEquals("Hue", ServerProfiles.of(GameServer.find(AppController.selectedItem.id)).city);

        // Id 15 leaves the session. Logging in again makes the form load from the server rather
        // than from the earlier state: region, rank and address hold the city, the class value 2
        // and the tags.
        fire(AppController.instance, 15);
        Phone.login("pia", "pw");
        form = openOwnProfile();
        assertEquals("Hue", form.profile.region);
        assertEquals(2, form.profile.rank);
        assertEquals("hi", form.profile.address);
        assertEquals("2", StringTable.getName((byte) 2));
    }

    /** Leaves any session for the start screen, then registers a new player. */
    static BaseScreen fresh(String nick) throws Exception {
        Phone.start();
        synchronized (AppSession.lock) {
            // Id 15 is the same command the tests use to leave a session, sent only when the start
            // screen is not already showing.
            if (!"LOGIN".equals(AppSession.getCurrentScreen().title)) {
                AppController.instance.onCommand(new Object[] {new Button(15, "", null), null});
            }
        }
        return Phone.register(nick, "pw");
    }

    @Test
    public void anotherPlayersProfileIsReadOnlyAndItsOptionConfirmedShowsFigures() throws Exception {
        // The profile is opened by id for a bot's account, so the form is in read-only mode 1, has
        // a middle command with id 16, and keeps tagsField locked.
        fresh("quin");
        Phone.Bot bob = new Phone.Bot("bob", "pw");
        synchronized (AppSession.lock) {
            AppController.openPage(bob.id);
        }
        ProfileForm form = (ProfileForm) Phone.await("PROFILE");
        awaitOptions(form);
        assertEquals(1, form.mode);
        assertEquals("bob", form.profile.name);
        assertEquals(16, form.middleCommand.id);
        assertTrue((Boolean) field(field(form, "tagsField"), "locked"));
        synchronized (AppSession.lock) {
            ProfileForm.getMenu(form).setSelectedTab(1);
        }
        // On tab 1, the command id is 1000 plus a game number. It brings a message naming the
        // player and the game, and LSK on it opens a ChoiceDialog titled with that game's menu
        // label.
        fire(form, 1000 + ServerTables.GAMES[0]);
        awaitText("bob " + ServerTables.GAMES[0]);
        Phone.press(Phone.LSK);
        ChoiceDialog figures = (ChoiceDialog) Phone.awaitDialog(ChoiceDialog.class);
        assertEquals(AppController.getMenuLabel(ServerTables.GAMES[0]), figures.message);
        bob.socket.close();
    }

    @Test
    public void cameraPictureBecomesTheAvatarAnotherClientSees() throws Exception {
        fresh("cam");
        ProfileForm form = openOwnProfile();
        int me = AppController.selectedItem.id;
        fire(form, 31);
        long end = System.currentTimeMillis() + 10000;
        // snapCommand is a static field set only once the camera view is up, so it is polled
        // before being invoked directly through commandAction.
        while (field(AppController.class, "snapCommand") == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        AppController.instance.commandAction((javax.microedition.lcdui.Command) field(AppController.class, "snapCommand"), null);
        awaitText(Messages.get(520));
        assertEquals(1, form.profile.count);
        byte[] avatar = ServerProfiles.of(GameServer.find(me)).avatar;
        assertEquals((byte) 0x89, avatar[0]);
        assertTrue(Resources.getAvatar(me, 1) != Resources.loadingImage);

        // A second client asks for the avatar with 1005 and the player's id. The 1001 reply
        // carries the id, a length and that many bytes, which must equal the server's stored
        // picture.
        Phone.Bot other = new Phone.Bot("viewer", "pw");
        other.send(1005, new GameServer.Packet().i(me));
        DataInputStream in = other.next(1001);
        assertEquals(me, in.readInt());
        byte[] seen = new byte[in.readInt()];
        in.readFully(seen);
        assertTrue(java.util.Arrays.equals(avatar, seen));
        other.socket.close();

        // a built-in picture picked instead
        synchronized (AppSession.lock) {
            form.clearDialogs();
        }
        // Command 34 opens the built-in picture picker, and command 100 there picks one. This
        // replaces the camera picture on the server.
        fire(form, 34);
        BaseScreen picker = Phone.await("PICKER");
        fire((CommandHandler) picker, 100);
        Phone.await("PROFILE");
        awaitText(Messages.get(520));
        assertTrue(!java.util.Arrays.equals(avatar, ServerProfiles.of(GameServer.find(me)).avatar));

        // With video capture reported as unsupported, command 31 gives message 502 instead of a
        // camera. The finally block restores the property so later tests still get a camera.
        System.setProperty("supports.video.capture", "false");
        try {
            fire(form, 31);
            awaitText(Messages.get(502));
        } finally {
            System.setProperty("supports.video.capture", "true");
        }
    }

    @Test
    public void passwordChangeNeedsTheOldPasswordAndTheSameNewOneTwice() throws Exception {
        // Command 23 asks for the old password, the new one and a repeat. A mismatched repeat
        // gives 373, a wrong old password gives 501, and only a matching pair with the right old
        // password gives 500 and lets the new password log in.
        fresh("pat");
        ProfileForm form = openOwnProfile();
        fire(form, 23);
        Phone.fill(new String[] {"pw", "new1", "new2"});
        awaitText(Messages.get(373));
        fire(form, 23);
        Phone.fill(new String[] {"bad", "new1", "new1"});
        awaitText(Messages.get(501));
        fire(form, 23);
        Phone.fill(new String[] {"pw", "new1", "new1"});
        awaitText(Messages.get(500));
        fire(AppController.instance, 15);
        Phone.login("pat", "new1");
    }

    @Test
    public void itemsOnTheProfileAreListedAndTheFocusedOneDeleted() throws Exception {
        fresh("ivy");
        GameServer.Account me = GameServer.accounts.get("ivy");
        // Items are added directly on the server under the server's own lock, so the client learns
        // of them only when it asks.
        synchronized (GameServer.class) {
            ServerShop.add(me, 2);
            ServerShop.add(me, 3);
        }
        ProfileForm form = openOwnProfile();
        // Command 7 loads the items into tab 2. The wait needs two rows whose second is an
        // ItemView, because the tab may hold other content before the list arrives.
        fire(form, 7);
        LayoutGroup list = (LayoutGroup) ProfileForm.getMenu(form).getTab(2);
        long end = System.currentTimeMillis() + 10000;
        while (!(list.childCount() == 2 && list.getChild(1) instanceof ItemView) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // the items' tab after the settings tab, its second row focused, its delete command: item 3
        // goes, item 2 stays
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        ItemView kept = (ItemView) list.getChild(0);
        end = System.currentTimeMillis() + 10000;
        // Deleting reloads the list, so a changed first child shows that the server's reply has
        // been applied.
        while (list.getChild(0) == kept && System.currentTimeMillis() < end) {
            Thread.sleep(20); // until the list comes back from the server
        }
        assertEquals(1, list.childCount());
        assertEquals(1, ServerShop.items(me).size());
        assertEquals(2, ServerShop.items(me).get(0).item);
        assertEquals("2", ((ItemView) list.getChild(0)).item.name);

        // back to the items' tab: its first row, focused on entering, is deleted too
        Phone.press(Phone.LEFT);
        // Leaving and entering the tab puts focus on its first row, so SELECT deletes the
        // remaining item. The empty list then brings message 213.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.SELECT);
        awaitText(Messages.get(213)); // the server's list is empty now
        assertEquals(0, list.childCount());
        assertEquals(0, ServerShop.items(me).size());
    }
}
