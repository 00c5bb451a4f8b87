/*
 * Plays and draws one actor's animation cycles. setFrame and jumpToFrame choose the current
 * FrameCycle and whether it animates. Each draw advances that cycle once and draws every part of
 * the FrameData record it points at. Each part is cut from a GameCanvas image by clipping to its
 * source Rect and offsetting the whole image. Actor steers it through resetFrame and isFrameEnded,
 * which ask whether a cycle is at its first frame.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

public final class FrameRenderer
{
   private              int                           cycleCount;
   private              int                           dataCount;
   private              int                           rectCount;
   private              int                           baseX,
                                                      baseY;
   private              FrameData[]                   data;
   private              FrameCycle[]                  seq;
   private              Rect[]                        src;
   private              int                           current;
   private              boolean                       animate;

   /**
    * Keeps the arrays passed in, not copies; the copy constructor gives a renderer its own cycles.
    */
   public FrameRenderer(int baseX, int baseY, FrameCycle[] seq, FrameData[] data, Rect[] src)
   {
      this.baseX = baseX;
      this.baseY = baseY;
      this.seq = seq;
      cycleCount = seq.length;
      this.data = data;
      dataCount = data.length;
      this.src = src;
      rectCount = src.length;
      current = 0;
      animate = false;
   }
   
   public FrameRenderer(FrameRenderer other)
   {
      baseX = other.baseX;
      baseY = other.baseY;
      cycleCount = other.cycleCount;
      seq = new FrameCycle[cycleCount];
      for (int i = 0; i < cycleCount; ++i)
      {
         FrameCycle cyc = other.seq[i];
         // Rows are sized from row 0, so each cycle needs at least one frame and rows of equal
         // length.
         int[][] frames = new int[cyc.frames.length][cyc.frames[0].length];
         for (int j = 0; j < cyc.frames.length; ++j)
         {
            System.arraycopy(cyc.frames[j], 0, frames[j], 0, cyc.frames[0].length);
         }
         seq[i] = new FrameCycle(cyc.frameCount, cyc.loopType, frames);
      }
      dataCount = other.dataCount;
      data = new FrameData[dataCount];
      // New arrays, but the FrameData and Rect objects in them are shared with other.
      System.arraycopy(other.data, 0, data, 0, dataCount);
      rectCount = other.rectCount;
      src = new Rect[rectCount];
      System.arraycopy(other.src, 0, src, 0, rectCount);
      current = 0;
      animate = false;
   }

   public final void setFrame(int index, boolean animateCycle)
   {
      current = index;
      animate = animateCycle;
   }

   /**
    * True when the cycle is at its first frame, whether just rewound or back after a pass; Actor
    * treats that as the cycle having ended.
    */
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

   /**
    * Selects a cycle with the animate flag cleared.
    */
   public final void jumpToFrame(int index)
   {
      current = index;
      animate = false;
   }

   public final void draw(Graphics g, int ax, int ay, int vx, int vy)
   {
      if (g == null)
      {
         throw new NullPointerException();
      }
      FrameCycle cyc = seq[current];
      // Drawing while paused clears the animate flag before advancing.
      if (GameCanvas.paused)
      {
         animate = false;
      }
      // Each draw advances the cycle once, so drawing drives animation speed. Once the cycle is
      // back at its first frame, the animate flag is cleared.
      cyc.advance(animate);
      if (cyc.isFirstFrame())
      {
         animate = false;
      }
      int fx = cyc.getOffsetX();
      int fy = cyc.getOffsetY();
      int df = cyc.getDataIndex();
      FrameData rec = data[df];
      int partCount = rec.getPartCount();
      int x = 0,
          y = 0;
      int manipulation = 0;
      for (int j = 0; j < partCount; ++j)
      {
         int imageId = rec.getImageId(j);
         int offX = rec.getOffsetX(j);
         int offY = rec.getOffsetY(j);
         int flip = rec.getFlipMode(j);
         // The image id maps to its position in Actor's frame table, which is also its index in
         // GameCanvas.images.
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
         // The clip is the destination cell, so only a w by h window of the full image shows.
         g.setClip(dx, dy, w, h);
         switch (flip)
         {
            case 0:
               // With no flip, the image is shifted by the cell's anchor. For a 16x16 cell at (16,
               // 0) drawn to (50, 30), the image goes to (34, 30) and image columns 16 to 31 show
               // through the clip.
               dx -= x;
               dy -= y;
               break;
               
            case 1:
               // Mirrored, the cell's left edge lies at fullWidth-(x+w): a 64-wide image with the
               // cell at x 16, width 16 puts it at 32.
               dx -= (fullWidth - (x + w));
               dy -= y;
               manipulation = DirectGraphics.FLIP_HORIZONTAL;
               break;
               
            case 2:
               dx -= x;
               dy -= (fullHeight - (y + h));
               manipulation = DirectGraphics.FLIP_VERTICAL;
               break;
               
            case 3:
               dx -= (fullWidth - (x + w));
               dy -= (fullHeight - (y + h));
               manipulation = DirectGraphics.ROTATE_180;
               break;
         }
         // Plain Graphics draws unflipped parts; mirrored and rotated parts need the Nokia
         // DirectGraphics call.
         if (flip == 0)
         {
            g.drawImage(GameCanvas.images[index], dx, dy, Graphics.TOP | Graphics.LEFT);
         }
         else
         {
            DirectUtils.getDirectGraphics(g).drawImage(GameCanvas.images[index], dx, dy, Graphics.TOP | Graphics.LEFT, manipulation);
         }
      }
   }

}
