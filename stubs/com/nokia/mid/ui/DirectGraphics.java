// Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only the call the game makes.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

    /** Draws the image flipped or turned: 8192 flips it horizontally, 16384 vertically, 180 turns it. */
    void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
