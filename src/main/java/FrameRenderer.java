import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

/**
 * Draws one frame of the current cycle per call. Each frame is built from parts that each clip a
 * cell out of a shared image.
 */
public final class FrameRenderer
{
   private              int                           frameCount;
   private              int                           spriteCount;
   private              int                           imageCount;
   private              int                           baseX,
                                                      baseY;
   private              FrameData[]                   data;
   private              FrameCycle[]                  seq;
   private              Rect[]                        src;
   private              int                           current;
   private              boolean                       mirror;

   public FrameRenderer(int baseX, int baseY, FrameCycle[] seq, FrameData[] data, Rect[] src)
   {
      this.baseX = baseX;
      this.baseY = baseY;
      this.seq = seq;
      frameCount = seq.length;
      this.data = data;
      spriteCount = data.length;
      this.src = src;
      imageCount = src.length;
      current = 0;
      mirror = false;
   }
   
   /**
    * Cycle frame tables are copied, so advancing one renderer leaves the other alone. The
    * FrameData and Rect arrays are new, but their entries are shared. Rows are copied at the width
    * of row 0.
    */
   public FrameRenderer(FrameRenderer other)
   {
      baseX = other.baseX;
      baseY = other.baseY;
      frameCount = other.frameCount;
      seq = new FrameCycle[frameCount];
      for (int i = 0; i < frameCount; ++i)
      {
         FrameCycle cyc = other.seq[i];
         int[][] frames = new int[cyc.frames.length][cyc.frames[0].length];
         for (int j = 0; j < cyc.frames.length; ++j)
         {
            System.arraycopy(cyc.frames[j], 0, frames[j], 0, cyc.frames[0].length);
         }
         seq[i] = new FrameCycle(cyc.frameCount, cyc.columns, frames);
      }
      spriteCount = other.spriteCount;
      data = new FrameData[spriteCount];
      System.arraycopy(other.data, 0, data, 0, spriteCount);
      imageCount = other.imageCount;
      src = new Rect[imageCount];
      System.arraycopy(other.src, 0, src, 0, imageCount);
      current = 0;
      mirror = false;
   }

   public final void setFrame(int index, boolean mirrorAxis)
   {
      current = index;
      mirror = mirrorAxis;
   }

   public final boolean isFrameEnded(int index)
   {
      return seq[index].isFirstFrame();
   }

   public final boolean isFrameLooped(int index)
   {
      return seq[index].isLastFrame();
   }

   public final void resetFrame(int index)
   {
      seq[index].rewind();
   }

   public final void jumpToFrame(int index)
   {
      current = index;
      mirror = false;
   }

   public final void draw(Graphics g, int ax, int ay, int vx, int vy)
   {
      if (g == null)
      {
         throw (new NullPointerException());
      }
      FrameCycle cyc = seq[current];
      // Drawing while paused clears the mirror flag before advancing.
      if (GameCanvas.paused == true)
      {
         mirror = false;
      }
      // Each draw advances the cycle once, so drawing drives animation speed. Once the cycle is
      // back at its first frame, the mirror flag is cleared.
      cyc.advance(mirror);
      if (cyc.isFirstFrame() == true)
      {
         mirror = false;
      }
      int fx = cyc.getFrameWidth();
      int fy = cyc.getFrameHeight();
      int df = cyc.getFrameDuration();
      // The value from getFrameDuration selects the FrameData record.
      FrameData rec = data[df];
      int partCount = rec.getPartCount();
      int x = 0,
          y = 0;
      int dir = 0;
      for (int j = 0; j < partCount; ++j)
      {
         int imageId = rec.getImageId(j);
         int offX = rec.getOffsetX(j);
         int offY = rec.getOffsetY(j);
         int anim = rec.getFlipMode(j);
         int index = Actor.indexOf(imageId);
         Rect cell = src[rec.getCellIndex(j)];
         x = cell.anchorX;
         y = cell.anchorY;
         int w = cell.width;
         int h = cell.height;
         int fullWidth = GameCanvas.images[index].getWidth();
         int fullHeight = GameCanvas.images[index].getHeight();
         int dx = ax + vx + fx + offX;
         int dy = ay + vy + fy + offY;
         // The clip limits output to the cell, and the image is then offset so the cell lands at
         // dx, dy. The clip stays set when draw returns.
         g.setClip(dx, dy, w, h);
         switch (anim)
         {
            case 0:
               dx -= x;
               dy -= y;
               break;
               
            case 1:
               // Flipped axes measure the cell from the far edge. An image 64 wide with a cell at
               // x 8 and width 16 moves dx left by 40.
               dx -= (fullWidth - (x + w));
               dy -= y;
               // DirectGraphics.FLIP_HORIZONTAL; 16384 is FLIP_VERTICAL and 180 is ROTATE_180.
               dir = 8192;
               break;
               
            case 2:
               dx -= x;
               dy -= (fullHeight - (y + h));
               dir = 16384;
               break;
               
            case 3:
               dx -= (fullWidth - (x + w));
               dy -= (fullHeight - (y + h));
               dir = 180;
               break;
         }
         if (anim == 0)
         {
            // Anchor 20 is TOP | LEFT.
            g.drawImage(GameCanvas.images[index], dx, dy, 20);
         }
         else
         {
            DirectUtils.getDirectGraphics(g).drawImage(GameCanvas.images[index], dx, dy, 20, dir);
         }
      }
   }

}
