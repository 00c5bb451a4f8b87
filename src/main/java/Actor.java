/*
 * Moves and animates one game actor on a grid of 4-pixel steps, using direction codes 1 to 4. Each
 * tick, update(playerX, playerY) picks a branch by behavior: chase the player through turn, hold
 * or count contacts when isTouching reports contact, or wander through refresh. applyState then
 * chooses which of the renderer's eight cycles to show: cycle direction-1 while moving and
 * direction+3 while waiting. takeDamage lowers hp and starts a short hit sequence that applyState
 * runs in place of normal animation, pushing the actor one step in the hit direction. The view
 * offset, map bounds and frame table are static, so every actor and FrameRenderer.draw share them.
 */
import javax.microedition.lcdui.Graphics;

public final class Actor extends Layer
{
   /**
    * Current facing as a direction code 1 to 4, as used by shift; applyState shows cycle
    * direction-1 for it, or direction+3 while waiting.
    */
   private              int                           direction;
   /**
    * Movement and waiting requests that applyState turns into the animate flag and the choice of
    * cycle; applyState only copies new values into them once the shown cycle is back at its first
    * frame.
    */
   private              boolean                       turnPending,
                                                      waiting;
   /**
    * One flag per direction, indexed by direction code minus 1; a false entry stops turn,
    * isTouching, findOpenDirection and findFreeTurn from stepping that way.
    */
   private              boolean[]                     passMask;
   private              FrameRenderer                 renderer;
   private              Stats                         stats;
   private              int                           kind;
   /**
    * Contacts counted by update since the last forced wait; once it exceeds stats.hitLimit, the
    * next contact resets it and makes the actor wait.
    */
   private              int                           hitCount;
   /**
    * False until the first applyState call, which only sets it and skips reading the waiting
    * cycle's state.
    */
   boolean                                            started;
   
   /**
    * Scroll offset added to every actor's position when drawing.
    */
   public static        int                           viewX,
                                                      viewY;
   /**
    * Map size in the units of x and y; shift uses it as the exclusive upper bound for right and
    * down steps.
    */
   public static        int                           mapWidth,
                                                      mapHeight;
   
   int                                                insetX,
                                                      insetY;
   int                                                innerWidth,
                                                      innerHeight;
   /**
    * Chooses the branch in update and isTouching: 1 and 2 move toward the player, other values
    * only set flags; 3 is also never pushed in the hit sequence, and 0 takes one extra call to end
    * it.
    */
   int                                                behavior;
   /**
    * Step of the hit sequence that applyState runs while animating: 0 rewinds the cycles, 1
    * pushes, 2 (behavior 0 only) ends it.
    */
   int                                                stepIndex;
   /**
    * Direction passed to takeDamage; step 1 of the hit sequence pushes the actor one step this
    * way.
    */
   int                                                lastDirection;
   /**
    * Diagonal picks made by isTouching for behavior 1; every seventh pick lets the actor take a
    * step.
    */
   int                                                stuckCount;
   /**
    * True from takeDamage until the hit sequence in applyState ends; while true, applyState
    * ignores its arguments.
    */
   boolean                                            animating;
   /**
    * When set, a touching behavior-2 actor keeps turning toward the player. A touching actor of
    * any behavior other than 1 and 2 keeps turnPending set. In both cases the actor does not count
    * contacts.
    */
   boolean                                            autoMode;
   
   /**
    * Image ids in order; indexOf turns an id into its position, which FrameRenderer.draw uses as
    * the GameCanvas.images index.
    */
   private static       int[]                         frameTable;

   /**
    * ax, ay give the position and aw, ah the size; facing is the first direction; kind selects the
    * inner box here and, for 6, the always-animating display in applyState.
    */
   public Actor(int ax, int ay, int aw, int ah, int behavior, FrameRenderer renderer, Stats stats, int facing, int kind)
   {
      super(aw, ah);
      setPosition(ax, ay);
      // Layer rejects negative sizes only; this also rejects zero.
      if ((width < 1) || (height < 1))
      {
         throw new IllegalArgumentException();
      }
      this.direction = facing;
      // Every construction zeroes the shared view offset and map bounds, so setView and setBounds
      // must run after the last actor is built; with mapWidth and mapHeight at 0, shift refuses
      // every right and down step.
      viewY = viewX = 0;
      mapHeight = mapWidth = 0;
      if ((kind == 4) || (kind == 5))
      {
         // Kinds 4 and 5 get an inner box inset 4 from the top-left; for a 32x32 actor it is 22
         // wide (32-10) and 20 high (32-(4+8)).
         insetY = insetX = 4;
         innerWidth = aw - 10;
         innerHeight = ah - (insetY + 8);
      }
      else
      {
         insetY = insetX = 0;
         innerHeight = ah;
         innerWidth = aw;
      }
      this.stepIndex = this.lastDirection = 0;
      this.behavior = behavior;
      this.waiting = this.turnPending = false;
      (this.passMask = new boolean[4])[0] = this.passMask[1] = this.passMask[2] = this.passMask[3] = true;
      this.autoMode = this.animating = false;
      this.renderer = renderer;
      this.stats = stats;
      this.kind = kind;
   }

