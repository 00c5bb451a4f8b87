/*
 * Drives the running game through Phone the way a player would, one key tap at a time, and checks
 * the outcome by reading the game's fields by reflection: the store's buying, selling and map
 * choice, the four pieces of the pause ring, equipping and stat points, the system menu,
 * continuing a save with or without hard mode, and what hiding the canvas does. Each test starts a
 * fresh game in play, and the @After method ends its loop so the next test has the emulator alone.
 * Screen numbers are values of the canvas's screenState, such as 0 for play, 1 for the pause ring
 * and 29 for the title menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** Jobs 13 to 19, the finished save of job 20 and job 21 in play: the store, the menus and saves. */
public class MenuTest {

    private Phone phone;

    @After
    public void stop() throws Exception {
        if (phone != null) {
            phone.stop();
        }
    }

    /**
     * Reflection hands back the game's own array, not a copy, so a write through it changes the
     * counts the game itself uses.
     */
    private byte[] inventory() throws Exception {
        return (byte[]) Phone.get(phone.canvas, "inventoryCounts");
    }

    private void setCount(int item, int count) throws Exception {
        // The write runs through serially so that it lands between two frames, never while a frame
        // is running; a count above 127 wraps, since it is cast to byte.
        phone.serially(() -> inventory()[item] = (byte) count);
    }

    /** Opens a piece of the pause ring: the left soft key, an arrow, then select. */
    private void openRing(int arrow) throws Exception {
        phone.tap(Phone.LEFT_SOFT);
        assertEquals(1, phone.screen());
        assertTrue((Boolean) Phone.get(phone.canvas, "paused"));
        phone.tap(arrow);
        phone.tap(Phone.SELECT);
    }

    /**
     * Taps DOWN until the named cursor field equals row, then selects; the taps < 8 check fails
     * the test instead of looping forever when the cursor never reaches the row.
     */
    private void select(int row, String cursor) throws Exception {
        for (int taps = 0; !Phone.get(phone.canvas, cursor).equals(row); taps++) {
            assertTrue(taps < 8);
            phone.tap(Phone.DOWN);
        }
        phone.tap(Phone.SELECT);
    }

    @Test
    public void theStoreBuysSellsAndTravels() throws Exception {
        phone = Phone.inPlay();
        // Keeps UP held, walking the player, until the store's screen 24 opens.
        phone.holdUntil(Phone.UP, () -> phone.screen() == 24);
        select(1, "cursor");
        assertEquals(25, phone.screen());
        assertEquals(5, Phone.get(phone.canvas, "listPages"));
        select(3, "cursor");
        // The player starts with 5 small potions; with cash set to 1000, one buy adds a potion and
        // costs 50, so cash drops to 950.
        assertEquals(5, phone.playerStat("smallPotions"));
        phone.setPlayerStat("cash", 1000);
        phone.tap(Phone.SELECT);
        assertEquals(6, phone.playerStat("smallPotions"));
        assertEquals(950, phone.playerStat("cash"));
        // One RIGHT moves the buying list from page 1 to page 2.
        phone.tap(Phone.RIGHT);
        assertEquals(2, Phone.get(phone.canvas, "listPage"));
        phone.tap(Phone.RIGHT_SOFT);
        assertEquals(24, phone.screen());

        // Two of item 0 and one helmet give the selling screen something to list; selling one item
        // 0 brings 500, so cash goes from 950 to 1450.
        setCount(0, 2);
        // Item 12 is a tier 3 helmet of material 3.
        setCount(12, 1);
        select(2, "cursor");
        assertEquals(26, phone.screen());
        assertEquals(3, Phone.get(phone.canvas, "cursorMax"));
        phone.tap(Phone.SELECT);
        assertEquals(1, inventory()[0]);
        assertEquals(1450, phone.playerStat("cash"));
        assertEquals(2, Phone.get(phone.canvas, "cursorMax"));
        // These two selects sell the helmet for 1500 and one small potion for 50, so cash ends at
        // 1450 + 1500 + 50 = 3000 and the potions drop from 6 to 5.
        phone.tap(Phone.SELECT);
        phone.tap(Phone.SELECT);
        assertEquals(0, inventory()[12]);
        assertEquals(5, phone.playerStat("smallPotions"));
        assertEquals(1450 + 1500 + 50, phone.playerStat("cash"));
        phone.tap(Phone.RIGHT_SOFT);

        // Row 3 of the store opens the map choice, screen 19, and row 2 there puts the player on
        // map 1 at (312, 288).
        select(3, "cursor");
        assertEquals(19, phone.screen());
        select(2, "cursor");
        assertEquals(0, phone.screen());
        assertEquals(1, Phone.get(phone.canvas, "currentMap"));
        assertEquals(312, Phone.call(phone.player(), "getX"));
        assertEquals(288, Phone.call(phone.player(), "getY"));
    }

