import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Settings (vibration and language), saved, cancelled and read at the next start. */
public class SettingsTest {

    @Test
    public void vibrationAndLanguageAreSavedAndReadAtTheNextStart() throws Exception {
        ProfileTest.fresh("set");
        ProfileTest.fire(AppController.instance, 17);
        SettingsScreen screen = (SettingsScreen) Phone.await("SETTING");
        Phone.press(Phone.RIGHT);
        // Pressing RIGHT sets the vibration value, which is kept at index 1 of settingValues, to
        // 1.
        assertEquals(1, SettingsScreen.settingValues[1]);
        ProfileTest.fire(screen, "langMenuCommand", null);
        ProfileTest.fire(screen, "langEnCommand", null);
        assertEquals("EN#329", screen.caption);
        Phone.press(Phone.RSK);
        assertEquals(Integer.valueOf(1), Message.readInt("vibrate"));
        assertEquals("L_EN", Message.readString("lang"));

        // the next start reads them: the MIDlet's loadLanguage, vibrate from the value
        Messages.language = 0;
        AppController.loadLanguage();
        assertEquals(1, Messages.language);
        AppController.vibrate();
        assertEquals(1, AppSession.app.vibrateDuration);

        // cancel leaves the stored vibration as it was
        ProfileTest.fire(AppController.instance, 17);
        screen = (SettingsScreen) Phone.await("SETTING");
        // This only changes the value on screen. Cancel must put back the stored 1.
        Phone.press(-3);
        assertEquals(0, SettingsScreen.settingValues[1]);
        ProfileTest.fire(screen, "cancelCommand", null);
        assertEquals(Integer.valueOf(1), Message.readInt("vibrate"));
        assertEquals(1, SettingsScreen.settingValues[1]);
    }
}