   /**
    * Restores the actor for reuse. It faces down, ends any hit sequence, refills hp and
    * reactivates. It also takes half of guardMax off guard, never below 0: with guardMax 10, guard
    * 7 becomes 2 and guard 4 becomes 0.
    */
   public final void reset()
   {
      this.direction = 1;
      this.stepIndex = 0;
      this.waiting = this.turnPending = false;
      this.animating = false;
      this.stats.hp = this.stats.maxHp;
      this.active = true;
      if (this.stats.guard <= (this.stats.guardMax / 2))
      {
         this.stats.guard = 0;
      }
      else
      {
         this.stats.guard -= this.stats.guardMax / 2;
      }
   }

   /**
    * The array is kept, not copied, so later writes by the caller change which directions are
    * open; it must hold exactly one entry per direction code.
    */
   public final void setPassable(boolean[] cmask)
   {
      if (cmask.length != 4)
      {
         throw new IllegalArgumentException();
      }
      passMask = cmask;
   }

   public final void resetFrame(int src)
   {
      renderer.resetFrame(src);
   }

   public final boolean isFrameEnded(int index)
   {
      return renderer.isFrameEnded(index);
   }

   public final Stats getStats()
   {
      return stats;
   }

   public final int getKind()
   {
      return kind;
   }

   /**
    * Damage is base*(350-defence)/300 in integer division: base 30 at defence 50 deals 30, and at
    * defence 200 deals 15. hp floors at 0, which deactivates the actor; either way the hit
    * sequence starts, pushing toward direction.
    */
   public final void takeDamage(int base, int direction)
   {
      int hp = base * (350 - stats.defence) / 300;
      stats.hp = (stats.hp - hp) > 0 ? (stats.hp - hp) : 0;
      if (stats.hp <= 0)
      {
         active = false;
      }
      animating = true;
      lastDirection = direction;
   }

   public final int getLastDirection()
   {
      return lastDirection;
   }

   /**
    * Reports the hit sequence started by takeDamage, not ordinary walking.
    */
   public final boolean isMoving()
   {
      return animating;
   }

   public final void setAutoMode(boolean autoMode)
   {
      this.autoMode = autoMode;
   }

