import static org.junit.Assert.fail;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless mode inside the test JVM and drives it as a player
 * would: keys go through the canvas, and the game's own state is read back.
 */
final class Harness {

    static final int SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    static IceHockey midlet;
    static GameCanvas canvas;

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Starts the MIDlet with the JAD's properties and waits for the main menu. */
    static void start() throws Exception {
        Headless.main(new String[] {"--propertiesjad", "target/IceHockey.jad", "--appclassloader", "system", "IceHockey"});
        attach();
    }

    /** Ends the MIDlet through Exit, then starts it again in the same emulator and record store. */
    static void restart() throws Exception {
        toMainMenu();
        press(SOFT_RIGHT);
        canvas.frontend.exit_curr_selected = 0;
        press(SELECT);
        waitEnded();
        relaunch();
    }

    static void waitEnded() throws Exception {
        final IceHockey old = midlet;
        waitFor("the MIDlet to end", new Condition() {
            public boolean holds() { return MIDletBridge.getCurrentMIDlet() != old; }
        }, 10);
    }

    /**
     * Starts the MIDlet again. The classes stay loaded in this JVM, so the saved state is first
     * set back to a new start's values, as a new process would have it.
     */
    static void relaunch() throws Exception {
        IceHockey.shared_option_sound = 1;
        IceHockey.shared_option_periodlen = 0;
        IceHockey.shared_option_cameramode = 0;
        IceHockey.shared_total_seasons_won = 0;
        IceHockey.shared_our_team = -1;
        IceHockey.shared_current_week = 0;
        IceHockey.final_winner = -1;
        int[][] cleared = { IceHockey.shared_total_games_played, IceHockey.shared_total_games_won,
                IceHockey.shared_total_games_lost, IceHockey.shared_total_games_otlost,
                IceHockey.shared_total_games_tied, IceHockey.shared_total_goals_for,
                IceHockey.shared_total_goals_against, Frontend.semis_teams, Frontend.semis_result };
        for (int a = 0; a < cleared.length; a++) java.util.Arrays.fill(cleared[a], 0);
        for (int n = 0; n < 30; n++) java.util.Arrays.fill(IceHockey.league[n], 0);
        IceHockey.shared_fe_entry_type = 0;
        Field instance = Common.class.getDeclaredField("instance");
        instance.setAccessible(true);
        ((Common) instance.get(null)).initMIDlet(true);
        attach();
    }

    private static void attach() throws Exception {
        waitFor("the main menu", new Condition() {
            public boolean holds() {
                Object m = MIDletBridge.getCurrentMIDlet();
                if (!(m instanceof IceHockey)) return false;
                Object d = Display.getDisplay((IceHockey) m).getCurrent();
                return d instanceof GameCanvas && ((GameCanvas) d).frontend != null && Frontend.menu_mode == 1;
            }
        }, 20);
        midlet = (IceHockey) MIDletBridge.getCurrentMIDlet();
        canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
    }

    static void press(int key) {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
    }

    /** Holds a key down for the given time. */
    static void hold(int key, long ms) throws Exception {
        canvas.keyPressed(key);
        Thread.sleep(ms);
        canvas.keyReleased(key);
    }

