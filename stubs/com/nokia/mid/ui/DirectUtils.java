/*
 * Stand-in for the Nokia UI API's DirectUtils (not served by any registry here). It draws for real
 * with the MIDP 2.0 Graphics.drawRegion transforms.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                // MIDP turns clockwise, so a counter-clockwise quarter turn is its 270.
                int transform = Sprite.TRANS_NONE;
                switch (manipulation) {
                    case FLIP_HORIZONTAL: transform = Sprite.TRANS_MIRROR; break;
                    case ROTATE_90: transform = Sprite.TRANS_ROT270; break;
                    case ROTATE_180: transform = Sprite.TRANS_ROT180; break;
                    case ROTATE_270: transform = Sprite.TRANS_ROT90; break;
                }
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
            }
        };
    }
}