   /**
    * Called each tick with the player's position; isTouching and turn may move the actor and
    * change direction before applyState shows the result.
    */
   public final void update(int playerX, int playerY)
   {
      if (behavior == 1)
      {
         if (isNear(playerX, playerY))
         {
            if (isTouching(playerX, playerY))
            {
               // The waiting cycle for the current facing (cycle direction+3) is still mid-play,
               // so the actor keeps waiting until it returns to its first frame.
               if (!renderer.isFrameEnded(direction + 3))
               {
                  turnPending = false;
                  waiting = true;
               }
               else if (hitCount > stats.hitLimit)
               {
                  hitCount = 0;
                  turnPending = false;
                  waiting = true;
               }
               else
               {
                  turnPending = false;
                  waiting = false;
                  ++hitCount;
               }
            }
            else
            {
               // In range but not in contact, so the actor steps toward the player.
               turn(playerX, playerY);
            }
            applyState(direction, turnPending, waiting);
            return;
         }
         else
         {
            // Player out of range: wander one step in the current direction or its opposite.
            refresh();
            return;
         }
      }
      else if (behavior == 2)
      {
         if (isNear(playerX, playerY))
         {
            if (isTouching(playerX, playerY))
            {
               // autoMode keeps chasing instead of counting contacts.
               if (autoMode)
               {
                  turn(playerX, playerY);
               }
               else if (!renderer.isFrameEnded(direction + 3))
               {
                  turnPending = false;
                  waiting = true;
               }
               else if (hitCount > stats.hitLimit)
               {
                  hitCount = 0;
                  waiting = true;
                  turnPending = false;
               }
               else
               {
                  ++hitCount;
                  waiting = false;
                  turnPending = false;
               }
            }
            else
            {
               turn(playerX, playerY);
            }
            applyState(direction, turnPending, waiting);
            return;
         }
         else
         {
            turnPending = true;
            waiting = false;
            refresh();
            return;
         }
      }
      else
      {
         // Behaviors other than 1 and 2 never move toward the player here; they only set the flags
         // that applyState reads.
         if (isNear(playerX, playerY))
         {
            if (isTouching(playerX, playerY))
            {
               if (autoMode)
               {
                  turnPending = true;
                  waiting = false;
               }
               else if (!renderer.isFrameEnded(direction + 3))
               {
                  turnPending = false;
                  waiting = true;
               }
               else if (hitCount > stats.hitLimit)
               {
                  hitCount = 0;
                  waiting = true;
                  turnPending = false;
               }
               else
               {
                  waiting = false;
                  turnPending = true;
                  ++hitCount;
               }
            }
            else
            {
               waiting = false;
               turnPending = true;
            }
            applyState(direction, turnPending, waiting);
            return;
         }
         else
         {
            // Out of range, these behaviors return without calling applyState, so their shown
            // cycle and any running hit sequence stay where they are until the player comes near.
            waiting = false;
            turnPending = true;
            return;
         }
      }
   }

   /**
    * Square test: true when the point is within 60 on both axes, so an offset of (60, -60) is near
    * and (61, 0) is not.
    */
   final boolean isNear(int ax, int ay)
   {
      if ((Math.abs(ax - x) > 60) || (Math.abs(ay - y) > 60))
      {
         return false;
      }
      return true;
   }

   /**
    * Decides whether the player at (px, py) is in contact or in line. For behaviors 1 to 3 it also
    * sets direction, and for behavior 1 it can move the actor. Any other behavior gets false.
    */
   public final boolean isTouching(int px, int py)
   {
      boolean touching = false;
      if (behavior == 1)
      {
         turnPending = false;
         // The player is taken as a 12x24 box; this tests overlap of the actor's box with that box
         // grown by 6 on every side.
         if (((x + width) >= (px - 6)) && (x <= ((px + 12) + 6)) && ((y + height) >= (py - 6)) && (y <= ((py + 24) + 6)))
         {
            touching = true;
            // Straight cases: the edges gap by 0 to 6 on one axis and the other axis lines up
            // within 6. For an actor at x 10 with width 16 and the player at px 30, the gap is
            // 30-26 = 4, so the actor faces right (4).
            if ((((px - (x + width)) <= 6) && ((px - (x + width)) >= 0)) && ((y >= (py - 6)) && (y <= (py + 6))))
            {
               direction = 4;
            }
            else if (((((x - (px + 12)) <= 6) && ((x - (px + 12)) >= 0))) && (((y >= (py - 6)) && (y <= (py + 6)))))
            {
               direction = 3;
            }
            else if (((px <= (x + 6)) && (px >= (x - 6))) && (((py - (y + height)) >= 0) && ((py - (y + height)) <= 6)))
            {
               direction = 1;
            }
            else if (((px <= (x + 6)) && (px >= (x - 6))) && (((y - (py + 24)) >= 0) && ((y - (py + 24)) <= 6)))
            {
               direction = 2;
            }
            else
            {
               // Diagonal contact offers the horizontal move toward the player first, then the
               // vertical one; when the offset on either axis is under 6, direction is left
               // unchanged.
               int[] possible = new int[2];
               boolean settled = false;
               if ((y <= (py - 6)) && (x <= (px - 6)))
               {
                  possible[0] = 4;
                  possible[1] = 1;
               }
               else if ((y <= (py - 6)) && (x >= (px + 6)))
               {
                  possible[0] = 3;
                  possible[1] = 1;
               }
               else if ((y >= (py + 6)) && (x <= (px - 6)))
               {
                  possible[0] = 4;
                  possible[1] = 2;
               }
               else if ((y >= (py + 6)) && (x >= (px + 6)))
               {
                  possible[0] = 3;
                  possible[1] = 2;
               }
               else
               {
                  settled = true;
               }
               if (!settled)
               {
                  for (int i = 0; (i < possible.length) && !settled; ++i)
                  {
                     if (passMask[possible[i] - 1])
                     {
                        settled = true;
                        // The old stuckCount exceeds 5 on the seventh pick. That pick sets
                        // turnPending and resets the count, so the step below runs only once per
                        // seven diagonal contacts.
                        if (stuckCount++ > 5)
                        {
                           turnPending = true;
                           stuckCount = 0;
                        }
                        direction = possible[i];
                     }
                  }
               }
               if (turnPending)
               {
                  if ((direction == 1) || (direction == 2))
                  {
                     y = shift(y, direction);
                  }
                  else if ((direction == 3) || (direction == 4))
                  {
                     x = shift(x, direction);
                  }
               }
            }
         }
         return touching;
      }
      else if (behavior == 2)
      {
         touching = true;
         // Behavior 2 sees the player along a straight line: same column within 6 and up to 60
         // below gives 1, above gives 2; same row up to 60 to the right gives 4, to the left 3.
         if ((Math.abs(px - x) <= 6) && ((py - y) <= 60) && ((py - y) >= 0))
         {
            direction = 1;
         }
         else if ((Math.abs(px - x) <= 6) && ((y - py) <= 60) && ((y - py) >= 0))
         {
            direction = 2;
         }
         else if ((Math.abs(py - y) <= 6) && ((px - x) <= 60) && ((px - x) >= 0))
         {
            direction = 4;
         }
         else if ((Math.abs(py - y) <= 6) && ((x - px) <= 60) && ((x - px) >= 0))
         {
            direction = 3;
         }
         else
         {
            touching = false;
         }
      }
      else if (behavior == 3)
      {
         touching = true;
         // Behavior 3 only sees the player straight below, up to 60 away.
         if ((Math.abs(px - x) <= 6) && ((py - y) <= 60) && ((py - y) >= 0))
         {
            direction = 1;
         }
         else
         {
            touching = false;
         }
      }
      return touching;
   }

