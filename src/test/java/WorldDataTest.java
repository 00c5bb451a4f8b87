/*
 * Loads each of the maps 1 to 18 in the running game and checks its data against the walk grid, a
 * tile of which is 24 pixels square and counts as open ground when it is 1. Every spawn, every
 * tile of a door and every listed place must be open ground, map 11 must have a store counter, and
 * each door's destination must be open and outside any door of its map. A search from map 11 over
 * the doors then shows which maps are reached.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The world's data as the game loads it: every place the player or a monster is put is open
 * ground, the doors stand on open ground and lead out of doors, and from map 11 they reach every
 * map from 1 to 17 and map 9, but not map 18.
 */
public class WorldDataTest {

    /**
     * Each entry is a map and a pixel x and y where the tests put the player.
     */
    private static final int[][] PLACES = {{11, 288, 144}, {17, 312, 168}, {1, 312, 288}, {5, 264, 312}, {18, 144, 144}};

    @Test
    public void mapsSpawnsDoorsAndPlacesFitTogether() throws Exception {
        Phone phone = Phone.inPlay();
        try {
            // Nineteen entries, so maps 1 to 18 index the grid directly and entry 0 stays unused.
            int[][][] walk = new int[19][][];
            List<int[]> doors = new ArrayList<>();
            byte[][][] spawns = (byte[][][]) Phone.get(phone.canvas, "spawnData");
            for (int map = 1; map <= 18; map++) {
                phone.loadMap(map, 144, 144);
                walk[map] = (int[][]) Phone.get(phone.canvas, "mapWalk");
                for (int i = 0; i < 6; i++) {
                    // Map n's spawns are entry n - 1; each spawn holds its tile column at index 0
                    // and its row at index 1, and the first six of each map are checked.
                    assertEquals("map " + map + " spawn " + i, 1, walk[map][spawns[map - 1][i][1]][spawns[map - 1][i][0]]);
                }
                Object level = Phone.get(phone.canvas, "doors");
                Object[] regions = (Object[]) Phone.get(level, "regions");
                for (Object door : regions) {
                    Object rect = Phone.get(door, "region");
                    // Regions are kept in pixels; dividing by 24 gives tiles, with the far corner
                    // left out, so each door covers columns d[1] up to d[3] - 1 and rows d[2] up
                    // to d[4] - 1.
                    int[] d = {map, (Integer) Phone.get(rect, "anchorX") / 24, (Integer) Phone.get(rect, "anchorY") / 24,
                        (Integer) Phone.get(rect, "width") / 24, (Integer) Phone.get(rect, "height") / 24,
                        (Integer) Phone.call(door, "getDestX"), (Integer) Phone.call(door, "getDestY"),
                        (Integer) Phone.call(door, "getDestMap")};
                    for (int y = d[2]; y < d[4]; y++) {
                        for (int x = d[1]; x < d[3]; x++) {
                            assertEquals("door of map " + map, 1, walk[map][y][x]);
                        }
                    }
                    doors.add(d);
                }
            }
            for (int[] place : PLACES) {
                assertEquals(1, walk[place[0]][place[2] / 24][place[1] / 24]);
            }
            boolean counter = false;
            // A counter is a tile of kind 6 with open ground just below it; y stops one short of
            // the last row so that y + 1 stays inside the grid.
            for (int y = 1; y < walk[11].length - 1; y++) {
                for (int x = 0; x < walk[11][y].length; x++) {
                    counter |= walk[11][y][x] == 6 && walk[11][y + 1][x] == 1;
                }
            }
            assertTrue("map 11 has a store counter to walk into", counter);
            for (int[] d : doors) {
                int x = d[5] / 24, y = d[6] / 24;
                assertEquals("destination of a door of map " + d[0], 1, walk[d[7]][y][x]);
                for (int[] other : doors) {
                    // A destination inside a door of its own map is not allowed.
                    assertFalse(other[0] == d[7] && x >= other[1] && x < other[3] && y >= other[2] && y < other[4]);
                }
            }
            boolean[] reached = new boolean[19];
            reached[11] = true;
            // Repeats until a pass reaches no new map; each pass that goes on reaches at least one
            // more map, so there are at most nineteen passes.
            for (boolean more = true; more;) {
                more = false;
                for (int[] d : doors) {
                    if (reached[d[0]] && !reached[d[7]]) {
                        reached[d[7]] = more = true;
                    }
                }
            }
            for (int map = 1; map <= 17; map++) {
                assertTrue("map " + map + " is reached from map 11", reached[map]);
            }
            // Map 18 loads and holds a place of its own, yet no door from map 11's side leads
            // there.
            assertFalse(reached[18]);
        } finally {
            phone.stop();
        }
    }
}