    @Test
    public void thePauseRingOpensItsFourPiecesAndResumes() throws Exception {
        phone = Phone.inPlay();
        // The two arrays pair up by index: UP opens screen 3, DOWN screen 2, LEFT screen 4 and
        // RIGHT screen 5.
        int[] arrows = {Phone.UP, Phone.DOWN, Phone.LEFT, Phone.RIGHT};
        int[] screens = {3, 2, 4, 5};
        for (int i = 0; i < 4; i++) {
            openRing(arrows[i]);
            assertEquals(screens[i], phone.screen());
            // Two right soft presses go back from the piece to the ring and then on to play, so
            // every pass starts from play and the game is unpaused.
            phone.tap(Phone.RIGHT_SOFT);
            assertEquals(1, phone.screen());
            phone.tap(Phone.RIGHT_SOFT);
            assertEquals(0, phone.screen());
            assertFalse((Boolean) Phone.get(phone.canvas, "paused"));
        }
    }

    @Test
    public void equipmentSwitchesPotionsAndEquipsOnlyWhatTheNeedsAllow() throws Exception {
        phone = Phone.inPlay();
        openRing(Phone.UP);
        // Each select on row 6 moves potionType one step on, so three selects give 1, 2 and 3 in
        // turn.
        for (int type : new int[] {1, 2, 3}) {
            select(6, "equipMenuSel");
            assertEquals(type, phone.playerStat("potionType"));
        }
        // Weapon 1 needs strength 13; the player has 12.
        setCount(51, 1);
        select(1, "equipMenuSel");
        assertEquals(6, phone.screen());
        select(2, "cursor");
        // With strength 12 the select leaves the weapon off; raising strength to 13 and selecting
        // again on the same row equips it.
        assertEquals(0, phone.playerStat("weapon"));
        phone.setPlayerStat("strength", 13);
        phone.tap(Phone.SELECT);
        assertEquals(1, phone.playerStat("weapon"));
        assertEquals(11 + 26, phone.playerStat("attackMax"));
        // Integer division: 100 * 27 / 350 = 2700 / 350 = 7, so attackMin is 18.
        assertEquals(11 + 100 * 27 / 350, phone.playerStat("attackMin"));
        phone.tap(Phone.RIGHT_SOFT);

        // The second material's helmet: defence 5 instead of 2.
        setCount(4, 1);
        select(2, "equipMenuSel");
        select(2, "cursor");
        assertEquals(1, phone.playerStat("helmet"));
        // 13 * 6 / 10 = 7, so the defence is 7 + 5 + 3 + 2 + 1 = 18; row 1 takes the helmet off
        // and leaves 7 + 8 * 130 / 100 = 7 + 10 = 17.
        assertEquals(13 * 6 / 10 + 5 + 3 + 2 + 1, phone.playerStat("defence"));
        select(1, "cursor");
        assertEquals(0, phone.playerStat("helmet"));
        assertEquals(13 * 6 / 10 + 8 * 130 / 100, phone.playerStat("defence"));
    }

    @Test
    public void statPointsRaiseTheDerivedValuesUntilNoneAreLeft() throws Exception {
        phone = Phone.inPlay();
        // Five points go one to vitality, one to agility and three to strength, which moves
        // strength from 12 to 15 and leaves none.
        phone.setPlayerStat("statPoints", 5);
        openRing(Phone.RIGHT);
        assertEquals(5, phone.screen());
        select(3, "cursor");
        assertEquals(19, phone.playerStat("vitality"));
        assertEquals(95, phone.playerStat("maxHp"));
        select(2, "cursor");
        assertEquals(28, phone.playerStat("agility"));
        assertEquals(99, phone.playerStat("hitRate"));
        // 70 * 28 / 350 = 1960 / 350 = 5, so attackMin is 16.
        assertEquals(11 + 70 * 28 / 350, phone.playerStat("attackMin"));
        select(1, "cursor");
        phone.tap(Phone.SELECT);
        phone.tap(Phone.SELECT);
        assertEquals(15, phone.playerStat("strength"));
        assertEquals(12, phone.playerStat("attackBase"));
        assertEquals(17 - 7 + 9, phone.playerStat("defence"));
        assertEquals(0, phone.playerStat("statPoints"));
        // With no points left, a further select leaves strength at 15.
        phone.tap(Phone.SELECT);
        assertEquals(15, phone.playerStat("strength"));
    }