   /**
    * Takes one step toward the player. It moves straight when aligned on an axis and that way is
    * open; otherwise it takes the first open of two diagonal options. If none is open,
    * findFreeTurn picks the direction and moves. It always ends with turnPending set and waiting
    * cleared.
    */
   private void turn(int px, int py)
   {
      int newDirection = 0;
      boolean step = true;
      if ((x == px) && (y < py) && passMask[0])
      {
         newDirection = 1;
      }
      else if ((x == px) && (y > py) && passMask[1])
      {
         newDirection = 2;
      }
      else if ((y == py) && (x < px) && passMask[3])
      {
         newDirection = 4;
      }
      else if ((y == py) && (x > px) && passMask[2])
      {
         newDirection = 3;
      }
      else
      {
         int[] possible = new int[2];
         boolean blocked = false;
         // Options follow the quadrant: with the player down-right, it tries down (1) then right
         // (4); with the player up-left, it tries up (2) then left (3).
         if ((x < px) && (y < py))
         {
            possible[0] = 1;
            possible[1] = 4;
         }
         else if ((x > px) && (y < py))
         {
            possible[0] = 3;
            possible[1] = 1;
         }
         else if ((x < px) && (y > py))
         {
            possible[0] = 4;
            possible[1] = 2;
         }
         else if ((x > px) && (y > py))
         {
            possible[0] = 2;
            possible[1] = 3;
         }
         else
         {
            // Same spot as the player, or aligned with the straight way closed.
            blocked = true;
         }
         if (!blocked)
         {
            blocked = true;
            for (int i = 0; (i < possible.length) && blocked; ++i)
            {
               if (passMask[possible[i] - 1])
               {
                  blocked = false;
                  newDirection = possible[i];
               }
            }
         }
         if (blocked)
         {
            newDirection = findFreeTurn(direction);
            // findFreeTurn has already set the new position, so the extra step below is skipped.
            step = false;
         }
      }
      turnPending = true;
      if (step)
      {
         if ((newDirection == 1) || (newDirection == 2))
         {
            y = shift(y, newDirection);
         }
         else if ((newDirection == 3) || (newDirection == 4))
         {
            x = shift(x, newDirection);
         }
      }
      direction = newDirection;
      if (turnPending)
      {
         waiting = false;
      }
      else
      {
         waiting = true;
      }
   }

