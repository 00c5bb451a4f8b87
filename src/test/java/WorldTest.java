/*
 * Plays the game through the Phone helper: each test starts it at the title or already in play,
 * taps or holds keys, reads and writes game fields and calls game methods by name, then waits for
 * fields to reach values. Tests that need a fixed situation first move monsters and the player,
 * deactivate monsters or swap the random source, passing those changes to phone.serially. Each
 * test keeps its game in phone so that stop can end it afterwards.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.After;
import org.junit.Test;

/** Jobs 3 and 6 to 12, and the final fight's waves (job 20): a new game played on the maps. */
public class WorldTest {

    private Phone phone;

    /**
     * Runs after every test; phone stays null when a test fails before starting a game, so there
     * is nothing to stop.
     */
    @After
    public void stop() throws Exception {
        if (phone != null) {
            phone.stop();
        }
    }

    /**
     * The player's position in map pixels, read through the player's getX and getY.
     */
    private int x() throws Exception {
        return (Integer) Phone.call(phone.player(), "getX");
    }

    private int y() throws Exception {
        return (Integer) Phone.call(phone.player(), "getY");
    }

    /** Takes every monster of the current wave off the map, as if it had been killed. */
    private void clearMonsters() throws Exception {
        phone.serially(() -> {
            for (Object monster : phone.monsters()) {
                Phone.set(monster, "active", false);
            }
        });
    }

    @Test
    public void newGameScrollsTheOpeningThenPlaysOnMap11() throws Exception {
        phone = Phone.atTitle();
        // A text screen turned to page 2 first: the opening text must still start on its page 1.
        phone.tap(Phone.RIGHT);
        phone.tap(Phone.SELECT);
        phone.tap(Phone.DOWN);
        // Page 2 proves the text screen really turned before the soft key leaves it; the check on
        // the pager text below then shows the opening restarted at its first page.
        assertEquals(2, Phone.get(phone.canvas, "pageNum"));
        phone.tap(Phone.RIGHT_SOFT);
        phone.tap(Phone.LEFT);
        phone.tap(Phone.SELECT);
        assertEquals(22, phone.screen());
        Object pager = Phone.get(phone.canvas, "textBox");
        assertTrue(new String((char[]) Phone.get(pager, "text")).startsWith("A dark power"));
        phone.tap(Phone.DOWN);
        // One DOWN ends the opening, and play (screen state 0) begins at the fixed start: map 11,
        // (288, 144), level 1 with 90 hp.
        phone.waitFor("screenState", 0);
        assertEquals(11, Phone.get(phone.canvas, "currentMap"));
        assertEquals(288, x());
        assertEquals(144, y());
        assertEquals(1, phone.playerStat("level"));
        assertEquals(90, phone.playerStat("hp"));
        assertEquals(90, phone.playerStat("maxHp"));
        // The first five item counts start as 1, 1, 1, 1, 0, and slot 50 holds one item.
        byte[] kit = (byte[]) Phone.get(phone.canvas, "inventoryCounts");
        assertArrayEquals(new byte[] {1, 1, 1, 1, 0}, java.util.Arrays.copyOfRange(kit, 0, 5));
        assertEquals(1, kit[50]);
    }

    @Test
    public void walkingScrollsTheMapAndStopsAtWallsAndTheEdge() throws Exception {
        phone = Phone.inPlay();
        Object map = Phone.get(phone.canvas, "map");
        int offset = (Integer) Phone.call(map, "getOffsetX");
        // The player starts right of the centre, so only the second step scrolls the map.
        phone.tap(Phone.LEFT);
        // A step is 6 pixels: 288 becomes 282 with the offset unchanged, while 282 to 276 moves
        // the offset by the same 6.
        assertEquals(282, x());
        assertEquals(offset, Phone.call(map, "getOffsetX"));
        phone.tap(Phone.LEFT);
        assertEquals(276, x());
        assertEquals(offset + 6, Phone.call(map, "getOffsetX"));
        phone.holdUntil(Phone.DOWN, () -> y() >= 240);
        // Moves keep y on the 6-pixel grid counted from the start row 144.
        assertEquals(0, (y() - 144) % 6);
        phone.holdUntil(Phone.LEFT, () -> x() == 0);
        // Holding on past the left edge leaves x at 0.
        phone.hold(Phone.LEFT, 400);
        assertEquals(0, x());
        phone.holdUntil(Phone.RIGHT, () -> x() >= 336);
        phone.hold(Phone.RIGHT, 600);
        // The right limit is 342: once x reaches 336, further holding gains at most one more step.
        assertEquals(342, x());
    }

