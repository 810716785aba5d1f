import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image strip of equal frames drawn at x, y. Frames are cut out by clipping, so callers reset
 * the clip afterwards (GameCanvas.ResetClip).
 */
public class Sprite {

    // One frame's size; slide is how far DrawAndSlide and DrawFlipped sink the frame.
    public int width, height, slide;

    private Image image;
    private int frames, frame, x, y;
    private boolean active = true;

    Sprite(Image img, int frames) {
        image = img;
        this.frames = frames;
        if (img != null) {
            width = img.getWidth() / frames;
            height = img.getHeight();
        }
    }

    public void SetXY(int x, int y) { this.x = x; this.y = y; }
    public void SetX(int x) { this.x = x; }
    public int GetX() { return x; }
    public int GetY() { return y; }
    public void SetFrame(int frame) { this.frame = frame; }
    public int GetFrame() { return frame; }
    public void Activate() { active = true; }
    public void DeActivate() { active = false; }
    public boolean IsActive() { return active; }
    public void Destroy() { image = null; }

    public void Draw(Graphics g) {
        if (active && image != null) DrawFromImage(image, g, frames);
    }

    /**
     * Draws the current frame of img cut into frames equal columns.
     */
    public void DrawFromImage(Image img, Graphics g, int frames) {
        DrawFromImage(img, g, 0, 0, frames, 1);
    }

    /**
     * img is a grid of cols x rows cells; draws the cell at column frame + sx, row sy.
     */
    public void DrawFromImage(Image img, Graphics g, int sx, int sy, int cols, int rows) {
        int cw = img.getWidth() / cols;
        int ch = img.getHeight() / rows;
        g.setClip(x, y, cw, ch);
        g.drawImage(img, x - (frame + sx) * cw, y - sy * ch, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Draws the whole of img, turned through 180 degrees when turned is set.
     */
    public void DrawSingle(Image img, Graphics g, boolean turned) {
        if (turned) {
            DirectUtils.getDirectGraphics(g).drawImage(img, x, y, Graphics.TOP | Graphics.LEFT, DirectGraphics.ROTATE_180);
        } else {
            g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * The current frame mirrored left to right, and sunk by slide as in DrawAndSlide. Mirroring
     * the whole strip moves frame f to column frames - 1 - f.
     */
    public void DrawFlipped(Graphics g) {
        if (!active || image == null) return;
        g.setClip(x, y, width, height);
        DirectUtils.getDirectGraphics(g).drawImage(image, x - (frames - 1 - frame) * width, y + slide, Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
    }

    /**
     * The current frame drawn slide pixels lower, cut at the sprite's own bottom edge.
     */
    public void DrawAndSlide(Graphics g) {
        if (!active || image == null) return;
        g.setClip(x, y, width, height);
        g.drawImage(image, x - frame * width, y + slide, Graphics.TOP | Graphics.LEFT);
    }
}