   /**
    * Wander step: moves in the current direction or its opposite and shows it with the stored
    * flags.
    */
   private void refresh()
   {
      applyState(findOpenDirection(direction), turnPending, waiting);
   }

   /**
    * Tries src, then its opposite, alternating for up to four attempts, so only those two
    * directions are ever checked; it moves one step toward the first open one and returns that
    * direction.
    */
   private int findOpenDirection(int src)
   {
      boolean allowed = false;
      int dx = 0;
      int dy = 0;
      int attempts = 0;
      while (!allowed && (attempts < 4))
      {
         ++attempts;
         dx = x;
         dy = y;
         switch (src)
         {
            case 3:
            case 4:
               dx = shift(dx, src);
               turnPending = true;
               break;
            case 1:
            case 2:
               dy = shift(dy, src);
               turnPending = true;
               break;
            default:
               break;
         }
         if (!passMask[src - 1])
         {
            src = opposite(src);
         }
         else
         {
            allowed = true;
         }
      }
      setPosition(dx, dy);
      return src;
   }

   /**
    * Swaps 1 with 2 and 3 with 4; any other value maps to 3.
    */
   private static int opposite(int which)
   {
      int opposite;
      if (which == 2)
      {
         opposite = 1;
      }
      else if (which == 1)
      {
         opposite = 2;
      }
      else if (which == 3)
      {
         opposite = 4;
      }
      else
      {
         opposite = 3;
      }
      return opposite;
   }

   /**
    * Works like findOpenDirection, but on a closed direction it rotates through 1, 3, 2, 4, so
    * four attempts can reach every direction; it moves one step toward the first open one and
    * returns it.
    */
   private int findFreeTurn(int src)
   {
      boolean allowed = false;
      int dx = 0;
      int dy = 0;
      int attempts = 0;
      while (!allowed && (attempts < 4))
      {
         ++attempts;
         dx = x;
         dy = y;
         switch (src)
         {
            case 3:
            case 4:
               dx = shift(dx, src);
               turnPending = true;
               break;
            case 1:
            case 2:
               dy = shift(dy, src);
               turnPending = true;
               break;
            default:
               break;
         }
         if (!passMask[src - 1])
         {
            src = rotate(src);
         }
         else
         {
            allowed = true;
         }
      }
      setPosition(dx, dy);
      return src;
   }

   // Direction codes: 1 moves down, 2 up, 3 left, 4 right; a step that would leave the map is dropped.
   private static int shift(int value, int src)
   {
      switch (src)
      {
         case 3:
         {
            value = (value - 4) >= 0 ? (value - 4) : value;
            break;
         }
         case 4:
         {
            // With mapWidth 100, value 96 would become 100, which is not below 100, so it stays
            // 96; a step is taken whole or not at all.
            value = (value + 4) < mapWidth ? (value + 4) : value;
            break;
         }
         case 1:
         {
            value = (value + 4) < mapHeight ? (value + 4) : value;
            break;
         }
         case 2:
         {
            value = (value - 4) >= 0 ? (value - 4) : value;
            break;
         }
      }
      return value;
   }

   /**
    * Cycles 1 to 3 to 2 to 4 and back to 1; values outside 1 to 4 throw IllegalArgumentException.
    */
   private static int rotate(int which)
   {
      if ((which > 4) || (which < 1))
      {
         throw new IllegalArgumentException();
      }
      int rotated;
      if (which == 2)
      {
         rotated = 4;
      }
      else if (which == 1)
      {
         rotated = 3;
      }
      else if (which == 3)
      {
         rotated = 2;
      }
      else
      {
         rotated = 1;
      }
      return rotated;
   }

