/**
 * A rectangle in a sheet: x and y where it lies, then its width and height. Door regions keep
 * their two corners in the same four fields.
 */
public final class Rect
{
   int                                                anchorX,
                                                      anchorY;
   int                                                width,
                                                      height;

   public Rect(int anchorX, int anchorY, int width, int height)
   {
      this.anchorX = anchorX;
      this.anchorY = anchorY;
      this.width = width;
      this.height = height;
   }

}
