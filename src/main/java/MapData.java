/**
 * Holds a map's tile width, tile height and three-level tile array; the getter returns the array
 * itself, so callers share it, and the byte sizes read back negative above 127.
 */
public final class MapData
{
   private              byte                          tileWidth;
   private              byte                          tileHeight;
   private              byte[][][]                    tiles;

   public MapData(byte tileWidth, byte tileHeight, byte[][][] tiles)
   {
      this.tileWidth = tileWidth;
      this.tileHeight = tileHeight;
      this.tiles = tiles;
   }

   public final byte getTileWidth()
   {
      return tileWidth;
   }

   public final byte getTileHeight()
   {
      return tileHeight;
   }
   
   public final byte[][][] getTiles()
   {
      return tiles;
   }

}
