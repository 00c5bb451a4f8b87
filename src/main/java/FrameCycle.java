/**
 * Cycles through a sequence of animation frames, exposing values of the
 * current frame's row in the {@link #frames} table.
 */
public final class FrameCycle {

    /** Total number of frames in this animation. */
    int frameCount;

    /** Loop type, 0 to 3, as stored in the file; nothing acts on it. */
    int loopType;

    /** Per-frame descriptor table, one row per frame. */
    int[][] frames;

    /** Index of the frame currently being displayed. */
    int frameIndex;

    /**
     * The table is kept as given, not copied. Rows need at least 5 columns; columns 0, 1 and 4 are
     * read.
     */
    public FrameCycle(int numFrames, int loopType, int[][] frameTable) {
        frameCount = numFrames;
        this.loopType = loopType;
        frames = frameTable;
        frameIndex = 0;
    }

    public final int getOffsetX() {
        return frames[frameIndex][0];
    }

    public final int getOffsetY() {
        return frames[frameIndex][1];
    }

    public final int getDataIndex() {
        return frames[frameIndex][4];
    }

    /** Advances to the next frame, wrapping back to 0 when at the end. */
    public final void advance(boolean shouldAdvance) {
        if (shouldAdvance) {
            // Compares the old index but keeps the incremented one: with 4 frames, 1 becomes 2 and
            // 3 wraps to 0.
            frameIndex = frameIndex++ >= frameCount - 1 ? 0 : frameIndex;
        }
    }


    public final boolean isFirstFrame() {
        if (frameIndex == 0) {
            return true;
        }
        return false;
    }


    public final boolean isLastFrame() {
        if (frameIndex == frameCount - 1) {
            return true;
        }
        return false;
    }

    /** Resets to the first frame. */
    public final void rewind() {
        frameIndex = 0;
    }
}