    @Test
    public void theSwordHurtsThenKillsAMonsterForExperienceAndADrop() throws Exception {
        phone = Phone.inPlay();
        Object[] monsters = phone.monsters();
        Object target = monsters[0];
        phone.serially(() -> {
            // A Random whose nextInt always gives 0 makes every roll the lowest; only the target
            // stays active, 40 pixels below the player at (288, 184).
            Phone.set(phone.canvas, "random", new Random() {
                public int nextInt() {
                    return 0;
                }
            });
            for (Object monster : monsters) {
                Phone.set(monster, "active", monster == target);
            }
            Phone.call(target, "setPosition", 288, 184);
        });
        int hp = Phone.stat(target, "hp");
        int defence = Phone.stat(target, "defence");
        phone.tap(Phone.SELECT);
        phone.until(() -> Phone.stat(target, "hp") < hp);
        // The lowest roll: min + (max - min) / 10.
        int damage = 16 + (25 - 16) / 10;
        assertEquals(damage, Phone.get(phone.canvas, "hitDamage"));
        assertEquals(hp - damage * (350 - defence) / 300, Phone.stat(target, "hp"));

        // With 1 hp left the next hit kills; waiting for frame 4 of the player's animation lets
        // the second SELECT start a new swing.
        phone.serially(() -> Phone.set(Phone.stats(target), "hp", 1));
        phone.until(() -> (Boolean) Phone.call(phone.player(), "isFrameEnded", 4));
        phone.tap(Phone.SELECT);
        phone.until(() -> !(Boolean) Phone.get(target, "active"));
        // Experience is (level squared + defence) * 3, e.g. level 2 and defence 10 give (4 + 10) *
        // 3 = 42; reaching level 2 uses 8 of it, and the new level needs 27.
        int exp = (Phone.stat(target, "level") * Phone.stat(target, "level") + defence) * 3;
        assertEquals(exp, phone.playerStat("totalExp"));
        assertEquals(2, phone.playerStat("level"));
        assertEquals(exp - 8, phone.playerStat("exp"));
        assertEquals(27, phone.playerStat("nextExp"));
        assertEquals(95, phone.playerStat("maxHp"));
        assertEquals(95, phone.playerStat("hp"));
        assertEquals(5, phone.playerStat("statPoints"));
        // Slot 0 goes from 1 to 2 when the drop is picked up, and its name is shown with the
        // award.
        assertEquals(2, ((byte[]) Phone.get(phone.canvas, "inventoryCounts"))[0]);
        assertEquals("Silk  Helmet", Phone.get(phone.canvas, "message"));
        assertTrue((Boolean) Phone.get(phone.canvas, "showAward"));
    }

    /** Puts the player just below monster 2 of map 1, at its spawn cell (9, 5). */
    private Object standBelowAMonster() throws Exception {
        // Monster 2 of map 1 stands at (216, 120) and the player 27 pixels below it at (216, 147).
        Object monster = phone.monsters()[2];
        phone.serially(() -> {
            Phone.call(monster, "setPosition", 216, 120);
            Phone.call(phone.player(), "setPosition", 216, 147);
        });
        return monster;
    }

    @Test
    public void monstersWanderThenTurnToThePlayerAndHurtIt() throws Exception {
        phone = Phone.inPlay();
        phone.loadMap(1, 312, 288);
        Object[] monsters = phone.monsters();
        // Start positions of the first six monsters, x and y interleaved; waiting until any of
        // them moves shows that they wander by themselves.
        int[] start = new int[12];
        for (int i = 0; i < 6; i++) {
            start[2 * i] = (Integer) Phone.call(monsters[i], "getX");
            start[2 * i + 1] = (Integer) Phone.call(monsters[i], "getY");
        }
        phone.until(() -> {
            for (int i = 0; i < 6; i++) {
                if (!Phone.call(monsters[i], "getX").equals(start[2 * i])
                        || !Phone.call(monsters[i], "getY").equals(start[2 * i + 1])) {
                    return true;
                }
            }
            return false;
        });
        Object monster = standBelowAMonster();
        // Being hurt shows the monster attacked; direction 1 is what it faces toward the player
        // below.
        phone.until(() -> phone.playerStat("hp") < 90);
        assertEquals(1, Phone.call(monster, "getDirection"));
        // A player straight above or to the left, seen past an obstacle that closes that side: no
        // step goes through it.
        phone.serially(() -> {
            // The second passable flag is cleared for a player straight above at (216, 64) and the
            // third for a player to the left at (160, 120); in both cases the monster must not
            // step toward it.
            Phone.call(monster, "setAutoMode", true);
            Phone.call(monster, "setPosition", 216, 120);
            Phone.call(monster, "setPassable", new boolean[] {true, false, true, true});
            Phone.call(monster, "update", 216, 64);
            assertTrue((Integer) Phone.call(monster, "getY") >= 120);
            Phone.call(monster, "setPosition", 216, 120);
            Phone.call(monster, "setPassable", new boolean[] {true, true, false, true});
            Phone.call(monster, "update", 160, 120);
            assertTrue((Integer) Phone.call(monster, "getX") >= 216);
        });
    }

    @Test
    public void aMonsterAtThePlayersHeightStopsIt() throws Exception {
        phone = Phone.inPlay();
        // Only the target is active, at (312, 144), on the player's row.
        Object target = phone.monsters()[0];
        phone.serially(() -> {
            for (Object monster : phone.monsters()) {
                Phone.set(monster, "active", monster == target);
            }
            Phone.call(target, "setPosition", 312, 144);
        });
        phone.hold(Phone.RIGHT, 600);
        // Holding right stops at 300, 12 pixels short of the monster.
        assertEquals(300, x());
    }