    @Test
    public void theSystemMenuSavesTogglesPortalsAndLeaves() throws Exception {
        phone = Phone.inPlay();
        phone.loadMap(1, 312, 288);
        openRing(Phone.DOWN);
        assertEquals(2, phone.screen());
        // Row 1 saves, row 2 shows the map, row 4 turns the music off and a second select on the
        // same row turns it back on, row 3 sends the player to map 11 at (288, 144) and row 5
        // leaves to the title menu.
        select(1, "systemMenuSel");
        assertTrue((Boolean) Phone.get(phone.canvas, "saveMsg"));
        assertTrue((Boolean) Phone.get(phone.canvas, "saveExists"));
        select(2, "systemMenuSel");
        assertTrue((Boolean) Phone.get(phone.canvas, "showMap"));
        select(4, "systemMenuSel");
        assertFalse((Boolean) Phone.get(phone.canvas, "musicOn"));
        assertFalse(phone.musicPlaying());
        phone.tap(Phone.SELECT);
        assertTrue(phone.musicPlaying());
        select(3, "systemMenuSel");
        assertEquals(0, phone.screen());
        assertEquals(11, Phone.get(phone.canvas, "currentMap"));
        assertEquals(288, Phone.call(phone.player(), "getX"));
        assertEquals(144, Phone.call(phone.player(), "getY"));
        openRing(Phone.DOWN);
        select(5, "systemMenuSel");
        assertEquals(29, phone.screen());
    }

    /** Saves through the system menu, then goes back to the title menu. */
    private void saveAndLeave() throws Exception {
        openRing(Phone.DOWN);
        select(1, "systemMenuSel");
        select(5, "systemMenuSel");
        assertEquals(29, phone.screen());
    }

    @Test
    public void continueBringsBackTheSavedGame() throws Exception {
        phone = Phone.inPlay();
        phone.setPlayerStat("cash", 1234);
        phone.setPlayerStat("level", 3);
        setCount(10, 2);
        phone.loadMap(1, 312, 288);
        saveAndLeave();
        // Once a save exists the title menu has six rows, so LEFT from row 1 wraps to 6; two RIGHT
        // taps go on through 1 to row 2, which continues the save.
        phone.tap(Phone.LEFT);
        assertEquals(6, Phone.get(phone.canvas, "titleSel"));
        phone.tap(Phone.RIGHT);
        phone.tap(Phone.RIGHT);
        phone.tap(Phone.SELECT);
        phone.waitFor("screenState", 0);
        // The game comes back on map 11 although the save was made on map 1, while cash, level and
        // inventory keep their saved values.
        assertEquals(11, Phone.get(phone.canvas, "currentMap"));
        assertEquals(1234, phone.playerStat("cash"));
        assertEquals(3, phone.playerStat("level"));
        assertEquals(2, inventory()[10]);
        assertEquals(69, inventory().length);
    }

    @Test
    public void aFinishedSaveAsksForTheModeAndHardRaisesTheMonsters() throws Exception {
        phone = Phone.inPlay();
        int[] easy = monster0();
        phone.serially(() -> Phone.set(phone.canvas, "finished", true));
        saveAndLeave();
        phone.tap(Phone.RIGHT);
        phone.tap(Phone.SELECT);
        // Continuing a finished save first shows screen 21, where row 2 picks hard mode.
        assertEquals(21, phone.screen());
        select(2, "cursor");
        phone.waitFor("screenState", 0);
        assertEquals(1, Phone.get(phone.canvas, "hardMode"));
        int[] hard = monster0();
        // Hard mode raises monster 0 by these formulas; an easy attackBase of 10, for example,
        // becomes (10 + 200) * 2 = 420.
        assertEquals(easy[0] + 45, hard[0]);
        assertEquals(easy[1] * 10 + 1000, hard[1]);
        assertEquals((easy[2] + 200) * 2, hard[2]);
        assertEquals(easy[3] * 2, hard[3]);
    }

    private int[] monster0() throws Exception {
        Object monster = phone.monsters()[0];
        return new int[] {Phone.stat(monster, "level"), Phone.stat(monster, "maxHp"),
            Phone.stat(monster, "attackBase"), Phone.stat(monster, "defence")};
    }

    @Test
    public void hidingPausesPlayAndOtherScreensAskForAKey() throws Exception {
        phone = Phone.inPlay();
        assertTrue(phone.musicPlaying());
        // Hiding the canvas during play opens the pause ring and stops the music; the right soft
        // key resumes both.
        phone.serially(() -> Phone.call(phone.canvas, "hideNotify"));
        assertEquals(1, phone.screen());
        assertTrue((Boolean) Phone.get(phone.canvas, "paused"));
        assertFalse(phone.musicPlaying());
        phone.tap(Phone.RIGHT_SOFT);
        assertEquals(0, phone.screen());
        assertTrue(phone.musicPlaying());
        phone.holdUntil(Phone.UP, () -> phone.screen() == 24);
        // Hidden on a screen other than play, the game shows screen 33 instead, and a key, here
        // '7', goes back to the store.
        phone.serially(() -> Phone.call(phone.canvas, "hideNotify"));
        assertEquals(33, phone.screen());
        phone.tap('7');
        assertEquals(24, phone.screen());
    }
}
