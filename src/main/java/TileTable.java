/**
 * Indexed lookup table of {@link Rect} instances that describe where a
 * tile lies within the tile image and how large it is. Used by
 * {@link MapView} to retrieve offset and dimension data for drawing tiles.
 */
public final class TileTable {

    /** Rect entries indexed by tile entry number. */
    private Rect[] entries;

    public TileTable(Rect[] rects) {
        // A null array is rejected here, but null entries fail only on lookup. An index outside
        // the array throws ArrayIndexOutOfBoundsException.
        if (rects == null) {
            throw new IllegalArgumentException();
        }
        entries = rects;
    }

    public final int getOffsetX(int frameIndex) {
        return entries[frameIndex].anchorX;
    }

    public final int getOffsetY(int frameIndex) {
        return entries[frameIndex].anchorY;
    }

    public final int getTileWidth(int frameIndex) {
        return entries[frameIndex].width;
    }

    public final int getTileHeight(int frameIndex) {
        return entries[frameIndex].height;
    }
}
