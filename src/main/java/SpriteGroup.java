/*
 * Keeps a growable array of Sprites, starting with 15 slots. add fills the first empty slot,
 * dropping inactive sprites on the way. updateAll updates every active sprite, first giving each
 * non-behavior-4 sprite the next flag from the caller's mask. drawLayer paints active sprites
 * whose behavior matches, scanning down from count.
 */
import javax.microedition.lcdui.Graphics;

public final class SpriteGroup
{
   private              Sprite[]                      sprites;
   private              int                           count;

   public SpriteGroup()
   {
      this.sprites = new Sprite[15];
   }

   public final void add(Sprite sprite)
   {
      insert(sprite, count);
   }

   public final int size()
   {
      return count;
   }

   public final Sprite getSprite(int index)
   {
      if ((index >= 0) && (index < count))
      {
         return sprites[index];
      }
      throw new IllegalArgumentException();
   }

   public final void drawLayer(Graphics g, int layer)
   {
      for (int i = count; --i >= 0;)
      {
         if (sprites[i] != null)
         {
            Sprite sprite = sprites[i];
            if (sprite.active && (sprite.getBehavior() == layer))
            {
               sprite.paint(g);
            }
         }
      }
   }

   public final void updateAll(boolean[] cmask)
   {
      int begin = 0;
      for (int i = 0; i < sprites.length; ++i)
      {
         if (sprites[i] != null)
         {
            Sprite sprite = sprites[i];
            if (sprite.active)
            {
               if (sprite.getBehavior() == 4)
               {
                  sprite.update();
               }
               else
               {
                  // Flags are used in array order, so cmask needs one entry per active sprite
                  // whose behavior isn't 4; a shorter mask throws ArrayIndexOutOfBoundsException.
                  sprite.setEnabled(cmask[begin++]);
                  sprite.update();
               }
            }
         }
      }
   }

   private void insert(Sprite sprite, int pos)
   {
      if (count == sprites.length)
      {
         // A full array grows by 10 slots (15 to 25); add always passes pos equal to count, so the
         // second copy moves nothing and the sprite lands at the end.
         Sprite[] swap = new Sprite[count + 10];
         System.arraycopy(sprites, 0, swap, 0, count);
         System.arraycopy(sprites, pos, swap, pos + 1, count - pos);
         swap[pos] = sprite;
         ++count;
         sprites = swap;
      }
      else
      {
         boolean inserted = false;
         boolean cursorFound = false;
         // Scans from slot 0, nulling inactive sprites it passes, and puts the new sprite in the
         // first empty slot, which may be one it just emptied.
         for (int i = 0; (i < sprites.length) && !cursorFound; ++i)
         {
            if ((sprites[i] != null) && !sprites[i].isActive())
            {
               sprites[i] = null;
               --count;
            }
            if (!inserted && (sprites[i] == null))
            {
               sprites[i] = sprite;
               ++count;
               inserted = true;
               cursorFound = true;
            }
         }
      }
   }
   
   public final void clear()
   {
      // Only the first count slots are cleared.
      for (int i = count; --i >= 0;)
      {
         sprites[i] = null;
      }
      count = 0;
   }

}
