/**
 * Base for objects placed on the map: a position, a non-negative size and an active flag that
 * starts true. The size setters throw IllegalArgumentException on negative values. x, y, width,
 * height and active are package-visible, so Actor and SpriteGroup read or change them directly.
 */
public abstract class Layer
{
   int                                                x,
                                                      y;
   int                                                width,
                                                      height;
   boolean                                            active;

   Layer(int aw, int ah)
   {
      active = true;
      setWidth(aw);
      setHeight(ah);
   }

   public final void setPosition(int ax, int ay)
   {
      x = ax;
      y = ay;
   }

   public final int getX()
   {
      return x;
   }

   public final int getY()
   {
      return y;
   }

   public final int getWidth()
   {
      return width;
   }

   public final int getHeight()
   {
      return height;
   }

   public final boolean isActive()
   {
      return active;
   }

   final void setWidth(int w)
   {
      if (w < 0)
      {
         throw new IllegalArgumentException();
      }
      width = w;
   }

   final void setHeight(int h)
   {
      if (h < 0)
      {
         throw new IllegalArgumentException();
      }
      height = h;
   }

}
