// Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: the call and the values the game uses.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

    int FLIP_HORIZONTAL = 8192;
    int FLIP_VERTICAL = 16384;
    int ROTATE_180 = 180;

    /** Draws the image flipped or turned by one of the values above. */
    void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
