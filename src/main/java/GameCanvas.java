import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The full-screen canvas and main loop. One screen runs at a time, a Frontend or a Game; each tick
 * runs its Tick() and then repaints it with its Draw(g).
 */
public class GameCanvas extends Canvas implements Runnable {

    static Image LOAD_img_splash;
    // Set by Game when a skater image fails to load; drawn over the screen.
    static String bug;

    // Keys held now: 1 left, 2 right, 4 up, 8 down, bit 12 + d for digit d.
    private static int keys;

    private static final int TICK_MS = 66;		// about 15 ticks a second
    private static final int EXIT_TICKS = 30;	// about two seconds of exit splash

    private IceHockey midlet;
    // The current screen: a Game while one runs, else the Frontend
    Frontend frontend;
    Game game;

    GameCanvas(IceHockey midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        try { LOAD_img_splash = Image.createImage("/splash.png"); }
        catch (Exception e) { }
    }

    public void run() {
        IceHockey.canvasWidth = getWidth();
        IceHockey.canvasHeight = getHeight();
        repaint();
        serviceRepaints();
        midlet.LoadImages();
        synchronized (this) {
            frontend = new Frontend(midlet);
        }
        while (true) {
            long start = System.currentTimeMillis();
            synchronized (this) {
                if (!Tick()) break;
            }
            repaint();
            serviceRepaints();
            long wait = TICK_MS - (System.currentTimeMillis() - start);
            try { Thread.sleep(wait > 0 ? wait : 1); }
            catch (InterruptedException e) { }
        }
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }

    /**
     * One frame of the current screen, switching screens as Tick() asks. Returns false once the
     * MIDlet is to end.
     */
    private boolean Tick() {
        if (game != null) {
            if (game.Tick() == 1) {
                game.Destroy();
                game = null;
                frontend = new Frontend(midlet);
            }
            return true;
        }
        if (frontend.exitSplash) {
            return ++frontend.exitTime < EXIT_TICKS;
        }
        switch (frontend.Tick()) {
            case 1:
                frontend.Destroy();
                frontend = null;
                game = new Game(midlet);
                break;
            case 2:
                return false;
        }
        return true;
    }

    protected synchronized void paint(Graphics g) {
        ResetClip(g);
        if (game != null) {
            game.Draw(g);
        } else if (frontend != null) {
            frontend.Draw(g);
        } else {
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            if (LOAD_img_splash != null) {
                g.drawImage(LOAD_img_splash, getWidth() >> 1, getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
            }
        }
        if (bug != null) {
            ResetClip(g);
            g.setColor(0xff0000);
            g.drawString(bug, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    protected synchronized void keyPressed(int keyCode) {
        int action = 0;
        try { action = getGameAction(keyCode); }
        catch (IllegalArgumentException e) { }
        keys |= KeyBits(keyCode, action);
        if (action == 0) action = keyCode;
        if (game != null) {
            game.HandleKey(keyCode, action);
        } else if (frontend != null) {
            frontend.HandleKey(keyCode, action);
        }
    }

    protected void keyReleased(int keyCode) {
        int action = 0;
        try { action = getGameAction(keyCode); }
        catch (IllegalArgumentException e) { }
        keys &= ~KeyBits(keyCode, action);
    }

    /**
     * The GetKeys() bits of one key: the arrows and keypad 2, 4, 6, 8 give a direction, and a
     * digit also gives bit 12 + digit.
     */
    private static int KeyBits(int keyCode, int action) {
        int bits = 0;
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            bits = 1 << (12 + keyCode - KEY_NUM0);
        }
        if (action == LEFT || keyCode == KEY_NUM4) bits |= 1;
        if (action == RIGHT || keyCode == KEY_NUM6) bits |= 2;
        if (action == UP || keyCode == KEY_NUM2) bits |= 4;
        if (action == DOWN || keyCode == KEY_NUM8) bits |= 8;
        return bits;
    }

    static int GetKeys() {
        return keys;
    }

    static void ResetClip(Graphics g) {
        g.setClip(0, 0, IceHockey.canvasWidth, IceHockey.canvasHeight);
    }
}
