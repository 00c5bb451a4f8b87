/**
 * Holds door regions up to the given capacity and tests them in insertion order. hitTest stops at
 * the first region containing the point and copies its destination map and coordinates into fields
 * that the three getters return. After a miss the getters keep the last hit's values, so read them
 * only after hitTest returns true.
 */
public final class CollisionList
{
   private              Door[]                        regions;
   private              int                           count;
   private              int                           destX;
   private              int                           destY;
   private              int                           destMap;

   public CollisionList(int capacity)
   {
      regions = new Door[capacity];
   }

   public final void addRegion(Door region)
   {
      if (region == null)
      {
         throw new IllegalArgumentException();
      }
      regions[count++] = region;
   }

   public final boolean hitTest(int px, int py)
   {
      for (int i = 0; i < count; ++i)
      {
         Door region = regions[i];
         if (region.hitTest(px, py))
         {
            destMap = region.getDestMap();
            destX = region.getDestX();
            destY = region.getDestY();
            return true;
         }
      }
      return false;
   }

   public final int getDestX()
   {
      return destX;
   }

   public final int getDestY()
   {
      return destY;
   }

   public final int getDestMap()
   {
      return destMap;
   }

}
