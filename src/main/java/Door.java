/**
 * A door region in pixels, corners (x1, y1) and (x2, y2), with the far edges left out. Taking it
 * leads to map destMap at (destX, destY).
 */
public final class Door
{
   private              Rect                          region;
   private              int                           destX,
                                                      destY;
   private              byte                          destMap;

   public Door(Rect region, int destX, int destY, byte destMap)
   {
      this.region = region;
      this.destX = destX;
      this.destY = destY;
      this.destMap = destMap;
   }

   public final boolean hitTest(int px, int py)
   {
      return (px >= region.anchorX) && (px < region.width) && (py >= region.anchorY) && (py < region.height);
   }

   public final int getDestMap()
   {
      return destMap;
   }

   public final int getDestX()
   {
      return destX;
   }

   public final int getDestY()
   {
      return destY;
   }

}
