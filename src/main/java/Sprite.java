import javax.microedition.lcdui.Graphics;

/**
 * Moving sprite extending {@link Layer} for positioning. Uses a
 * {@link FrameRenderer} for animation and camera-offset rendering.
 */
public final class Sprite
    extends Layer {
    /** Movement direction: 1=down, 2=up, 3=left, 4=right. */
    private int direction;

    /** Pixels moved per update step. */
    private int speed;

    /** Maximum distance the sprite may travel before it is deactivated. */
    private int range;

    /** Distance traveled so far (incremented by speed each update). */
    private int travelled;

    /** Global camera offset for coordinate translation in paint(). */
    public static int cameraX = 0;
    public static int cameraY = 0;

    /** Collision bounding box offset from position (in pixels). */
    int boxX;
    int boxY;

    /** Collision bounding box dimensions. */
    int boxWidth;
    int boxHeight;

    /** Behavior mode controlling update() dispatch.
     *  1: moves with the direction's animation;
     *  2: moves with animation 0, plays animation 1 once after stopping;
     *  3: does not move and is not drawn, lives a few updates;
     *  4: plays animation 0 once. */
    int behavior;

    /** Whether this sprite is currently able to move. */
    boolean enabled;

    /** Animation frame controller. */
    FrameRenderer controller;

    /** Whether this sprite has stopped moving. */
    boolean done;

    /** Set once the closing animation has been started. */
    boolean waiting;

    /** Damage dealt on a hit. */
    int damage;

    /** Update counter (behavior 3). */
    int stepCount;

    /** Set when the sprite is stopped by being disabled (behaviors other than 3). */
    boolean finished;

    /**
     * Creates a new sprite.
     *
     * @param xPos      initial X position
     * @param yPos      initial Y position
     * @param w         width in pixels
     * @param h         height in pixels
     * @param behaviorType behavior mode (1-4)
     * @param dir       movement direction (1=down, 2=up, 3=left, 4=right)
     * @param spd       pixels per update step
     * @param rng       maximum travel range
     * @param fr        frame controller for animation and drawing
     * @param dmg       damage dealt on a hit
     * @param extraParam unused
     */
    public Sprite(int xPos, int yPos, int w, int h,
                  int behaviorType, int dir, int spd,
                  int rng, FrameRenderer fr,
                  int dmg, int extraParam) {
        super(w, h);
        setPosition(xPos, yPos);
        if (w < 1 || h < 1) {
            throw new IllegalArgumentException();
        }
        direction = dir;
        speed = spd;
        range = rng;
        travelled = 0;
        // The camera offset is shared by all sprites, so constructing any sprite resets it to 0
        // for every one.
        cameraX = 0;
        cameraY = 0;
        behavior = behaviorType;
        boxX = 0;
        boxY = 0;
        boxWidth = w;
        boxHeight = h;
        enabled = true;
        controller = fr;
        damage = dmg;
        done = false;
        waiting = false;
        stepCount = 0;
    }

    /**
     * Tests whether this sprite's bounding box overlaps the given
     * actor's inner bounding box. Both must be active.
     *
     * @param actor the actor to test collision against
     * @return true if the boxes overlap
     */
    public final boolean collidesWith(Actor actor) {
        // Inactive sprites or actors never collide.
        if (!actor.active || !active) {
            return false;
        }
        int actX = actor.x + actor.insetX;
        int actY = actor.y + actor.insetY;
        int actRight = actX + actor.innerWidth;
        int actBottom = actY + actor.innerHeight;
        int spriteLeft = x + boxX;
        int spriteTop = y + boxY;
        int spriteRight = spriteLeft + boxWidth;
        int spriteBottom = spriteTop + boxHeight;
        if (rectsOverlap(actX, actY, actRight, actBottom, spriteLeft,
                         spriteTop, spriteRight, spriteBottom)) {
            return true;
        }
        return false;
    }

    /** Inline AABB intersection test. */
    private static boolean rectsOverlap(int x1, int y1, int x2,
                                        int y2, int x3, int y3,
                                        int x4, int y4) {
        // Edges are exclusive: a box ending at x 10 and one starting at x 10 do not overlap.
        if (x3 < x2 && y3 < y2 && x4 > x1 && y4 > y1) {
            return true;
        }
        return false;
    }

    public final void update() {
        // State machine: move, check stop conditions, then update animation
        if (!done && behavior <= 2) {
            switch (direction) {
                case 1:
                    y += speed;
                    break;
                case 2:
                    y -= speed;
                    break;
                case 3:
                    x -= speed;
                    break;
                case 4:
                    x += speed;
                    break;
                default:
                    break;
            }
            travelled += speed;
        }
        // Disabling takes effect on the next update. Behavior 1 deactivates at once; behavior 3
        // finishes only on the update where stepCount is exactly 3.
        if (!enabled) {
            if (behavior == 1) {
                active = false;
            }
            if (behavior == 3) {
                if (stepCount == 3) {
                    done = true;
                }
            } else {
                done = true;
                finished = true;
            }
        }
        // Enforce travel range: deactivate
        else if (travelled > range) {
            // The range is checked only while enabled. With speed 4 and range 20, the sixth update
            // (24) deactivates the sprite after 24 pixels of movement.
            active = false;
            done = false;
        }
        // Dispatch to behavior-specific animation
        switch (behavior) {
            case 1:
                // Directions 1 to 4 select animations 0 to 3.
                controller.setFrame(direction - 1, false);
                return;
            case 2:
                if (done) {
                    // The first update after stopping starts animation 1 with false. Later updates
                    // pass true until the animation loops, and then the sprite deactivates.
                    if (!waiting) {
                        controller.setFrame(1, false);
                        waiting = true;
                        return;
                    }
                    controller.setFrame(1, true);
                    if (controller.isFrameLooped(1)) {
                        active = false;
                        done = false;
                        return;
                    }
                    break;
                }
                controller.setFrame(0, true);
                return;
            case 3:
                // Checks run before the counter increments. An enabled sprite deactivates on its
                // sixth update; one disabled from the start does so on its fourth, when stepCount
                // 3 sets done.
                if (done || stepCount > 4) {
                    active = false;
                }
                stepCount++;
                return;
            case 4:
                // Behavior 4 never moves; the first update starts animation 0, and the sprite
                // deactivates once it loops.
                if (!waiting) {
                    controller.setFrame(0, false);
                    waiting = true;
                    return;
                }
                controller.setFrame(0, true);
                if (controller.isFrameLooped(0)) {
                    active = false;
                }
                break;
            default:
                break;
        }
    }

    /** Enables or disables movement. */
    public final void setEnabled(boolean flag) {
        // Takes effect on the next update.
        enabled = flag;
    }

    /** Returns the update counter used by behavior 3. */
    public final int getStepCount() {
        return stepCount;
    }

    public final int getDirection() {
        return direction;
    }

    public final int getSpeed() {
        return speed;
    }

    public final int getBehavior() {
        return behavior;
    }

    public final int getDamage() {
        return damage;
    }

    /** Sets global camera offset for coordinate translation in paint(). */
    public static void setCamera(int camX, int camY) {
        cameraX = camX;
        cameraY = camY;
    }

    /** Renders this sprite at its position with camera offset.
     *  Behavior 3 sprites are not drawn. */
    public final void paint(Graphics g) {
        // Draws regardless of active; the camera offset is passed to the renderer for translation.
        if (behavior != 3) {
            controller.draw(g, x, y, cameraX, cameraY);
        }
    }
}
