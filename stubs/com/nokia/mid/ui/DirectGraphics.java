/*
 * Stand-in for the Nokia UI API's DirectGraphics (not served by any registry here). Only the
 * members the game calls. Rotations turn counter-clockwise, as on the phone.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    int FLIP_HORIZONTAL = 0x2000;
    int ROTATE_90 = 90;
    int ROTATE_180 = 180;
    int ROTATE_270 = 270;

    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
