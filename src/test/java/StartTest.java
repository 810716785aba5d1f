/*
 * Drives the game's start, options, help, about and exit screens through Harness, checking game
 * statics and painted text. Harness.start runs once for the class, so every test shares one
 * running game and begins by returning to the main menu. The options test restarts the game to
 * prove settings persist, and the exit test relaunches it afterwards.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.device.DeviceFactory;

/**
 * Start, options, help and about, exit.
 */
public class StartTest {

    @BeforeClass
    public static void start() throws Exception {
        Harness.start();
    }

    @Test
    public void startShowsTheMainMenuFullScreenWithTheArtLoaded() throws Exception {
        assertEquals(DeviceFactory.getDevice().getDeviceDisplay().getFullHeight(), IceHockey.canvasHeight);
        assertEquals(176, IceHockey.canvasWidth);
        assertNotNull(GameCanvas.LOAD_img_splash);
        for (int n = 0; n < 66; n++) {
            boolean loaded = IceHockey.static_images[n] != null;
            // Of the 66 image slots, 13 to 40, 44, 46, 62 and 63 must still be empty at start and
            // every other slot must be loaded.
            assertEquals("slot " + n, !(n >= 13 && n <= 40) && n != 44 && n != 46 && n != 62 && n != 63, loaded);
        }
        Harness.toMainMenu();
        String[] items = {"Quick Game", "Season", "Statistics", "Options", "Help", "About", "Exit"};
        assertEquals(items.length, Frontend.item_num);
        for (int n = 0; n < items.length; n++) {
            assertEquals(items[n], IceHockey.strings[Frontend.item_text[n]]);
        }
        assertTrue(Harness.paint().texts.contains("Quick Game"));
    }

    @Test
    public void optionsTakeEffectAtOnceAndAreSavedOnLeaving() throws Exception {
        Harness.toMainMenu();
        // Item 3 opens Options; the presses that follow must leave sound at 0, period length at 1
        // and camera mode at 1.
        Harness.choose(3, Frontend.menu_08);
        Harness.press(Harness.SELECT);
        Harness.press(Canvas.KEY_NUM8);
        Harness.press(Harness.SELECT);
        Harness.press(Harness.DOWN);
        Harness.press(Harness.SELECT);
        // Polls the condition with a limit of 5, since the option changes need not apply on the
        // same key press.
        Harness.waitFor("the options to change", new Harness.Condition() {
            public boolean holds() {
                return IceHockey.shared_option_sound == 0 && IceHockey.shared_option_periodlen == 1
                        && IceHockey.shared_option_cameramode == 1;
            }
        }, 5);
        assertTrue(Harness.paint().texts.contains("Period: 5 min"));
        Harness.go(Harness.SOFT_RIGHT, Frontend.menu_00);
        // Restarting reloads the options, so these values can only come from what leaving the menu
        // saved.
        Harness.restart();
        assertEquals(0, IceHockey.shared_option_sound);
        assertEquals(1, IceHockey.shared_option_periodlen);
        assertEquals(1, IceHockey.shared_option_cameramode);
        // Turning sound back on leaves the sound option at 1 again.
        Harness.choose(3, Frontend.menu_08);
        Harness.press(Harness.SELECT);
        Harness.waitFor("sound back on", new Harness.Condition() {
            public boolean holds() { return IceHockey.shared_option_sound == 1; }
        }, 5);
    }

    @Test
    public void helpPagesScrollAndAboutShowsTheVersion() throws Exception {
        Harness.toMainMenu();
        Harness.choose(4, Frontend.menu_09);
        for (int page = 0; page < 4; page++) {
            // The four help pages are menus 23 to 26, one per item of the help menu.
            Harness.choose(page, Frontend.menus[23 + page]);
            Frontend fe = Harness.canvas.frontend;
            int lines = (Integer) Harness.get(fe, "help_strings_num");
            assertTrue(lines > 0);
            for (int n = 0; n < lines; n++) Harness.press(Harness.DOWN);
            // Scrolling stops when the last 12 lines are shown: 20 lines stop at 8, and pages of
            // 12 or fewer stay at 0.
            assertEquals(Math.max(0, lines - 12), Harness.get(fe, "help_strings_curr"));
            Harness.press(Canvas.KEY_NUM2);
            // KEY_NUM2 scrolls back one line, so 20 lines give 7.
            if (lines > 12) assertEquals(lines - 13, Harness.get(fe, "help_strings_curr"));
            Harness.go(Harness.SOFT_RIGHT, Frontend.menu_09);
        }
        Harness.go(Harness.SOFT_RIGHT, Frontend.menu_00);
        Harness.choose(5, Frontend.menu_10);
        assertTrue(java.util.Arrays.asList(Harness.canvas.frontend.help_strings).contains("Version 1.0.0"));
        assertTrue(Harness.paint().texts.contains("Version 1.0.0"));
    }

    @Test
    public void exitAsksToConfirmThenShowsTheExitSplashAndEnds() throws Exception {
        Harness.toMainMenu();
        Frontend fe = Harness.canvas.frontend;
        Harness.press(Harness.SOFT_RIGHT);
        assertTrue(fe.isExitConf);
        // DOWN then SELECT declines the confirmation and leaves the main menu in place.
        Harness.press(Harness.DOWN);
        Harness.press(Harness.SELECT);
        assertFalse(fe.isExitConf);
        assertSame(Frontend.menu_00, Frontend.menudat);

        Harness.choose(6, Frontend.menu_00);
        assertTrue(fe.isExitConf);
        // KEY_NUM2 then SELECT confirms instead, showing the exit splash for over a second before
        // the game ends.
        Harness.press(Canvas.KEY_NUM2);
        Harness.press(Harness.SELECT);
        assertTrue(fe.exitSplash);
        long start = System.currentTimeMillis();
        Harness.waitEnded();
        assertTrue(System.currentTimeMillis() - start > 1000);
        // Relaunching gives later tests a running game again.
        Harness.relaunch();
    }
}
