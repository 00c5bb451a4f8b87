import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 2D tiled map view extending {@link Layer} for positioning. Renders a
 * grid of 24x24 cells from a tile image.
 *
 * <p>The map data is a 3D byte array: {@code [mapHeight][mapWidth][2]},
 * where each cell's first byte selects a {@link TileTable} and the
 * second byte selects the entry within that table.</p>
 *
 * <p>{@link #paint(Graphics)} iterates every grid cell, looks up
 * the tile's width, height, and image offsets from {@link #tileSet},
 * and draws the tile at its grid position relative to the view
 * position.</p>
 */
public final class MapView
    extends Layer {
    /** Map height in tiles (rows). */
    public static int mapHeight;

    /** Map width in tiles (columns). */
    public static int mapWidth;

    /** Byte tile data: {@code [y][x][0]}=tile table index,
     *  {@code [y][x][1]}=entry within that table. */
    public static byte[][][] tiles;

    /** Tile images; only the first one is drawn from. */
    Image[] tileImages;

    /** Per-tileset tile lookup tables. */
    private TileTable[] tileSet;

    /**
     * Creates a MapView from a {@link MapData} instance.
     */
    public MapView(Image[] images, TileTable[] tables, MapData mapData) {
        // The pixel size is tile count times 24, so 10 columns give 240; a count below 1 passes
        // -1.
        super(mapData.getTileWidth() >= 1 ?
              mapData.getTileWidth() * 24 : -1,
              mapData.getTileHeight() >= 1 ?
              mapData.getTileHeight() * 24 : -1);
        // Map size and tiles are static, so each new MapView replaces the map seen by getTileId
        // and getTileFlag. The final copy stores the row references of getTiles(), replacing the
        // rows allocated here. More source rows than mapHeight throw; fewer leave rows of zeroes.
        mapWidth = mapData.getTileWidth();
        mapHeight = mapData.getTileHeight();
        // Initialize tile storage with 2 bytes per cell (table + entry)
        tiles = new byte[mapHeight][mapWidth][2];
        tileImages = images;
        tileSet = tables;
        // Copy map data from the loaded MapData into our storage
        System.arraycopy(mapData.getTiles(), 0, tiles, 0,
                         mapData.getTiles().length);
    }

    public static int getTileId(int col, int row) {
        if (col >= 0 && col < mapWidth && row >= 0 && row < mapHeight) {
            // Bytes widen with sign, so stored values above 127 come back negative.
            return tiles[row][col][0];
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public static int getTileFlag(int col, int row) {
        if (col >= 0 && col < mapWidth && row >= 0 && row < mapHeight) {
            return tiles[row][col][1];
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /** The view position is the map's scroll offset. */
    public final int getOffsetX() {
        return x;
    }

    public final int getOffsetY() {
        return y;
    }

    public final void setOffset(int offsetX, int offsetY) {
        setPosition(offsetX, offsetY);
    }

    /** Returns map width in tiles. */
    public static int getMapWidth() {
        return mapWidth;
    }

    /** Returns map height in tiles. */
    public static int getMapHeight() {
        return mapHeight;
    }

    /** Draws every tile of the map that is at least partly on
     *  screen, starting at the view position. */
    public final void paint(Graphics g) {
        if (g == null) {
            throw new NullPointerException();
        }
        if (!active) {
            return;
        }
        // Every cell advances 24 pixels, whatever its tile's own size.
        int startX = x;
        int drawY = y;
        int row = 0;
        while (row < tiles.length) {
            int drawX = startX;
            int rowLength = tiles[row].length;
            int col = 0;
            while (col < rowLength) {
                int tableIndex = tiles[row][col][0];
                int entryIndex = tiles[row][col][1];
                // Skip tiles beyond the 176x208 pixel screen
                if (drawX < 176 && drawY < 208) {
                    int tileW = tileSet[tableIndex].getTileWidth(entryIndex);
                    int tileH = tileSet[tableIndex].getTileHeight(entryIndex);
                    // Tiles wholly above or left of the screen are skipped; one whose edge just
                    // reaches 0 is still drawn.
                    if (drawX + tileW >= 0 && drawY + tileH >= 0) {
                        // Get tile offset data and set clip before drawing
                        int offsetX = tileSet[tableIndex].getOffsetX(entryIndex);
                        int offsetY = tileSet[tableIndex].getOffsetY(entryIndex);
                        // The clip limits drawing of the whole tile image to this tile's region,
                        // positioned by the offsets. The clip remains set after paint.
                        g.setClip(drawX, drawY, tileW, tileH);
                        g.drawImage(tileImages[0], drawX - offsetX, drawY - offsetY, Graphics.TOP | Graphics.LEFT);
                    }
                }
                col++;
                drawX += 24;
            }
            row++;
            drawY += 24;
        }
    }
}