    @Test
    public void dyingRestartsOnMap11WithFullHp() throws Exception {
        phone = Phone.inPlay();
        phone.loadMap(1, 312, 288);
        // At 1 hp the first blow from the monster placed beside the player kills it; screen 23
        // shows with playerDied set, then play resumes at the map 11 start with hp back at 90.
        phone.setPlayerStat("hp", 1);
        standBelowAMonster();
        phone.waitFor("screenState", 23);
        assertTrue((Boolean) Phone.get(phone.canvas, "playerDied"));
        phone.waitFor("screenState", 0);
        assertEquals(11, Phone.get(phone.canvas, "currentMap"));
        assertEquals(288, x());
        assertEquals(144, y());
        assertEquals(90, phone.playerStat("hp"));
    }

    @Test
    public void key1DrinksALittlePotionUpToMaxHp() throws Exception {
        phone = Phone.inPlay();
        assertEquals(3, phone.playerStat("potionType"));
        assertEquals(5, phone.playerStat("smallPotions"));
        phone.setPlayerStat("hp", 30);
        phone.tap('1');
        assertEquals(80, phone.playerStat("hp"));
        assertEquals(4, phone.playerStat("smallPotions"));
        phone.tap('1');
        assertEquals(90, phone.playerStat("hp"));
        assertEquals(3, phone.playerStat("smallPotions"));
        phone.setPlayerStat("hp", 30);
        phone.setPlayerStat("smallPotions", 0);
        phone.tap('1');
        assertEquals(30, phone.playerStat("hp"));
        assertEquals(0, phone.playerStat("smallPotions"));
    }

    @Test
    public void key3ShowsAndHidesTheMinimap() throws Exception {
        phone = Phone.inPlay();
        phone.tap('3');
        assertTrue((Boolean) Phone.get(phone.canvas, "showMap"));
        boolean blink = (Boolean) Phone.get(phone.canvas, "blink");
        phone.until(() -> (Boolean) Phone.get(phone.canvas, "blink") != blink);
        phone.tap('3');
        assertFalse((Boolean) Phone.get(phone.canvas, "showMap"));
    }

    @Test
    public void aDoorShowsTheNextMapsNameThenThatMap() throws Exception {
        phone = Phone.inPlay();
        // Going down to row 156 and then right walks into the door; screen 23 here has playerDied
        // false, and deathMap already holds 12, the map being entered, which then starts at (72,
        // 168).
        phone.holdUntil(Phone.DOWN, () -> y() >= 156);
        phone.holdUntil(Phone.RIGHT, () -> phone.screen() == 23);
        assertEquals(12, Phone.get(phone.canvas, "deathMap"));
        assertFalse((Boolean) Phone.get(phone.canvas, "playerDied"));
        phone.waitFor("screenState", 0);
        assertEquals(12, Phone.get(phone.canvas, "currentMap"));
        assertEquals(72, x());
        assertEquals(168, y());
    }

    @Test
    public void map9LocksForThreeWavesThenMap18ThenCongratulations() throws Exception {
        phone = Phone.inPlay();
        // Start on map 10 with its monsters cleared and hp raised so high that nothing on the way
        // or in the waves can kill the player; walking down leads into map 9, which is locked.
        phone.loadMap(10, 168, 288);
        clearMonsters();
        phone.setPlayerStat("maxHp", 100000);
        phone.setPlayerStat("hp", 100000);
        phone.holdUntil(Phone.DOWN, () -> phone.screen() == 23);
        phone.waitFor("screenState", 0);
        assertEquals(9, Phone.get(phone.canvas, "currentMap"));
        assertTrue((Boolean) Phone.get(phone.canvas, "mapLocked"));
        // One step up from here puts the point ahead of the player into map 9's door.
        phone.serially(() -> Phone.call(phone.player(), "setPosition", 192, 30));
        phone.tap(Phone.UP);
        phone.tap(Phone.UP);
        assertEquals(0, phone.screen());
        assertEquals(9, Phone.get(phone.canvas, "currentMap"));
        // Each map has three waves; clearing a wave's monsters advances fightStage, and after wave
        // 3 of map 9 the game moves to map 18 at (144, 144).
        for (int map : new int[] {9, 18}) {
            for (int wave = 1; wave <= 3; wave++) {
                assertEquals(map, Phone.get(phone.canvas, "currentMap"));
                assertEquals(wave, Phone.get(phone.canvas, "fightStage"));
                clearMonsters();
                if (wave < 3) {
                    phone.waitFor("fightStage", wave + 1);
                }
            }
            if (map == 9) {
                phone.waitFor("currentMap", 18);
                assertEquals(144, x());
                assertEquals(144, y());
            }
        }
        // After the third wave of map 18 screen 20 shows with finished set, then screen 29 with a
        // save present.
        phone.waitFor("screenState", 20);
        assertTrue((Boolean) Phone.get(phone.canvas, "finished"));
        phone.waitFor("screenState", 29);
        assertTrue((Boolean) Phone.get(phone.canvas, "saveExists"));
    }
}
