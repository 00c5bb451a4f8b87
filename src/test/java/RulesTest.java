import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/** Rules the jobs rest on: where a door is taken, and the order that saves keep the stats in. */
public class RulesTest {

    @Test
    public void aDoorIncludesItsNearEdgesAndLeavesOutItsFarEdges() {
        // Tiles 2 to 2 across and 7 to 8 down, as loadDoors builds it.
        Door door = new Door(new Rect(48, 168, 72, 216), 72, 168, (byte) 12);
        assertTrue(door.hitTest(48, 168));
        assertTrue(door.hitTest(71, 215));
        assertFalse(door.hitTest(72, 200));
        assertFalse(door.hitTest(60, 216));
        assertFalse(door.hitTest(47, 200));
        assertFalse(door.hitTest(60, 167));
        assertEquals(12, door.getDestMap());
        assertEquals(72, door.getDestX());
        assertEquals(168, door.getDestY());
    }

    @Test
    public void statsComeBackFromTheirArrayAsTheyWere() throws Exception {
        int[] values = new int[34];
        for (int i = 0; i < values.length; i++) {
            values[i] = 100 + i;
        }
        Stats stats = new Stats(values);
        Stats copy = new Stats(stats.toArray());
        // Each field keeps a slot of its own.
        java.util.Set<Integer> slots = new java.util.HashSet<>();
        for (Field field : Stats.class.getFields()) {
            assertEquals(field.getName(), field.getInt(stats), field.getInt(copy));
            assertTrue(field.getName(), slots.add(field.getInt(stats)));
        }
        assertEquals(29, slots.size());
    }
}
