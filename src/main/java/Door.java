/**
 * A door region in pixels, corners (x1, y1) and (x2, y2), with the far edges left out. Taking it
 * leads to map kind at (destX, destY).
 */
public final class Door
{
   private              Rect                          region;
   private              int                           destX,
                                                      destY;
   private              byte                          kind;

   public Door(Rect region, int destX, int destY, byte kind)
   {
      this.region = region;
      this.destX = destX;
      this.destY = destY;
      this.kind = kind;
   }

   public final boolean hitTest(int px, int py)
   {
      return (px >= region.anchorX) && (px < region.width) && (py >= region.anchorY) && (py < region.height);
   }

   public final int getHitIndex()
   {
      return kind;
   }

   public final int getHitCode()
   {
      return destX;
   }

   public final int getHitFlags()
   {
      return destY;
   }

}
