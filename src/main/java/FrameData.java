/**
 * Holds one frame's parts as rows of a table. Columns 1 to 5 of each row give the image id, the
 * source rectangle index, the flip mode and the x and y offsets. FrameRenderer.draw walks the
 * first getPartCount rows.
 */
public final class FrameData
{
   private              int                           partCount;
   private              int[][]                       parts;

   public FrameData(int partCount, int offsetX, int offsetY, int[][] parts)
   {
      this.partCount = partCount;
      this.parts = parts;
   }
   
   public final int getPartCount()
   {
      return partCount;
   }

   public final int getImageId(int index)
   {
      return parts[index][1];
   }
   
   public final int getCellIndex(int index)
   {
      return parts[index][2];
   }
   
   public final int getFlipMode(int index)
   {
      return parts[index][3];
   }
   
   public final int getOffsetX(int index)
   {
      return parts[index][4];
   }

   public final int getOffsetY(int index)
   {
      return parts[index][5];
   }

}