    static void waitFor(String what, Condition c, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            // The canvas thread switches screens inside its lock, so a look under it never sees
            // a Game already gone while the next Frontend is still being built.
            synchronized (canvas != null ? (Object) canvas : Harness.class) {
                if (c.holds()) return;
            }
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    /** Waits until the given menu layout is up and its items have stopped sliding. */
    static void waitScreen(final short[] menu) throws Exception {
        waitFor("a menu screen", new Condition() {
            public boolean holds() {
                return canvas.game == null && canvas.frontend != null && Frontend.menudat == menu && Frontend.menu_mode == 1;
            }
        }, 60);
    }

    /** Presses a key on a menu screen and waits for the next screen. */
    static void go(int key, short[] next) throws Exception {
        press(key);
        waitScreen(next);
    }

    /** Moves the highlight to item n of the current menu and selects it. */
    static void choose(int n, short[] next) throws Exception {
        while (Frontend.item_curr_hilite > n) press(Canvas.KEY_NUM2);
        while (Frontend.item_curr_hilite < n) press(Canvas.KEY_NUM8);
        go(SELECT, next);
    }

    /** Goes back screen by screen to the main menu; the season hub has an item for it instead. */
    static void toMainMenu() throws Exception {
        while (Frontend.menudat != Frontend.menu_00) {
            if (Frontend.menudat == Frontend.menu_04) choose(3, Frontend.menu_00);
            else go(SOFT_RIGHT, Frontend.menus[Frontend.stack[1]]);
        }
    }

    /** Reads a private field of the game's own classes. */
    static Object get(Object owner, String name) throws Exception {
        Class c = owner instanceof Class ? (Class) owner : owner.getClass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner instanceof Class ? null : owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        Class c = owner instanceof Class ? (Class) owner : owner.getClass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner instanceof Class ? null : owner, value);
    }

    /** Calls a private method of the game's own classes. */
    static Object call(Object owner, String name, Object... args) throws Exception {
        Class c = owner instanceof Class ? (Class) owner : owner.getClass();
        for (java.lang.reflect.Method m : c.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                try {
                    return m.invoke(owner instanceof Class ? null : owner, args);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    throw (Exception) e.getCause();
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Starts a quick game between the first team and the team the away picker starts on. */
    static Game startQuickGame() throws Exception {
        if (canvas.game != null) {
            press(SOFT_RIGHT);
            press(DOWN);
            press(SELECT);
            set(canvas.game, "exit_curr_selected", 0);
            press(SELECT);
            waitScreen(Frontend.menu_00);
        }
        toMainMenu();
        choose(0, Frontend.menu_11);
        go(SELECT, Frontend.menu_12);
        go(SELECT, Frontend.menu_14);
        press(SELECT);
        return waitPlay();
    }

    /**
     * Records the strings and images a screen draws, with the colour each string is drawn in.
     */
    static class Recorder extends Graphics {
        final java.util.List<String> texts = new java.util.ArrayList<String>();
        final java.util.List<Integer> colours = new java.util.ArrayList<Integer>();
        final java.util.List<Image> images = new java.util.ArrayList<Image>();
        private int colour;
        private Font font = Font.getDefaultFont();

        public void setColor(int rgb) { colour = rgb; }
        public void setColor(int r, int g, int b) { colour = (r << 16) | (g << 8) | b; }
        public int getColor() { return colour; }
        public void setFont(Font f) { font = f; }
        public Font getFont() { return font; }
        public void drawString(String s, int x, int y, int anchor) { texts.add(s); colours.add(colour); }
        public void drawImage(Image img, int x, int y, int anchor) { images.add(img); }
        public void drawRegion(Image img, int sx, int sy, int w, int h, int t, int x, int y, int a) { images.add(img); }
        public void setClip(int x, int y, int w, int h) { }
        public void fillRect(int x, int y, int w, int h) { }
        public void fillRoundRect(int x, int y, int w, int h, int aw, int ah) { }
        public void fillArc(int x, int y, int w, int h, int sa, int aa) { }
        public void drawLine(int x1, int y1, int x2, int y2) { }

        int colourOf(String s) { return colours.get(texts.indexOf(s)); }
    }

    /** Paints the current screen into a Recorder. */
    static Recorder paint() {
        Recorder r = new Recorder();
        canvas.paint(r);
        return r;
    }

    /** Waits for a match period to be under way (after the face-off). */
    static Game waitPlay() throws Exception {
        waitFor("open play", new Condition() {
            public boolean holds() { return canvas.game != null && canvas.game.game_state == 2; }
        }, 60);
        return canvas.game;
    }
}