   /**
    * Picks one of the renderer's eight cycles: 0 to 3 for moving (direction-1) and 4 to 7 for
    * waiting (direction+3). index is the wanted direction; a value outside 1 to 4 keeps the
    * current one. While a hit sequence runs, this steps the sequence instead.
    */
   public final void applyState(int index, boolean turnPending, boolean waiting)
   {
      if (this.animating)
      {
         switch (stepIndex)
         {
            case 0:
            {
               // Step 0 rewinds all eight cycles and shows the facing's moving cycle with
               // animation off.
               for (int i = 0; i < 8; ++i)
               {
                  renderer.resetFrame(i);
               }
               renderer.jumpToFrame(direction - 1);
               ++stepIndex;
               break;
            }
            case 1:
            {
               int nx = x;
               int ny = y;
               // Step 1 pushes one step toward lastDirection if GameCanvas.canMove allows it;
               // behavior 3 is never pushed.
               if (behavior != 3)
               {
                  switch (lastDirection)
                  {
                     case 2:
                     case 1:
                        ny = shift(y, lastDirection);
                        break;
                     case 4:
                     case 3:
                        nx = shift(x, lastDirection);
                        break;
                  }
                  if (GameCanvas.canMove(nx, ny, lastDirection, width, height, false))
                  {
                     setPosition(nx, ny);
                  }
               }
               // Behavior 0 needs one more call (step 2) before the sequence ends; the others end
               // here.
               if (behavior != 0)
               {
                  this.animating = false;
                  stepIndex = 0;
               }
               else
               {
                  ++stepIndex;
               }
               break;
            }
            case 2:
            {
               this.animating = false;
               stepIndex = 0;
               break;
            }
         }
         return;
      }
      int frame = 0;
      boolean animate = false;
      if ((index > 4) || (index < 1))
      {
         index = direction;
      }
      // Turning rewinds the old facing's cycle so it won't resume mid-play. If either waiting flag
      // is set, it rewinds the old waiting cycle and the new facing's waiting cycle. frame takes
      // the old direction minus 1, and the field is replaced just below.
      if (direction != index)
      {
         frame = --direction;
         if (this.waiting || waiting)
         {
            frame += 4;
            renderer.resetFrame(index + 3);
            this.waiting = false;
         }
         renderer.resetFrame(frame);
      }
      direction = index;
      frame = index - 1;
      // The first call only marks started; later calls adopt the waiting argument once the
      // facing's waiting cycle is back at its first frame.
      if (!started)
      {
         started = true;
      }
      else if (renderer.isFrameEnded(frame + 4))
      {
         this.waiting = waiting;
      }
      // Waiting shows cycle index+3 and rewinds the moving cycle; moving shows cycle index-1 and
      // rewinds the waiting cycle.
      if (this.waiting || waiting)
      {
         renderer.resetFrame(frame);
         // Kind 6 stays on cycle index-1 even while waiting, and always animates.
         if (kind != 6)
         {
            frame += 4;
         }
      }
      else
      {
         renderer.resetFrame(frame + 4);
      }
      // New flags take effect only when the chosen cycle is at its first frame; otherwise the
      // stored flags win, so a running cycle plays out first. For example, facing right while
      // moving, with cycle 3 at its first frame and turnPending true, it shows cycle 3 animating.
      boolean ended = renderer.isFrameEnded(frame);
      if (ended)
      {
         this.turnPending = turnPending;
         this.waiting = waiting;
      }
      else
      {
         turnPending = this.turnPending;
         waiting = this.waiting;
      }
      if (turnPending || waiting)
      {
         animate = true;
      }
      if (kind == 6)
      {
         animate = true;
      }
      renderer.setFrame(frame, animate);
   }

   public final int getDirection()
   {
      return direction;
   }

   public final boolean isWaiting()
   {
      return waiting;
   }

   /**
    * Sets the scroll offset that every actor adds to its position when drawn.
    */
   public static void setView(int ax, int ay)
   {
      viewX = ax;
      viewY = ay;
   }

   /**
    * Sets the map bounds that limit right and down steps for all actors; it must follow every
    * Actor construction.
    */
   public static void setBounds(int aw, int ah)
   {
      mapWidth = aw;
      mapHeight = ah;
   }

   public static void setFrameTable(int[] ftbl)
   {
      frameTable = ftbl;
   }

   /**
    * Linear search for the first entry equal to value; i has already moved past the match, hence i
    * - 1. The table {7, 3, 9} with value 3 returns 1; a missing value throws
    * IndexOutOfBoundsException. setFrameTable must have run first.
    */
   public static int indexOf(int value)
   {
      int i = 0;
      boolean found = false;
      while ((i < frameTable.length) && !found)
      {
         if (frameTable[i] == value)
         {
            found = true;
         }
         ++i;
      }
      if (!found)
      {
         throw new IndexOutOfBoundsException();
      }
      return i - 1;
   }

   /**
    * Draws at the actor's position shifted by the shared view offset; FrameRenderer.draw also
    * advances the current cycle.
    */
   public final void draw(Graphics g)
   {
      renderer.draw(g, x, y, Actor.viewX, Actor.viewY);
   }

}
