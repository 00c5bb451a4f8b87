/*
 * Runs a small action role-playing game on a 176 × 208 screen: a logo and title menu, a tile map
 * where the player walks, slashes and collects drops, pause menus for gear, stats and saving, a
 * shop, and a closing fight across maps 9 and 18. One thread (run) repaints every 120 ms. Each
 * paint turns the key mask from the key callbacks into newly pressed keys, lets the handler for
 * screenState change the state, then calls the draw method for the resulting state; several draw
 * methods also apply game rules such as buying, equipping and screen timers. Game state lives in
 * shared fields: player and monsters as Actor objects, shots and bursts in a SpriteGroup, the map
 * in a MapView and item counts in inventoryCounts. loadMap needs player to exist, because it
 * places the player and rebuilds the monster wave through loadMonsters, and progress goes to the
 * RecordStore "KT" as three records.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Full-screen canvas for a 176 × 208 display that runs the whole game. Its thread calls paint
 * about every 120 ms, and paint first handles input for screenState, then draws that screen.
 */
public final class GameCanvas extends FullCanvas implements Runnable {

    /**
     * Set only when the game exits from the title menu; run's loop ends once it is true.
     */
    boolean stopped;
    /**
     * Each press replaces the whole mask (see keyPressed), so at most one key is ever held here.
     */
    int keysDown; //按键状态,按下为1
    int pendingKeys; //还没刷新过就释放了的按键记录,按下后释放为1
    /**
     * Recomputed at the start of every paint as keysDown minus lastKeys, so a key held for three
     * frames is set only on the first of them.
     */
    static int pressedKeys; //上次刷新过,这次还按着的按键,刚按下为1
    static int lastKeys; //上次刷新时的按键状态,按下为1
    /**
     * Used only by run to pace frames to 120 ms.
     */
    private long frameStart;
    private long frameTime;
    /**
     * While true, drawGame stops moving the player and shots and draws the ring menu over the
     * still map.
     */
    public static boolean paused;
    /**
     * Screen selector: 0 play, 1 ring menu, 2 system menu, 3 equipment, 4 character, 5 stat
     * points, 6 equipment list, 19 map choice, 20 congratulations, 21 mode choice, 22 opening
     * text, 23 map change, 24 store, 25 buy, 26 sell, 27, 28 and 31 text pages, 29 title menu, 30
     * logo, 33 press any key. It starts at the logo.
     */
    private int screenState = 30;
    /**
     * The position the player would take this frame: copied from the player in play state 0,
     * stepped by the held arrow, then kept by movePlayer only when the move is allowed.
     */
    private int playerX;
    private int playerY;
    private int playerDir = 1;
    /**
     * Map offset proposed with that move. Offsets stay between 176 − map width (or 208 − map
     * height) and 0, so -24 draws the map 24 px up or left.
     */
    private int scrollX;
    private int scrollY;
    /**
     * Player position on screen, compared against the screen middle (x 88, y 104) to decide
     * whether the map scrolls or the player moves.
     */
    private int playerScreenX;
    private int playerScreenY;
    private boolean attackPressed;
    private boolean moving;
    static boolean started = true;
    /**
     * Count per item index: 0 to 47 are armour pieces at material × 4 + piece (0 helmet, 1 armor,
     * 2 arm, 3 leg) and 50 to 68 are weapons at weapon index + 50.
     */
    byte inventoryCounts[];
    /**
     * Armour material names, indexed by inventory index / 4 and by the helmet, armor, arm and leg
     * fields of Stats.
     */
    String materialNames[];
    /**
     * Weapon names, indexed by inventory index − 50 and by stats.weapon.
     */
    String itemNames[];
    /**
     * Header of the equipment list, indexed by equipMenuSel − 1.
     */
    String statLabels[];
    /**
     * Indexed by map number − 1 and shown while a map loads.
     */
    String mapNames[];
    private Actor player;
    private Actor[] monsters;
    private ResourceLoader mapLoader;
    /**
     * Rows of {tile id, tile flag, type}, searched by tileType. Type 1 is walkable and type 6
     * opens the store when walked into.
     */
    private static byte[][] tileTypes;
    private MapView map;
    /**
     * Slots 0–7 and 12–21 are loaded in the constructor; slots 8–11 are replaced by loadMonsters
     * for each wave. The slot order matches the name-hash list passed to Actor.setFrameTable.
     */
    public static Image[] images;
    /**
     * Non-zero makes createStats strengthen every monster built afterwards. Set on the mode screen
     * and cleared when the intro starts a new game.
     */
    private int hardMode;
    /**
     * Frame counter for the logo; a value of 1 also makes drawMainMenu load its splash image.
     */
    private int logoFrame;
    private Image splash;
    /**
     * Decides whether the title menu has 6 entries (with Load) or 5, and so what each entry number
     * does.
     */
    private boolean saveExists;
    /**
     * Indices of on-screen monsters at or below the player, drawn after the player so they overlap
     * it; -1 marks an empty slot.
     */
    private int[] visibleMonsters;
    /**
     * Every live sword slash, monster shot and burst. Cleared whenever a map or wave changes.
     */
    private SpriteGroup effects;
    /**
     * Tile rectangles inside images[2], used for window frames and the ring menu.
     */
    TileTable tileInfo;
    /**
     * Animation templates; each new sprite gets its own FrameRenderer copy built from one of
     * these.
     */
    FrameRenderer swordEffect;
    FrameRenderer effectKt2;
    FrameRenderer effectKt3;
    FrameRenderer effectKt4;
    FrameRenderer effectKt5;
    FrameRenderer effectKt6;
    /**
     * Exits of the current map: hitTest finds a door under a point and the getDest methods give
     * its target map and position.
     */
    private CollisionList doors;
    boolean showMap;
    boolean blink;
    /**
     * Flips every walking frame so moveCamera runs on every second one.
     */
    boolean toggle = true;
    /**
     * Set when the last fight ends. Saved as record 3, and loading such a save leads to the mode
     * choice.
     */
    boolean finished;
    /**
     * True for one frame when select is newly pressed on a list screen; the draw method for that
     * list applies the action.
     */
    boolean fire;
    /**
     * Selected ring entry: 1 bottom (system menu), 2 top (equipment), 3 left (character), 4 right
     * (stat points). Select opens screenState menuColumn + 1.
     */
    int menuColumn = 2;
    int systemMenuSel = 1;
    /**
     * Equipment row 1 to 6: weapon, helmet, armor, arm, leg, then the potion type.
     */
    int equipMenuSel = 1;
    int titleSel = 1;
    /**
     * Cycles 1 to 4 for the ring and title arrows; ticks 1–2 show one pose and ticks 3–4 the
     * other.
     */
    int animTick;
    /**
     * Per-kind monster rows read by createStats.
     */
    int monsterTable[][];
    /**
     * Armour rows: column 1 defence, 2 strength need, 3 agility need, 4 tier (level need, and the
     * shop price factor).
     */
    int armorTable[][];
    /**
     * Weapon rows: column 1 scales attackMin, 2 adds to attackMax, 3 and 4 are strength and
     * agility needs, 5 the tier.
     */
    int weaponTable[][];
    /**
     * Paging state shared by the list screens. The draw methods write listPages and cursorMax
     * every frame so the next frame's key handling wraps within range.
     */
    int listPage = 1;
    int cursor = 1;
    int listPages = 1;
    int cursorMax = 0;
    /**
     * textPages is refreshed by the text draw methods; pageNum is the page shown.
     */
    int textPages = 1;
    int pageNum = 1;
    byte spawnData[][][];
    /**
     * Where a new game starts, where a dead player respawns and where Town Portal leads.
     */
    int startMap = 11;
    int startX = 288;
    int startY = 144;
    Random random;
    /**
     * Name of the last dropped item, shown under "Awarded:".
     */
    String message;
    boolean showAward;
    boolean showLevelUp;
    boolean saveMsg;
    boolean showHit;
    boolean playerDied;
    int awardTimer;
    /**
     * Levels gained from the last kill; drawLevelUp shows one label for each.
     */
    int levelUps;
    int saveTimer;
    /**
     * Static because the static canMove sets them. Walking into a type-6 tile sets triggered once;
     * canTrigger then stays false until the player makes a free step.
     */
    static boolean triggered;
    static boolean canTrigger = true;
    /**
     * Animation state of drawLevelUp.
     */
    int fxCount;
    int fxFrame;
    int fxTimer;
    int hitFrame;
    int hitTimer;
    int hitX;
    int hitY;
    int hitDamage;
    /**
     * Frame counter shared by drawCongrats and drawMapChange; only one of those screens runs at a
     * time.
     */
    int timer;
    /**
     * Map number whose name drawMapChange shows, captured before loading because loadMap replaces
     * doors.
     */
    int deathMap;
    int hitMonsterKind;
    /**
     * Wave 1 to 3 of the fights on maps 9 and 18; it picks the monster kinds there.
     */
    int fightStage = 1;
    int currentMap;
    /**
     * Set when map 9 loads. While set, doors are ignored and waves advance; cleared after the
     * final wave, on death, on Town Portal and by newGame.
     */
    boolean mapLocked;
    /**
     * Frames waited after map 9's last wave before moving to map 18.
     */
    int waitTimer;
    /**
     * Tile type per [row][column] of the current map, drawn by the minimap.
     */
    int mapWalk[][];
    Thread thread;
    boolean blinkOn;
    int blinkTimer;
    /**
     * Re-entry guard for paint. After exit it is left true, so no further frame is drawn.
     */
    boolean painting = false;
    TextPager textBox;
    Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    /**
     * Stays null when the Sound could not be made; the music methods then do nothing.
     */
    public Sound sound;
    public boolean musicOn;
    public int prevScreen;
    /**
     * Tune bytes passed unchanged to the Sound constructor.
     */
    public byte musicData[] = {
        2, 74, 58, 64, 4, 1, 47, 28, 77, -124, -104, -125, 76, 56, -125, -116, 73, 116, 19, 65, 54, 18,
        97, 54, 18, 98, 13, 32, -126, 13, 48, -30, 14, 33, 36, -104, 77, -123, 88, 92, -124, 16, 93, -123, -40, 97,
        4, -48, 85, 6, -104, 113, -122, -112, 93, -123, 88, 77, 8, 56, -60, -110, 97, 52, -109, 65, 86, 19, 97, 38,
        19, 33, 4, 19, 97, 38, 32, -30, 78, 33, 36, -104, 77, -123, 88, -125, 72, 73, 54, 21, 97, 52, 19, 97, 38,
        32, -30, 78, 32, -45, 12, 32, -47, 72, 32, -125, 14, 32, -30, 13, -80, -29, 18, 73, -124, -48, 85, -123,
        -40, -125, -120, 56, -60, -109, 97, -92, 26, 97, -124, 23, 65, -122, 23, 97, 86, 21, 9, 116, 24, 65, -90,
        26, 97, -90, 26, 97, -90, 40, -101, 9, 49, 38, -112, 93, -122, 24, 104, -124, 24, 105, -122, -104, 105,
        -122, -104, 97, -123, -40, 85, -123, -46, 65, 4, -48, 85, 5, -40, 93, -123, -40, 93, -123, -40, 93, -123,
        -40, 113, 5, -40, 85, -124, -48, -125, -116, 73, 38, 19, 73, 84, 23, 97, -122, 23, 97, 84, -112, 65, 54, 19,
        97, 38, 18, 97, 84, -109, 97, 50, 0, 0
    };
    /**
     * Frames during which keyPressed and keyRepeated are ignored; run lowers it by one per frame.
     */
    private long inputLockFrames;

    /**
     * Picks the tile sheet by map number: 1–4 DITU-01, 5–10 DITU-02, 11–14 DITU-03, 15–17 DITU-04,
     * 18 and above DITU-05. The one-element array holds null when loading fails.
     */
    private static Image[] loadMapImages(int mapNumber)
    {
        Image sheet[] = new Image[1];
        try
        {
            String name;
            if(mapNumber < 5)
                name = "/DITU-01.png";
            else
            if(mapNumber < 11)
                name = "/DITU-02.png";
            else
            if(mapNumber < 15)
                name = "/DITU-03.png";
            else
            if(mapNumber < 18)
                name = "/DITU-04.png";
            else
                name = "/DITU-05.png";
            sheet[0] = Image.createImage(name);
        }
        catch(Exception exception)
        {
            System.out.print("Can not load map images.");
        }
        return sheet;
    }

    /**
     * Builds the six-monster wave for map i. It picks two monster kinds and two effect sheets,
     * places the monsters at the map's spawn rows and loads their sheets into images 8–11. Maps 9
     * and 18 pick kinds by fightStage instead of by spawnData.
     */
    private void loadMonsters(int i)
    {
        int ai[] = {
            1, 2, 1, 1, 3, 3, 2, 1
        };
        String s[] = {
            "monster_1", "monster_2", "monster_3", "monster_4", "monster_5", "monster_6", "monster_7", "monster_8"
        };
        String s1[] = {
            "kt_effect1", "kt_effect4", "kt_effect5", "kt_effect6"
        };
        // Random split point from 0 to 7. Spawn rows up to it get the first kind and later rows
        // the second: 2 gives rows 0–2 the first kind and rows 3–5 the second, while 5 or more
        // gives all six the first.
        int i2 = Math.abs(random.nextInt()) % 8;
        byte byte0;
        byte byte1;
        byte byte2;
        byte byte3;
        // Map 9 waves: stage 1 kind 6, stage 2 kind 7, stage 3 kind 1. Each stage uses one effect
        // sheet (1, 0, then 3) for both slots.
        if(i == 9)
        {
            if(fightStage == 1)
            {
                byte0 = 6;
                byte1 = byte0;
                byte2 = 1;
                byte3 = byte2;
            } else
            if(fightStage == 2)
            {
                byte0 = 7;
                byte1 = byte0;
                byte2 = 0;
                byte3 = byte2;
            } else
            {
                byte0 = 1;
                byte1 = byte0;
                byte2 = 3;
                byte3 = byte2;
            }
        } else
        if(i == 18)
        {
            // Map 18 waves always use effect sheet 0 and monster kind 0, 2 or 3 by stage.
            byte2 = 0;
            byte3 = 0;
            if(fightStage == 1)
            {
                byte0 = 0;
                byte1 = 0;
            } else
            if(fightStage == 2)
            {
                byte0 = 2;
                byte1 = 2;
            } else
            {
                byte0 = 3;
                byte1 = 3;
            }
        } else
        {
            // Other maps take the two kinds from spawn row 6 and the two effect sheets from row 7.
            byte0 = spawnData[i - 1][6][0];
            byte1 = spawnData[i - 1][6][1];
            byte2 = spawnData[i - 1][7][0];
            byte3 = spawnData[i - 1][7][1];
        }
        // Shots still flying from the last wave are dropped with it, since its sheets are replaced.
        effects.clear();
        monsters = null;
        // Always six Actors, one per spawn row 0–5; even on maps 9 and 18 the positions come from
        // spawnData.
        monsters = new Actor[6];
        int j2 = 0;
        int k2 = 0;
        int k3 = 0;
        for(int l3 = 0; l3 < monsters.length; l3++)
        {
            byte byte4;
            if(k3++ <= i2)
                byte4 = byte0;
            else
                byte4 = byte1;
            // Spawn rows hold tile coordinates, and × 24 gives pixels: (4, 3) becomes (96, 72).
            j2 = spawnData[i - 1][k3 - 1][0];
            j2 *= 24;
            k2 = spawnData[i - 1][k3 - 1][1];
            k2 *= 24;
            byte byte5 = spawnData[i - 1][k3 - 1][2];
            // Each monster gets the animation monster<kind + 1>, Stats from createStats, the
            // per-kind value ai[kind] and the spawn row's third value.
            monsters[l3] = new Actor(j2, k2, 24, 24, ai[byte4], mapLoader.loadAnimation("monster" + (byte4 + 1)), createStats(byte4), byte5, byte4);
        }

        try
        {
            // The old sheets are released before the new ones are created.
            images[8] = null;
            images[9] = null;
            images[10] = null;
            images[11] = null;
            images[8] = Image.createImage("/" + s[byte0] + ".png");
            images[9] = Image.createImage("/" + s[byte1] + ".png");
            images[10] = Image.createImage("/" + s1[byte2] + ".png");
            images[11] = Image.createImage("/" + s1[byte3] + ".png");
            // The hash list follows the images slot order, so entry n names the sheet in
            // images[n]. The entries for slots 12–14 all hash the name q.
            Actor.setFrameTable(hashStrings(new String[] {
                "zhujiao", "jian", "bujian", "zi", "logo", "sa", "kt_effect2", "kt_effect3", s[byte0], s[byte1], s1[byte2], s1[byte3], "q", "q",
                "q", "zhujiao_1", "monster_1_1", "monster_2_1", "monster_3_1", "monster_4_1", "monster_8_1", "kt_effect1_1"
            }));
        }
        catch(Exception exception1)
        {
            System.out.print("Can not load images.");
        }
    }

    // hash = hash * 33 + char over the whole string
    public static int hashString(String text)
    {
        int hash = 0;
        for(int index = 0; index < text.length(); index++)
            hash = (hash << 5) + hash + (text.charAt(index) & 0xffff);

        return hash;
    }

    private static int[] hashStrings(String names[])
    {
        int hashes[] = new int[names.length];
        for(int i = 0; i < names.length; i++)
            hashes[i] = hashString(names[i]);

        return hashes;
    }

    /**
     * Loads the fixed image slots, data tables, animation templates, music and name lists, and
     * checks for a save. Slots 8–11 stay empty until loadMonsters, and player and map stay null
     * until newGame.
     */
    public GameCanvas()
    {
        try
        {
            // One try covers every image, so a failed load skips all the later ones in the block.
            images = new Image[22];
            images[0] = Image.createImage("/zhujiao.png");
            images[1] = Image.createImage("/jian.png");
            images[2] = Image.createImage("/bujian.png");
            images[3] = Image.createImage("/zi.png");
            images[4] = Image.createImage("/logo.png");
            images[5] = Image.createImage("/sa.png");
            images[6] = Image.createImage("/kt_effect2.png");
            images[7] = Image.createImage("/kt_effect3.png");
            images[12] = Image.createImage("/tubiao.png");
            images[13] = Image.createImage("/w1.png");
            images[14] = Image.createImage("/name.png");
            images[15] = Image.createImage("/zhujiao_1.png");
            images[16] = Image.createImage("/monster_1_1.png");
            images[17] = Image.createImage("/monster_2_1.png");
            images[18] = Image.createImage("/monster_3_1.png");
            images[19] = Image.createImage("/monster_4_1.png");
            images[20] = Image.createImage("/monster_8_1.png");
            images[21] = Image.createImage("/kt_effect1_1.png");
        }
        catch(Exception exception)
        {
            System.out.print("Can not load images.");
        }
        // Text pages are laid out with the font's line height.
        textBox = new TextPager(font.getHeight(), 1);
        random = new Random(System.currentTimeMillis());
        mapLoader = new ResourceLoader();
        // Tables and animation templates are read once here and shared by every map.
        tileTypes = mapLoader.loadTileTypes();
        monsterTable = mapLoader.loadMonsters1();
        mapLoader.loadMonsters2();
        armorTable = mapLoader.loadDefEquips();
        weaponTable = mapLoader.loadOffEquips();
        tileInfo = mapLoader.loadSpriteSet(10);
        swordEffect = mapLoader.loadAnimation("jian");
        effectKt2 = mapLoader.loadAnimation("kt_effect2");
        effectKt3 = mapLoader.loadAnimation("kt_effect3");
        effectKt4 = mapLoader.loadAnimation("kt_effect4");
        effectKt5 = mapLoader.loadAnimation("kt_effect5");
        effectKt6 = mapLoader.loadAnimation("kt_effect6");
        try
        {
            // If this throws, sound stays null and musicOn stays false.
            sound = new Sound(musicData, 1);
            sound.setGain(150);
            musicOn = true;
        }
        catch(Exception exception2) { }
        effects = new SpriteGroup();
        materialNames = new String[] {
            "Silk", "Deerskin", "Cowskin", "Brass", "Dance", "Psalm", "Grief", "Jack", "Evils", "Insidious",
            "Chaos", "Pandora"
        };
        itemNames = new String[] {
            "Wooden", "Cany", "Compound", "Four-wing", "Promise", "Darkness", "Victory", "Wind", "Python", "Land",
            "Moonlight", "Selahsize", "Devils", "Soul", "Devilkin", "Harp", "Sphinx", "Seedore", "Roar"
        };
        statLabels = new String[] {
            "Bow:", "Helmet:", "Armor:", "Arm:", "Leg:"
        };
        // per map: six monster spawns {x, y, value}, then the two monster kinds, then the two effect kinds
        spawnData = new byte[][][] {
            {{4, 3, 4}, {3, 6, 1}, {9, 5, 3}, {8, 9, 3}, {5, 11, 1}, {10, 11, 3}, {1, 7}, {3, 0}},
            {{5, 3, 3}, {2, 7, 4}, {5, 8, 2}, {2, 12, 3}, {7, 13, 3}, {12, 8, 4}, {7, 1}, {0, 3}},
            {{7, 11, 3}, {9, 9, 1}, {12, 6, 3}, {12, 3, 3}, {7, 4, 1}, {4, 6, 1}, {1, 0}, {3, 0}},
            {{11, 6, 1}, {11, 11, 3}, {3, 11, 1}, {2, 3, 1}, {3, 7, 4}, {7, 6, 4}, {0, 1}, {0, 3}},
            {{11, 12, 3}, {4, 12, 4}, {4, 8, 3}, {5, 4, 4}, {12, 3, 1}, {9, 8, 3}, {0, 2}, {0, 0}},
            {{3, 4, 3}, {11, 3, 4}, {4, 8, 4}, {10, 8, 3}, {3, 12, 3}, {10, 11, 4}, {0, 2}, {0, 0}},
            {{10, 11, 3}, {3, 12, 4}, {3, 6, 1}, {9, 2, 1}, {7, 7, 4}, {10, 8, 2}, {0, 2}, {0, 0}},
            {{2, 9, 3}, {2, 1, 3}, {9, 1, 2}, {7, 7, 1}, {9, 11, 4}, {6, 7, 3}, {2, 3}, {0, 0}},
            {{6, 3, 1}, {7, 1, 1}, {11, 3, 3}, {8, 3, 1}, {3, 3, 3}, {7, 5, 4}, {2, 3}, {0, 0}},
            {{12, 9, 1}, {12, 5, 2}, {12, 1, 3}, {5, 3, 3}, {8, 8, 4}, {6, 8, 1}, {2, 3}, {0, 0}},
            {{7, 2, 1}, {9, 2, 1}, {10, 1, 1}, {2, 3, 1}, {1, 4, 1}, {3, 6, 1}, {4, 4}, {2, 2}},
            {{3, 5, 1}, {7, 4, 1}, {9, 4, 1}, {5, 4, 1}, {1, 4, 1}, {11, 4, 1}, {5, 4}, {2, 3}},
            {{8, 4, 1}, {5, 6, 3}, {4, 9, 3}, {9, 8, 2}, {10, 6, 3}, {7, 6, 4}, {6, 6}, {1, 1}},
            {{5, 10, 1}, {6, 10, 1}, {9, 8, 1}, {10, 8, 1}, {13, 6, 1}, {12, 6, 1}, {5, 4}, {2, 3}},
            {{10, 4, 1}, {7, 2, 4}, {6, 5, 2}, {4, 9, 1}, {7, 12, 3}, {11, 6, 2}, {7, 6}, {0, 1}},
            {{10, 7, 1}, {9, 3, 2}, {2, 6, 3}, {5, 3, 3}, {5, 11, 2}, {9, 11, 1}, {7, 6}, {0, 1}},
            {{4, 5, 1}, {2, 7, 3}, {6, 9, 4}, {8, 12, 3}, {8, 3, 1}, {11, 6, 2}, {6, 7}, {1, 0}},
            {{5, 3, 3}, {8, 3, 2}, {11, 5, 1}, {10, 9, 3}, {8, 11, 3}, {4, 7, 3}, {6, 7}, {1, 0}}
        };
        mapNames = new String[] {
            "The Desolated Land 01", "The Desolated Land 02", "The Desolated Land 03", "The Desolated Land 04", "The Gate of Ghostdom 01", "The Gate of Ghostdom 02", "The Gate of Ghostdom 03", "The Gate of Ghostdom 04", "The Gate of Ghostdom 06", "The Gate of Ghostdom 05",
            "The Intonating Organ 01", "The Intonating Organ 02", "The Intonating Organ 04", "The Intonating Organ 03", "The Dead Desert 03", "The Dead Desert 02", "The Dead Desert 01", "Magma Land"
        };
        // Read now so the title menu has the right entries from its first frame.
        saveExists = hasSave();
    }

    /**
     * Builds a monster's Stats from its monsterTable row: level from column 6, hp 3, attack 1,
     * defence 2, the guard values 4 and 5, and the hit values 9, 7 and 8.
     */
    private Stats createStats(int kind)
    {
        int level = monsterTable[kind][6];
        int hp = monsterTable[kind][3];
        int attackBase = monsterTable[kind][1];
        int defence = monsterTable[kind][2];
        int guard = monsterTable[kind][4];
        int guardMax = monsterTable[kind][5];
        int hitRate = monsterTable[kind][9];
        int maxHitRate = monsterTable[kind][7];
        int hitLimit = monsterTable[kind][8];
        int unused23 = monsterTable[kind][0];
        // Hard mode, for example: hp 80 becomes 80 × 10 + 1000 = 1800, attack 20 becomes (20 +
        // 200) × 2 = 440, defence is doubled and level rises by 45.
        if(hardMode != 0)
        {
            level += 45;
            attackBase = (attackBase + 200) * 2;
            defence *= 2;
            hp = hp * 10 + 1000;
        }
        return new Stats(level, 0, 0, 0, 0, 0, 0, hp, hp, 0, attackBase, 0, 0, defence, guard, guardMax, hitRate, maxHitRate, hitLimit, 0, 0, 0, 0, unused23, 0, 1, 1, 1, 1, 1, 0, 0, 0, 3);
    }

    /**
     * Starts the frame thread once; later calls do nothing while thread is set.
     */
    public final void start()
    {
        if(thread == null)
        {
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * One bit per key. Codes -1 to -4 and keys 2, 8, 4, 6 give 4, 256, 16, 64 (up, down, left,
     * right in play); -5 and 5 give 32 (select and attack); -6 gives 4096 (opens the ring menu);
     * -7 gives 8192 (back). Keys 0, 1, 3, 7, 9, * and # get the other bits, and unknown codes give
     * 0.
     */
    private static int keyToMask(int keyCode)
    {
        int mask = 0;
        switch(keyCode)
        {
        case -1:
        case KEY_NUM2:
            mask = 4;
            break;

        case -2:
        case KEY_NUM8:
            mask = 256;
            break;

        case -3:
        case KEY_NUM4:
            mask = 16;
            break;

        case -4:
        case KEY_NUM6:
            mask = 64;
            break;

        case -5:
        case KEY_NUM5:
            mask = 32;
            break;

        case -6:
            mask = 4096;
            break;

        case -7:
            mask = 8192;
            break;

        case KEY_NUM0:
            mask = 1;
            break;

        case KEY_NUM1:
            mask = 2;
            break;

        case KEY_NUM3:
            mask = 8;
            break;

        case KEY_NUM7:
            mask = 128;
            break;

        case KEY_NUM9:
            mask = 512;
            break;

        case KEY_STAR:
            mask = 1024;
            break;

        case KEY_POUND:
            mask = 2048;
            break;
        }
        return mask;
    }

    /**
     * Ignored while input is locked. Otherwise the new key's mask replaces keysDown, so only the
     * latest key counts.
     */
    protected final void keyPressed(int keyCode)
    {
        if(inputLockFrames > 0L)
        {
            return;
        } else
        {
            keysDown = keyToMask(keyCode);
            return;
        }
    }

    public final void keyRepeated(int keyCode)
    {
        if(inputLockFrames > 0L)
        {
            return;
        } else
        {
            keysDown = keyToMask(keyCode);
            return;
        }
    }

    /**
     * If paint has already seen this key (it is in lastKeys), it is cleared from keysDown at once.
     * If the press and release both fell between two frames, the key goes into pendingKeys
     * instead, so the next paint still acts on it once before clearing it.
     */
    protected final void keyReleased(int keyCode)
    {
        int mask = keyToMask(keyCode);
        if((lastKeys & mask) != 0)
            keysDown &= ~mask;
        else
            pendingKeys |= mask;
    }

    /**
     * Ignores presses for the given number of frames and forgets the current key state, so a key
     * held across a screen change does not act on the new screen.
     */
    private void lockInput(long frames)
    {
        inputLockFrames = frames;
        lastKeys = 0;
        pressedKeys = 0;
        keysDown = 0;
    }

    /**
     * When the canvas is hidden, play drops into the ring menu. Other screens, except the ring
     * menu and the press-any-key screen, switch to the press-any-key screen and remember where to
     * return. Key state is dropped and music stops.
     */
    public final void hideNotify()
    {
        lastKeys = 0;
        keysDown = 0;
        pressedKeys = 0;
        if(screenState == 0)
        {
            paused = true;
            screenState = 1;
            menuColumn = 2;
        } else
        if(screenState != 1 && screenState != 33)
        {
            prevScreen = screenState;
            screenState = 33;
        }
        stopMusic();
    }

    /**
     * Nothing happens on return; the press-any-key screen or the ring menu restarts the music when
     * the player continues.
     */
    public final void showNotify()
    {
    }

    private void stopMusic()
    {
        try
        {
            if(sound != null)
                sound.stop();
        }
        catch(Exception exception) { }
    }

    /**
     * Plays only when on and musicOn are both true; otherwise it stops. Errors from the Sound API
     * are swallowed.
     */
    private void setMusic(boolean on)
    {
        if(sound != null)
            try
            {
                if(on && musicOn)
                    sound.play(0);
                else
                    sound.stop();
            }
            catch(Exception exception) { }
    }

    /**
     * Runs one frame: input for the current screen, then drawing for whatever screen that input
     * leads to. Both switches read screenState, so a change made by the input step is drawn in the
     * same frame.
     */
    public final void paint(Graphics g)
    {
        // A paint that arrives while another is running returns at once.
        if(painting)
            return;
        painting = true;
        g.setFont(font);
        g.setColor(16777215);
        g.fillRect(0, 0, 176, 208);
        // Edge detection must run before the handlers, which test pressedKeys for one-shot
        // actions.
        pressedKeys = ~lastKeys & keysDown;
        lastKeys = keysDown;
        // input handling for the current screen
        switch(screenState)
        {
        default:
            break;

        case 0:
            // Each play frame starts from the player's real position and the map's real offset.
            // The keys below propose a new position, and movePlayer (through drawGame) decides
            // whether to keep it.
            moving = false;
            attackPressed = false;
            playerDir = player.getDirection();
            int i = map.getOffsetX();
            int j = map.getOffsetY();
            int l = map.getWidth();
            int j1 = map.getHeight();
            playerX = player.getX();
            playerY = player.getY();
            playerScreenX = playerX + i;
            playerScreenY = playerY + j;
            scrollX = i;
            scrollY = j;
            // Switches on the held keys, not the new ones, so walking and attacking repeat for as
            // long as a key stays down.
            switch(lastKeys)
            {
            case 4096:
                paused = true;
                screenState = 1;
                menuColumn = 2;
                break;

            case 32:
                attackPressed = true;
                break;

            case 4:
                playerDir = 2;
                // The view follows upward only when the player is in the upper half (screen y ≤
                // 104) and the map is not at its top. Offset -30 becomes -24, while -3 stays -3
                // because -3 + 6 would pass 0.
                if(playerScreenY <= 104 && j != 0)
                    scrollY = j + 6 > 0 ? j : j + 6;
                // The player steps 6 px up unless that would go above 0.
                playerY = playerY - 6 < 0 ? playerY : playerY - 6;
                moving = true;
                break;

            case 256:
                playerDir = 1;
                // Going down, the view follows when the player is at or below the middle and the
                // offset can drop 6 more without passing 208 − map height; on a 336-px-tall map it
                // stops at -128.
                if(playerScreenY >= 104 && j - 6 >= 208 - j1)
                    scrollY = j - 6 >= 208 - j1 ? j - 6 : j;
                // The step is refused when the new y would reach map height − 24, which keeps the
                // 24-px-tall player inside.
                playerY = playerY + 6 >= j1 - 24 ? playerY : playerY + 6;
                moving = true;
                break;

            case 16:
                playerDir = 3;
                if(playerScreenX <= 88 && i != 0)
                    scrollX = i + 6 > 0 ? i : i + 6;
                playerX = playerX - 6 < 0 ? playerX : playerX - 6;
                moving = true;
                break;

            case 64:
                playerDir = 4;
                // The same rules apply horizontally, using the middle x 88, the limit 176 − map
                // width and the 12-px player width at the right edge.
                if(playerScreenX >= 88 && i - 6 >= 176 - l)
                    scrollX = i - 6 >= 176 - l ? i - 6 : i;
                playerX = playerX + 6 >= l - 12 ? playerX : playerX + 6;
                moving = true;
                break;
            }
            // Key 1 (mask 2) drinks one potion of the chosen type: types 1, 2 and 3 heal 300, 150
            // and 50, capped at maxHp. Hp 80 of 100 with type 3 ends at 100, and nothing happens
            // when none of that type is left.
            if((pressedKeys & 2) != 0)
            {
                Stats stats = player.getStats();
                switch(stats.potionType)
                {
                default:
                    break;

                case 1:
                    if(stats.largePotions > 0)
                    {
                        stats.largePotions--;
                        stats.hp = stats.hp + 300 <= stats.maxHp ? stats.hp + 300 : stats.maxHp;
                    }
                    break;

                case 2:
                    if(stats.mediumPotions > 0)
                    {
                        stats.mediumPotions--;
                        stats.hp = stats.hp + 150 <= stats.maxHp ? stats.hp + 150 : stats.maxHp;
                    }
                    break;

                case 3:
                    if(stats.smallPotions > 0)
                    {
                        stats.smallPotions--;
                        stats.hp = stats.hp + 50 <= stats.maxHp ? stats.hp + 50 : stats.maxHp;
                    }
                    break;
                }
                // This break leaves the whole screen switch, so the map toggle below is not
                // checked on this frame.
                break;
            }
            // Key 3 (mask 8) shows or hides the minimap.
            if((pressedKeys & 8) != 0)
                showMap = !showMap;
            break;

        case 1:
            // Ring menu: arrows pick an entry, select opens page menuColumn + 1, and mask 8192
            // returns to play and restarts music.
            switch(pressedKeys)
            {
            case 8192:
                paused = false;
                screenState = 0;
                setMusic(true);
                break;

            case 32:
                screenState = menuColumn + 1;
                systemMenuSel = 1;
                cursor = 1;
                break;

            case 4:
                menuColumn = 2;
                break;

            case 256:
                menuColumn = 1;
                break;

            case 64:
                menuColumn = 4;
                break;

            case 16:
                menuColumn = 3;
                break;
            }
            break;

        case 3:
            switch(pressedKeys)
            {
            case 8192:
                screenState = 1;
                equipMenuSel = 1;
                break;

            case 32:
                // Row 6 is the potion row: select cycles the drink type 1 → 2 → 3 → 1 instead of
                // opening a list. Other rows open the equipment list for that slot on page 1.
                if(equipMenuSel == 6)
                {
                    Stats stats1 = player.getStats();
                    if(stats1.potionType == 1)
                        stats1.potionType = 2;
                    else
                    if(stats1.potionType == 2)
                        stats1.potionType = 3;
                    else
                    if(stats1.potionType == 3)
                        stats1.potionType = 1;
                    break;
                }
                screenState = 6;
                listPage = 1;
                cursor = 1;
                break;

            case 4:
                equipMenuSel = equipMenuSel - 1 <= 0 ? 6 : equipMenuSel - 1;
                break;

            case 256:
                equipMenuSel = equipMenuSel + 1 <= 6 ? equipMenuSel + 1 : 1;
                break;
            }
            break;

        case 4:
            switch(pressedKeys)
            {
            case 8192:
                screenState = 1;
                break;
            }
            break;

        // Stat points: select spends one point on the row under the cursor (1 strength, 2 agility,
        // 3 vitality) and updates the derived values at once. Nothing happens with no points left.
        case 5:
            switch(pressedKeys)
            {
            case 8192:
                screenState = 1;
                break;

            case 32:
                Stats stats2 = player.getStats();
                if(stats2.statPoints > 0)
                {
                    stats2.statPoints--;
                    if(cursor == 1)
                    {
                        stats2.strength++;
                        // Only the change in strength / 5 and strength × 6 / 10 is applied, so the
                        // rest of attackBase and defence stays as it was. Strength 9 → 10 adds 2 −
                        // 1 = 1 attack and 6 − 5 = 1 defence.
                        stats2.attackBase = (stats2.attackBase - (stats2.strength - 1) / 5) + stats2.strength / 5;
                        stats2.defence = (stats2.defence - (stats2.strength - 1) * 6 / 10) + stats2.strength * 6 / 10;
                    } else
                    if(cursor == 2)
                    {
                        stats2.agility++;
                        // Agility rebuilds attackBase from scratch as agility / 3 + (agility /
                        // 30)² + strength / 5; agility 30 and strength 10 give 10 + 1 + 2 = 13.
                        // attackMin adds the weapon's column 1 × agility / 350, and hit rate is
                        // refilled to level + agility × 35 / 10.
                        stats2.attackBase = (stats2.agility / 3 + (stats2.agility / 30) * (stats2.agility / 30)) + stats2.strength / 5;
                        stats2.attackMin = stats2.attackBase + weaponTable[stats2.weapon][1] * stats2.agility / 350;
                        stats2.maxHitRate = stats2.level + stats2.agility * 35 / 10;
                        stats2.hitRate = stats2.maxHitRate;
                    } else
                    {
                        stats2.vitality++;
                        // maxHp becomes (level − 1 + vitality) × 5, so level 5 with vitality 20
                        // gives 120. Current hp is left as it is.
                        stats2.maxHp = (stats2.level - 1 + stats2.vitality) * 5;
                    }
                }
                break;

            case 4:
                cursor = cursor - 1 <= 0 ? 3 : cursor - 1;
                break;

            case 256:
                cursor = cursor + 1 <= 3 ? cursor + 1 : 1;
                break;
            }
            break;

        case 6:
            // fire is true only on the frame select is newly pressed. drawEquipList applies it
            // while drawing, so one press equips once.
            fire = false;
            switch(pressedKeys)
            {
            case 8192:
                screenState = 3;
                break;

            case 32:
                fire = true;
                break;

            case 4:
                cursor = cursor - 1 <= 0 ? cursorMax : cursor - 1;
                break;

            case 256:
                cursor = cursor + 1 <= cursorMax ? cursor + 1 : 1;
                break;

            case 16:
                listPage = listPage - 1 <= 0 ? listPages : listPage - 1;
                cursor = 1;
                break;

            case 64:
                listPage = listPage + 1 <= listPages ? listPage + 1 : 1;
                cursor = 1;
                break;
            }
            break;

        // Store map choice: the rows jump to maps 17, 1 and 5, the first area of each region, and
        // the labels match mapNames for those maps. Back returns to the store.
        case 19:
            switch(pressedKeys)
            {
            case 8192:
                screenState = 24;
                cursor = 1;
                cursorMax = 3;
                break;

            case 32:
                if(cursor == 1)
                {
                    loadMap(17, 312, 168);
                    playerDir = 3;
                } else
                if(cursor == 2)
                {
                    loadMap(1, 312, 288);
                    playerDir = 3;
                } else
                {
                    loadMap(5, 264, 312);
                    playerDir = 2;
                }
                // drawGame runs in this same frame, and movePlayer may commit scrollX and scrollY
                // to the map, so they must hold the new map's offset and not the old one.
                scrollX = map.getOffsetX();
                scrollY = map.getOffsetY();
                screenState = 0;
                cursor = 1;
                break;

            case 4:
                cursor = cursor - 1 <= 0 ? 3 : cursor - 1;
                break;

            case 256:
                cursor = cursor + 1 <= 3 ? cursor + 1 : 1;
                break;
            }
            break;

        // Reached only from loadGame for a save marked finished. hardMode is chosen, newGame
        // builds a fresh world, and loadPlayer swaps in the saved player and inventory, so the
        // character carries over into the chosen mode.
        case 21:
            switch(pressedKeys)
            {
            case 32:
                if(cursor == 1)
                    hardMode = 0;
                else
                    hardMode = 1;
                cursor = 1;
                listPage = 1;
                // newGame must run first: it builds the map and monsters with hardMode already
                // set, and loadPlayer then replaces the player it made.
                newGame();
                loadPlayer();
                screenState = 0;
                break;

            case 4:
                cursor = cursor - 1 <= 0 ? 2 : cursor - 1;
                break;

            case 256:
                cursor = cursor + 1 <= 2 ? cursor + 1 : 1;
                break;
            }
            break;

        case 22:
            // Any held key skips the intro text to its end, and drawOpeningText then starts a new
            // game.
            if(lastKeys != 0)
            {
                textBox.scrollToEnd();
                lockInput(2L);
            }
            break;

        // Store: rows 1 Buy, 2 Sell, 3 Map open screens 25, 26 and 19. The store itself opens when
        // the player walks into a type-6 tile (see movePlayer).
        case 24:
            switch(pressedKeys)
            {
            case 8192:
                screenState = 0;
                break;

            case 32:
                if(cursor == 1)
                    screenState = 25;
                else
                if(cursor == 2)
                    screenState = 26;
                else
                    screenState = 19;
                cursor = 1;
                listPage = 1;
                break;

            case 4:
                cursor = cursor - 1 <= 0 ? cursorMax : cursor - 1;
                break;

            case 256:
                cursor = cursor + 1 <= cursorMax ? cursor + 1 : 1;
                break;
            }
            break;

        // Buy list input. drawBuy makes the purchase when fire is set and supplies cursorMax and
        // listPages for the wrapping here.
        case 25:
            fire = false;
            switch(pressedKeys)
            {
            case 8192:
                screenState = 24;
                cursor = 1;
                cursorMax = 3;
                break;

            case 32:
                fire = true;
                break;

            case 4:
                cursor = cursor - 1 <= 0 ? cursorMax : cursor - 1;
                break;

            case 256:
                cursor = cursor + 1 <= cursorMax ? cursor + 1 : 1;
                break;

            case 16:
                listPage = listPage - 1 <= 0 ? listPages : listPage - 1;
                cursor = 1;
                break;

            case 64:
                listPage = listPage + 1 <= listPages ? listPage + 1 : 1;
                cursor = 1;
                break;
            }
            break;

        // Sell list input in the same pattern; drawSell makes the sale.
        case 26:
            fire = false;
            switch(pressedKeys)
            {
            case 8192:
                screenState = 24;
                cursor = 1;
                cursorMax = 3;
                break;

            case 32:
                fire = true;
                break;

            case 4:
                cursor = cursor - 1 <= 0 ? cursorMax : cursor - 1;
                break;

            case 256:
                cursor = cursor + 1 <= cursorMax ? cursor + 1 : 1;
                break;

            case 16:
                listPage = listPage - 1 <= 0 ? listPages : listPage - 1;
                cursor = 1;
                break;

            case 64:
                listPage = listPage + 1 <= listPages ? listPage + 1 : 1;
                cursor = 1;
                break;
            }
            break;

        case 27:
            switch(pressedKeys)
            {
            case 8192:
                screenState = 29;
                textBox.clear();
                break;

            case 4:
            case 16:
                // Text pages stop at the first and last page instead of wrapping. textPages is
                // refreshed while drawing.
                pageNum = pageNum - 1 <= 0 ? 1 : pageNum - 1;
                break;

            case 64:
            case 256:
                pageNum = pageNum + 1 <= textPages ? pageNum + 1 : textPages;
                break;
            }
            break;

        case 28:
            switch(pressedKeys)
            {
            case 8192:
                screenState = 29;
                textBox.clear();
                break;

            case 4:
            case 16:
                pageNum = pageNum - 1 <= 0 ? 1 : pageNum - 1;
                break;

            case 64:
            case 256:
                pageNum = pageNum + 1 <= textPages ? pageNum + 1 : textPages;
                break;
            }
            break;

        // Title menu: left and right move titleSel and select acts on it. Without a save there is
        // no Load entry, so each later entry sits one number lower; k1 is the entry count used for
        // wrapping.
        case 29:
            int k1;
            if(saveExists)
                k1 = 6;
            else
                k1 = 5;
            switch(pressedKeys)
            {
            case 32:
                // With a save: 1 new game, 2 load, 3–5 the three text sections, 6 exit. Without
                // one: 1 new game, 2–4 the text sections, 5 exit, because case 5 falls through to
                // case 6.
                switch(titleSel)
                {
                default:
                    break;

                case 1:
                    screenState = 22;
                    pageNum = 1;
                    textBox.load("/test.txt", 3);
                    textBox.layout(font, 4, 161, 163);
                    // The intro skips on any held key, so the lock stops the select press that
                    // opened it from also skipping it.
                    lockInput(2L);
                    break;

                case 2:
                    if(saveExists)
                    {
                        loadGame();
                    } else
                    {
                        screenState = 28;
                        pageNum = 1;
                        textBox.load("/test.txt", 0);
                        textBox.layout(font, 1, 161, 188);
                    }
                    break;

                case 3:
                    if(saveExists)
                    {
                        screenState = 28;
                        pageNum = 1;
                        textBox.load("/test.txt", 0);
                        textBox.layout(font, 1, 161, 188);
                    } else
                    {
                        screenState = 31;
                        pageNum = 1;
                        textBox.load("/test.txt", 1);
                        textBox.layout(font, 1, 161, 188);
                    }
                    break;

                case 4:
                    if(saveExists)
                    {
                        screenState = 31;
                        pageNum = 1;
                        textBox.load("/test.txt", 1);
                        textBox.layout(font, 1, 161, 188);
                    } else
                    {
                        screenState = 27;
                        pageNum = 1;
                        textBox.load("/test.txt", 2);
                        textBox.layout(font, 3, 161, 188);
                    }
                    break;

                case 5:
                    if(saveExists)
                    {
                        screenState = 27;
                        pageNum = 1;
                        textBox.load("/test.txt", 2);
                        textBox.layout(font, 3, 161, 188);
                        break;
                    }
                    // fall through

                case 6:
                    // Exit: stopped ends the run loop, painting = true makes every later paint
                    // return at once, music stops, and destroyApp(true) is called on
                    // KTMobileMain.instance.
                    stopped = true;
                    painting = true;
                    musicOn = false;
                    setMusic(musicOn);
                    KTMobileMain.instance.destroyApp(true);
                    break;
                }
                break;

            case 16:
                titleSel = titleSel - 1 >= 1 ? titleSel - 1 : k1;
                break;

            case 64:
                titleSel = titleSel + 1 <= k1 ? titleSel + 1 : 1;
                break;
            }
            break;

        case 31:
            switch(pressedKeys)
            {
            case 8192:
                screenState = 29;
                textBox.clear();
                break;

            case 4:
            case 16:
                pageNum = pageNum - 1 <= 0 ? 1 : pageNum - 1;
                break;

            case 64:
            case 256:
                pageNum = pageNum + 1 <= textPages ? pageNum + 1 : textPages;
                break;
            }
            break;

        // Any new key press goes back to the screen saved by hideNotify and restarts music.
        case 33:
            if(pressedKeys != 0)
            {
                screenState = prevScreen;
                setMusic(true);
            }
            break;

        // System menu: 1 Save, 2 Map on/off, 3 Town Portal, 4 Music on/off, 5 Main menu. Mask 8192
        // returns to the ring menu.
        case 2:
            switch(pressedKeys)
            {
            case 8192:
                screenState = 1;
                saveMsg = false;
                setMusic(true);
                break;

            case 32:
                switch(systemMenuSel)
                {
                default:
                    break;

                case 1:
                    // saveMsg shows the success line in drawSystemMenu; a failed save leaves it
                    // false, so no message appears.
                    saveMsg = saveGame();
                    break;

                case 2:
                    if(showMap)
                        showMap = false;
                    else
                        showMap = true;
                    break;

                case 3:
                    // Town Portal goes back to the start map at the start spot rounded up to 6 px;
                    // the defaults 288 and 144 are already multiples of 6. Unlocking the map ends
                    // any fight in progress.
                    loadMap(startMap, alignTo6(startX), alignTo6(startY));
                    scrollX = map.getOffsetX();
                    scrollY = map.getOffsetY();
                    paused = false;
                    screenState = 0;
                    mapLocked = false;
                    playerDir = 1;
                    break;

                case 4:
                    musicOn = !musicOn;
                    setMusic(musicOn);
                    break;

                case 5:
                    screenState = 29;
                    titleSel = 1;
                    logoFrame = 1;
                    paused = false;
                    setMusic(true);
                    break;
                }
                break;

            case 4:
                systemMenuSel = systemMenuSel - 1 <= 0 ? 5 : systemMenuSel - 1;
                break;

            case 256:
                systemMenuSel = systemMenuSel + 1 <= 5 ? systemMenuSel + 1 : 1;
                break;
            }
            break;
        }
        // drawing of the current screen
        switch(screenState)
        {
        // The ring menu draws over the live map, which stays still because paused blocks movement.
        case 0:
        case 1:
            drawGame(g);
            break;

        case 2:
            drawSystemMenu(g);
            break;

        case 3:
            drawEquipment(g);
            break;

        case 4:
            drawCharacter(g);
            break;

        case 5:
            drawStatPoints(g);
            break;

        case 6:
            drawEquipList(g);
            break;

        case 19:
            drawMapChoice(g);
            break;

        case 20:
            drawCongrats(g);
            break;

        case 21:
            drawModeChoice(g);
            break;

        case 22:
            drawOpeningText(g);
            break;

        case 23:
            drawMapChange(g);
            break;

        case 24:
            drawStore(g);
            break;

        case 25:
            drawBuy(g);
            break;

        case 26:
            drawSell(g);
            break;

        case 27:
            drawTextS(g);
            break;

        case 28:
            drawTextH(g);
            break;

        case 29:
            drawMainMenu(g);
            break;

        case 30:
            drawLogo(g);
            break;

        case 31:
            drawTextA(g);
            break;

        case 33:
            drawPressAnyKey(g);
            break;
        }
        // A tap that was pressed and released within one frame was kept in keysDown for this frame
        // only; clearing it now makes it act exactly once.
        if(pendingKeys != 0)
            keysDown = 0;
        pendingKeys = 0;
        painting = false;
    }

    /**
     * Shown after the canvas was hidden; any key resumes the remembered screen.
     */
    private void drawPressAnyKey(Graphics g)
    {
        clearScreen(g);
        drawFrame(g, 0, 0, 176, 208, 0);
        String s = "press any key";
        g.drawString(s, (176 - g.getFont().stringWidth(s)) / 2, 30, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * repaint followed by serviceRepaints makes paint finish before run measures the frame time.
     */
    private void refresh()
    {
        repaint();
        serviceRepaints();
    }

    /**
     * Frame loop of about 120 ms per frame. A slow frame is not made up; the next one simply
     * starts at once. Exceptions are printed and the loop goes on.
     */
    public final void run()
    {
        while(!stopped) 
        {
            try
            {
                frameStart = System.currentTimeMillis();
                if(inputLockFrames > 0L)
                    inputLockFrames--;
                refresh();
                frameTime = System.currentTimeMillis() - frameStart;
                if(frameTime < 120L)
                    Thread.sleep(120L - frameTime);
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Three region rows, 25 px apart, drawn 20 px left of the centred title.
     */
    private void drawMapChoice(Graphics g)
    {
        clearScreen(g);
        drawFrame(g, 0, 0, 176, 208, 0);
        int i = (176 - font.stringWidth("Choose map")) / 2;
        g.drawString("Choose map", i, 20, Graphics.TOP | Graphics.LEFT);
        i -= 20;
        g.drawString("The Dead Desert", i, 60, Graphics.TOP | Graphics.LEFT);
        g.drawString("The Desolated Land", i, 85, Graphics.TOP | Graphics.LEFT);
        g.drawString("The Gate of Ghostdom", i, 110, Graphics.TOP | Graphics.LEFT);
        drawCursor(g, 10, 62 + (cursor - 1) * 25);
    }

    private void drawCongrats(Graphics g)
    {
        clearScreen(g);
        drawFrame(g, 0, 0, 176, 208, 0);
        String s = "Congratulations!";
        Font font1 = g.getFont();
        g.drawString(s, (176 - font1.stringWidth(s)) / 2, 69, Graphics.TOP | Graphics.LEFT);
        String s1 = "Hard level achieved.";
        g.drawString(s1, (176 - font1.stringWidth(s1)) / 2, 94, Graphics.TOP | Graphics.LEFT);
        // timer counts frames here. On the 17th the game is saved, marked finished because
        // movePlayer set finished, and the title menu returns with the HUD pop-ups cleared.
        if(timer++ > 15)
        {
            timer = 0;
            saveGame();
            screenState = 29;
            titleSel = 1;
            logoFrame = 1;
            paused = false;
            saveExists = true;
            showMap = false;
            showAward = false;
            awardTimer = 0;
            showLevelUp = false;
            showHit = false;
        }
    }

    /**
     * Easy and Hard rows, 25 px apart, with the cursor 24 px left of them.
     */
    private void drawModeChoice(Graphics g)
    {
        clearScreen(g);
        drawFrame(g, 0, 0, 176, 208, 0);
        String s = "Game mode";
        Font font1 = g.getFont();
        int i = (176 - font1.stringWidth(s)) / 2;
        g.drawString(s, i, 20, Graphics.TOP | Graphics.LEFT);
        String s1 = "Easy";
        int k = (176 - font1.stringWidth(s1)) / 2;
        g.drawString(s1, k, 60, Graphics.TOP | Graphics.LEFT);
        g.drawString("Hard", k, 85, Graphics.TOP | Graphics.LEFT);
        k -= 24;
        drawCursor(g, k, 64 + (cursor - 1) * 25);
    }

    private void drawOpeningText(Graphics g)
    {
        clearScreen(g);
        drawFrame(g, 0, 0, 176, 208, 0);
        textBox.paintPage(g, pageNum, 7, 10);
        g.setClip(0, 0, 176, 208);
        String s = "Press any key";
        int i = (176 - font.stringWidth(s)) / 2;
        if(blinkOn)
            g.drawString(s, i, 188, Graphics.TOP | Graphics.LEFT);
        // The prompt flips visibility every third frame.
        if(blinkTimer++ % 3 == 0)
            blinkOn = !blinkOn;
        // Once the text has scrolled out, on its own or after a key press, an easy-mode new game
        // starts; newGame sets screenState to 0.
        if(textBox.isScrolledToEnd())
        {
            textBox.clear();
            timer = 0;
            hardMode = 0;
            newGame();
        }
    }

    private void drawMapChange(Graphics g)
    {
        clearScreen(g);
        drawFrame(g, 0, 0, 176, 208, 0);
        // Frame 0 only draws the name, so something shows before the slower load on frame 1. The
        // destination is read now because loadMap replaces doors with the new map's list.
        if(timer == 0)
        {
            if(playerDied)
                deathMap = startMap;
            else
                deathMap = doors.getDestMap();
        } else
        if(timer == 1)
            if(playerDied)
                loadMap(startMap, alignTo6(startX), alignTo6(startY));
            else
                loadMap(doors.getDestMap(), doors.getDestX(), doors.getDestY());
        String s;
        if(playerDied)
            s = "You died";
        else
            s = mapNames[deathMap - 1];
        g.drawString(s, (176 - g.getFont().stringWidth(s)) / 2, 89, Graphics.TOP | Graphics.LEFT);
        // Play resumes after frame 6. A dead player is reset only after the respawn map is in
        // place.
        if(timer > 5)
        {
            timer = 0;
            screenState = 0;
            if(playerDied)
            {
                playerDied = false;
                player.reset();
            }
        } else
        {
            timer++;
        }
    }

    /**
     * (i, j) is a world position and (k, l) the map offset. Returns true if any part of a 24 × 24
     * box there lies inside the 176 × 208 screen; screen x -20 still counts because -20 + 24 ≥ 0.
     */
    private static boolean isOnScreen(int i, int j, int k, int l)
    {
        return i + k + 24 >= 0 && j + l + 24 >= 0 && i + k < 176 && j + l < 208;
    }

    private void drawGame(Graphics g)
    {
        // The first two arguments form a probe point used for the door test: playerX + 12 (playerX
        // when facing right) and playerY + 18 (playerY + 6 when facing down).
        if(!paused)
            movePlayer(spriteCenterX(playerX, 12, playerDir), spriteCenterY(playerY, 24, playerDir), playerX, playerY, playerDir);
        map.paint(g);
        int i = 0;
        // Every slot is reset to -1 each frame before the list is refilled.
        for(int l = 0; l < visibleMonsters.length; l++)
            visibleMonsters[l] = -1;

        // monsters above the player are drawn now, the rest after the player
        for(int i1 = 0; i1 < monsters.length; i1++)
            if(monsters[i1].getY() < player.getY())
            {
                if(monsters[i1].active && isOnScreen(monsters[i1].getX(), monsters[i1].getY(), map.getOffsetX(), map.getOffsetY()))
                    monsters[i1].draw(g);
            } else
            {
                if(i > 20)
                    throw new IndexOutOfBoundsException();
                if(monsters[i1].active && isOnScreen(monsters[i1].getX(), monsters[i1].getY(), map.getOffsetX(), map.getOffsetY()))
                {
                    visibleMonsters[i] = i1;
                    i++;
                }
            }

        // collectEffects moves and tests each shot and returns which ones live on, and updateAll
        // applies that. Paused frames leave every shot where it is.
        if(!paused)
        {
            boolean aflag[] = collectEffects();
            effects.updateAll(aflag);
        }
        // Layer 1 is drawn under the player; layers 2 and 4 are drawn over the player and the
        // monsters below it.
        effects.drawLayer(g, 1);
        player.draw(g);
        for(int j1 = 0; j1 < visibleMonsters.length; j1++)
        {
            int k1;
            if((k1 = visibleMonsters[j1]) != -1)
                monsters[k1].draw(g);
        }

        effects.drawLayer(g, 2);
        effects.drawLayer(g, 4);
        if(paused)
            drawEquipRing(g);
        Stats stats = player.getStats();
        g.setClip(0, 0, 176, 208);
        // HUD: the logo image, then the HP and EXP labels with their 34-px bars. drawBar divides
        // by maxHp and nextExp.
        g.drawImage(images[4], 10, 10, Graphics.TOP | Graphics.LEFT);
        drawFontGlyph(g, 35, 10, 35);
        drawBarFrame(g, 61, 11);
        drawBar(g, 62, 12, stats.hp, stats.maxHp, -327424);
        drawFontGlyph(g, 35, 20, 33);
        drawBarFrame(g, 61, 21);
        drawBar(g, 62, 22, stats.exp, stats.nextExp, -12566273);
        if(showMap)
            drawMinimap(g);
        g.setClip(0, 0, 176, 208);
        g.setColor(16777215);
        g.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // The award text stays for 13 frames.
        if(showAward)
        {
            g.drawString("Awarded: ", 5, 30, Graphics.TOP | Graphics.LEFT);
            g.drawString(message, 5, 50, Graphics.TOP | Graphics.LEFT);
            awardTimer++;
            if(awardTimer > 12)
            {
                awardTimer = 0;
                showAward = false;
            }
        }
        // Level-up labels follow the player's screen position.
        if(showLevelUp)
            drawLevelUp(g, levelUps, player.getX() + map.getOffsetX(), player.getY() + map.getOffsetY());
        if(showHit)
            drawHitEffect(g, hitDamage, hitX, hitY);
    }

    // checks the tiles along the leading edge of a box moving in direction k
    public static boolean canMove(int i, int j, int k, int l, int i1, boolean flag)
    {
        // Only points on the box's bottom row (j + height − 1) are tested: x and x + width when
        // moving down or up (1, 2), x alone when moving left (3), x + width alone when moving
        // right (4). A 12 × 24 box at (100, 200) moving down tests (100, 223) and (112, 223), both
        // tile column 4, row 9.
        int j1 = 1;
        boolean flag1 = true;
        int k1 = j + (i1 - 1);
        switch(k)
        {
        case 1:
            j1 = 2;
            break;

        case 2:
            j1 = 2;
            break;

        case 4:
            i += l;
            break;
        }
        for(int l1 = 0; l1 < j1 && flag1; l1++)
        {
            int i2 = i / 24;
            int j2 = k1 / 24;
            if(!inMap(i2, j2))
            {
                flag1 = false;
            } else
            {
                int k2 = tileType(MapView.getTileId(i2, j2), MapView.getTileFlag(i2, j2));
                // With flag set, touching a type-6 tile sets triggered once; canTrigger then stays
                // false until movePlayer sees a free step.
                if(canTrigger && flag && k2 == 6)
                {
                    triggered = true;
                    canTrigger = false;
                }
                // The loop stops at the first blocked point, so the result is false if any tested
                // point is blocked.
                flag1 = isOpenGround(k2);
                i += l;
            }
        }

        return flag1;
    }

    /**
     * Per-frame play logic, called from drawGame. (i, j) is the door probe point, (k, l) the
     * proposed position and i1 the facing. It advances locked fights, checks doors, starts
     * attacks, keeps or drops the proposed move, and then steps the monsters.
     */
    private void movePlayer(int i, int j, int k, int l, int i1)
    {
        // On a locked map the fight advances once all six monsters are down. Map 9 runs three
        // waves, then after about 17 frames moves to map 18; map 18's three waves end the game at
        // screen 20.
        if(mapLocked)
        {
            int l1 = 0;
            for(int k2 = 0; k2 < monsters.length; k2++)
                if(monsters[k2].active)
                    l1++;

            if(l1 == 0)
                if(currentMap == 9)
                {
                    if(fightStage < 3)
                    {
                        fightStage++;
                        loadMonsters(9);
                    } else
                    if(waitTimer++ > 15)
                    {
                        fightStage = 1;
                        waitTimer = 0;
                        // mapLocked is not cleared here and loadMap only sets it, so map 18 keeps
                        // the wave rules and its doors stay closed. k and l are reset so the move
                        // test below uses the new spot.
                        loadMap(18, 144, 144);
                        k = 144;
                        l = 144;
                        playerX = 144;
                        playerY = 144;
                        scrollX = map.getOffsetX();
                        scrollY = map.getOffsetY();
                    }
                } else
                if(fightStage < 3)
                {
                    fightStage++;
                    loadMonsters(18);
                } else
                {
                    fightStage = 1;
                    finished = true;
                    screenState = 20;
                    mapLocked = false;
                }
        }
        // Doors are tested with the probe point, not the whole box, and do nothing on a locked
        // map.
        if(doors.hitTest(i, j) && !mapLocked)
        {
            screenState = 23;
            return;
        }
        // An attack starts only while the player is not mid-step.
        if(!player.isMoving())
            tryAttack();
        Actor.setBounds(map.getWidth(), map.getHeight());
        // The 12 × 24 player box at the proposed spot must stand on open ground and not overlap a
        // live monster.
        boolean flag = canMove(k, l, i1, 12, 24, true);
        if(touchesMonster(k, l))
            flag = false;
        player.applyState(i1, moving, attackPressed);
        // With the way free, an idle player that is not waiting takes the proposed position and
        // offset at once. A player already mid-step leaves its position to Actor, and moveCamera
        // nudges the view on every second frame.
        if(flag)
        {
            if(!player.isMoving())
            {
                if(!player.isWaiting())
                {
                    player.setPosition(k, l);
                    map.setOffset(scrollX, scrollY);
                }
            } else
            if(toggle)
            {
                moveCamera(player.getX(), player.getY(), scrollX, scrollY, map.getWidth(), map.getHeight(), player.getLastDirection());
                toggle = false;
            } else
            {
                toggle = true;
            }
            // Any free step re-arms the store trigger.
            canTrigger = true;
        } else
        if(triggered)
        {
            // A blocked step into a store tile opens the store with its three rows.
            screenState = 24;
            cursor = 1;
            cursorMax = 3;
            triggered = false;
        }
        // Monsters act after the player so they see this frame's position; the final offsets then
        // go to Actor and Sprite for drawing.
        updateMonsters(player.getX(), player.getY());
        Actor.setView(map.getOffsetX(), map.getOffsetY());
        Sprite.setCamera(map.getOffsetX(), map.getOffsetY());
    }

    /**
     * True if any live monster's box overlaps a 12 × 24 box at (i, j); see rectsOverlap for the
     * exact edge rules.
     */
    private boolean touchesMonster(int i, int j)
    {
        for(int k = 0; k < monsters.length; k++)
        {
            Actor actor;
            if((actor = monsters[k]).isActive() && rectsOverlap(actor.getX(), actor.getY(), actor.getWidth(), actor.getHeight(), i, j))
                return true;
        }

        return false;
    }

    /**
     * Nudges the offset (k, l) by 4 px in the player's last direction when the player (i, j) has
     * passed the screen middle (x 88, y 104) and the map edge allows it. Walking left with offset
     * -8 at screen x 80 gives -4; offset -2 stays, since -2 + 4 > 0.
     */
    private void moveCamera(int i, int j, int k, int l, int i1, int j1, int k1)
    {
        int l1 = i + k;
        int i2 = j + l;
        switch(k1)
        {
        case 2:
            if(i2 <= 104 && l + 4 <= 0)
                l += 4;
            break;

        case 1:
            if(i2 >= 104 && l - 6 >= 208 - j1)
                l -= 4;
            break;

        case 3:
            if(l1 <= 88 && k + 4 <= 0)
                k += 4;
            break;

        case 4:
            if(l1 >= 88 && k - 6 >= 176 - i1)
                k -= 4;
            break;
        }
        map.setOffset(k, l);
    }

    /**
     * Switches to map i with the player at (j, k): old shots go, the stage and door list are
     * loaded, the camera is placed and a fresh monster wave is built. player must already exist.
     */
    private void loadMap(int i, int j, int k)
    {
        effects.clear();
        map = null;
        doors = null;
        // Entering map 9 starts the locked fight.
        if(i == 9)
            mapLocked = true;
        currentMap = i;
        map = mapLoader.createStage(i, loadMapImages(i));
        int l = MapView.getMapWidth();
        int i1 = MapView.getMapHeight();
        mapWalk = null;
        // mapWalk holds each tile's type, rows first, for the minimap.
        mapWalk = new int[i1][l];
        for(int j1 = 0; j1 < i1; j1++)
        {
            for(int l1 = 0; l1 < l; l1++)
                mapWalk[j1][l1] = tileType(MapView.getTileId(l1, j1), MapView.getTileFlag(l1, j1));

        }

        doors = mapLoader.loadDoors(i);
        // centerCamera also leaves playerX and playerY at the target rounded up to 6 px.
        centerCamera(j, k);
        player.setPosition(j, k);
        // All eight of the player's animation slots, 0 to 7, are reset for the new map.
        for(int k1 = 0; k1 < 8; k1++)
            player.resetFrame(k1);

        loadMonsters(i);
    }

    /**
     * Spawns a sword slash when attack is held and the player's animation playerDir + 3 has ended.
     */
    private void tryAttack()
    {
        if(attackPressed && player.isFrameEnded(playerDir + 3))
        {
            int i = 0;
            int j = 0;
            int k;
            // The slash starts near the player's middle with a per-facing shift; facing down (1)
            // it starts 9 px higher than in the other facings.
            switch(k = player.getDirection())
            {
            case 1:
                i = player.getX() + 6;
                j = (player.getY() + 12) - 9;
                break;

            case 2:
                i = player.getX() + 6 + 1;
                j = player.getY() + 12;
                break;

            case 3:
                i = player.getX() + 7;
                j = player.getY() + 12;
                break;

            case 4:
                i = player.getX() + 7;
                j = player.getY() + 12;
                break;
            }
            Stats stats;
            int l = (stats = player.getStats()).attackMax;
            int i1 = stats.attackMin;
            // Damage steps in tenths from attackMin to attackMax. With min 10 and max 30, a roll
            // of 4 gives 20 × 5 / 10 + 10 = 20 and a roll of 9 gives the full 30.
            int j1 = (l - i1) * (Math.abs(random.nextInt()) % 10 + 1) / 10 + i1;
            FrameRenderer framerenderer = new FrameRenderer(swordEffect);
            // Behavior 1 marks a player slash, which collectEffects tests against monsters.
            effects.add(new Sprite(i, j, 5, 12, 1, k, 12, 60, framerenderer, j1, 0));
        }
    }

    /**
     * Adds half the width plus 6 px, or half the width minus 6 px when facing right (4).
     */
    private static int spriteCenterX(int i, int j, int k)
    {
        int l = 6;
        if(k == 4)
            l = -6;
        return i + j / 2 + l;
    }

    /**
     * Adds half the height plus 6 px, or half the height minus 6 px when facing down (1).
     */
    private static int spriteCenterY(int i, int j, int k)
    {
        int l = 6;
        if(k == 1)
            l = -6;
        return i + j / 2 + l;
    }

    /**
     * Tile column of x; when facing left (3) the width k is added first, so the right edge's
     * column is used.
     */
    private static int tileX(int i, int j, int k)
    {
        if(j == 3)
            i += k;
        return i / 24;
    }

    /**
     * Tile row of y; when facing up (2) the row of the bottom edge, y + k − 1, is used.
     */
    private static int tileY(int i, int j, int k)
    {
        if(j == 2)
            i += k - 1;
        return i / 24;
    }

    private static int toTileCol(int x)
    {
        return x / 24;
    }

    private static int toTileRow(int y)
    {
        return y / 24;
    }

    /**
     * Moves a coordinate one step of k px: directions 1 (down) and 4 (right) add, 2 (up) and 3
     * (left) subtract. The caller passes y for 1 and 2, and x for 3 and 4.
     */
    private static int offsetPos(int i, int j, int k)
    {
        switch(j)
        {
        case 1:
        case 4:
            i += k;
            break;

        case 2:
        case 3:
            i -= k;
            break;
        }
        return i;
    }

    /**
     * Looks one step ahead for each live shot: player slashes (behavior 1) are tested against
     * monsters and monster shots (2 and 3) against the player. A shot dies when its next point
     * leaves the map, hits something or is not open ground; dying slashes leave a burst. The
     * returned flags tell updateAll which shots survive.
     */
    private boolean[] collectEffects()
    {
        int l = 0;
        int i1 = 0;
        int j1 = 0;
        int k1 = 0;
        boolean flag = false;
        int j3 = effects.size();
        int i = 0;
        boolean aflag[] = new boolean[j3];
        for(int k3 = 0; k3 < j3; k3++)
        {
            Sprite sprite;
            // Missing, inactive and burst (behavior 4) sprites are skipped. i advances only for
            // processed sprites, so their flags are packed in processing order and unused tail
            // entries stay false.
            if((sprite = effects.getSprite(k3)) == null || sprite.getBehavior() == 4 || !sprite.isActive())
                continue;
            l = sprite.getX();
            i1 = sprite.getY();
            j1 = sprite.getDirection();
            k1 = sprite.getSpeed();
            int j = sprite.getBehavior();
            if(j1 == 1 || j1 == 2)
                i1 = offsetPos(i1, j1, k1);
            else
                l = offsetPos(l, j1, k1);
            switch(j)
            {
            case 1:
                flag = collideProjectile(sprite);
                break;

            case 2:
            case 3:
                // Behavior 3 deals its damage once, only after more than two steps, and is then
                // marked finished; behavior 2 damages on every frame it overlaps the player.
                if(sprite.isActive() && !sprite.finished && (flag = sprite.collidesWith(player)))
                {
                    if(sprite.getBehavior() == 3)
                    {
                        if(sprite.getStepCount() > 2)
                        {
                            player.takeDamage(sprite.getDamage(), j1);
                            sprite.finished = true;
                        }
                    } else
                    {
                        player.takeDamage(sprite.getDamage(), j1);
                    }
                    // Lethal damage sends the game to the map-change screen as a death, clears the
                    // HUD pop-ups and unlocks the map.
                    if(!player.active)
                    {
                        playerDied = true;
                        screenState = 23;
                        showAward = false;
                        showLevelUp = false;
                        showHit = false;
                        mapLocked = false;
                        awardTimer = 0;
                    }
                }
                break;
            }
            // A shot that hit something always dies; otherwise it lives only if its next point is
            // an in-map, walkable tile.
            if(l < 0 || l > map.getWidth() || i1 < 0 || i1 > map.getHeight() || flag)
            {
                aflag[i] = false;
            } else
            {
                int i4 = toTileCol(l);
                int k4 = toTileRow(i1);
                if(!inMap(i4, k4))
                    aflag[i] = false;
                else
                    aflag[i] = isOpenGround(tileType(MapView.getTileId(i4, k4), MapView.getTileFlag(i4, k4)));
            }
            // A finished behavior-3 hit bursts on the player's middle, and a slash moving up (2)
            // that hit kind 4 or 5 bursts 10 px lower.
            if(j == 3)
            {
                l = player.getX() + 6;
                i1 = player.getY() + 12;
            } else
            if(j == 1 && (hitMonsterKind == 4 || hitMonsterKind == 5) && j1 == 2)
                i1 += 10;
            // Only dying slashes and finished behavior-3 hits leave a kt_effect2 burst; behavior-2
            // shots simply vanish.
            if(!aflag[i] && (sprite.getBehavior() == 1 || sprite.getBehavior() == 3 && sprite.finished))
            {
                FrameRenderer framerenderer = new FrameRenderer(effectKt2);
                effects.add(new Sprite(l, i1, 10, 10, 4, 1, 0, 0, framerenderer, 0, 0));
                Sprite.setCamera(map.getOffsetX(), map.getOffsetY());
            }
            i++;
        }

        return aflag;
    }

    private static boolean inMap(int i, int j)
    {
        return i >= 0 && i < MapView.getMapWidth() && j >= 0 && j < MapView.getMapHeight();
    }

    /**
     * A projectile damages only the first live monster it overlaps. hitMonsterKind keeps that
     * monster's kind for collectEffects.
     */
    private boolean collideProjectile(Sprite sprite)
    {
        hitMonsterKind = 0;
        for(int i = 0; i < monsters.length; i++)
        {
            Actor actor;
            if((actor = monsters[i]).active && sprite.collidesWith(actor))
            {
                hitMonsterKind = actor.getKind();
                actor.takeDamage(sprite.getDamage(), sprite.getDirection());
                // The damage number pops at the monster's screen position, 10 px lower.
                showHit = true;
                hitFrame = 0;
                hitDamage = sprite.getDamage();
                hitX = actor.getX() + map.getOffsetX();
                hitY = actor.getY() + map.getOffsetY() + 10;
                // A kill leaves a kt_effect3 burst, then gives experience and maybe an item unless
                // the player is above level 98.
                if(!actor.active)
                {
                    FrameRenderer framerenderer = new FrameRenderer(effectKt3);
                    effects.add(new Sprite(actor.getX() + 10, actor.getY() + 10, 20, 20, 4, 1, 0, 0, framerenderer, 0, 0));
                    Sprite.setCamera(map.getOffsetX(), map.getOffsetY());
                    Stats stats;
                    if((stats = player.getStats()).level <= 98)
                    {
                        Stats stats1;
                        // Experience is (monster level² + monster defence) × 3; level 5 with
                        // defence 10 gives (25 + 10) × 3 = 105.
                        int k = ((stats1 = actor.getStats()).level * stats1.level + stats1.defence) * 3;
                        stats.totalExp += k;
                        stats.exp += k;
                        if(stats.exp >= stats.nextExp)
                        {
                            boolean flag = false;
                            levelUps = 0;
                            // One kill can give several levels. Each level refills hp to vitality
                            // × 5 + (level − 1) × 5, adds 5 stat points and sets nextExp to (level
                            // + 1)³, so reaching level 2 sets 27. At 99 the loop stops and exp is
                            // pinned to nextExp.
                            while(stats.exp >= stats.nextExp && !flag) 
                            {
                                stats.exp -= stats.nextExp;
                                stats.level++;
                                stats.maxHp = stats.vitality * 5 + (stats.level - 1) * 5;
                                stats.hp = stats.maxHp;
                                stats.statPoints += 5;
                                stats.nextExp = (stats.level + 1) * (stats.level + 1) * (stats.level + 1);
                                levelUps++;
                                if(stats.level == 99)
                                {
                                    stats.exp = stats.nextExp;
                                    flag = true;
                                }
                            }
                            showLevelUp = true;
                            fxCount = 1;
                            fxFrame = 0;
                        }
                        // Drop chance is 40% (a roll of 0–3 out of 0–9). The tier is (monster
                        // level − 1) / 10 + 1, so level 25 gives tier 3.
                        int i1 = Math.abs(random.nextInt()) % 10;
                        int j1 = (stats1.level - 1) / 10 + 1;
                        // 40% chance to drop an item of the monster's tier
                        if(i1 < 4)
                        {
                            int k2 = 0;
                            // Candidates are armour rows whose column 4 equals the tier and weapon
                            // rows whose column 5 does, with weapons stored as index + 50 as in
                            // inventoryCounts.
                            int i3[] = new int[(armorTable.length + weaponTable.length) / 2];
                            for(int l2 = 0; l2 < armorTable.length; l2++)
                            {
                                if(armorTable[l2][4] < j1 || armorTable[l2][4] > j1)
                                    continue;
                                i3[k2++] = l2;
                            }

                            for(int i2 = 0; i2 < weaponTable.length; i2++)
                            {
                                if(weaponTable[i2][5] < j1 || weaponTable[i2][5] > j1)
                                    continue;
                                i3[k2++] = i2 + 50;
                            }

                            if(k2 > 0)
                            {
                                int j2;
                                // r − r / k2 × k2 is r % k2, an even pick among the k2 candidates.
                                int l1 = i3[(j2 = Math.abs(random.nextInt())) - j2 / k2 * k2];
                                inventoryCounts[l1]++;
                                if(l1 < 48)
                                {
                                    int j3;
                                    String s;
                                    // Armour index n is piece (n + 1) % 4 (1 helmet, 2 armor, 3
                                    // arm, 0 leg) of material n / 4; index 10 is the Arm of
                                    // material 2, Cowskin.
                                    if((j3 = (l1 + 1) % 4) == 1)
                                        s = "Helmet";
                                    else
                                    if(j3 == 2)
                                        s = "Armor";
                                    else
                                    if(j3 == 3)
                                        s = "Arm";
                                    else
                                        s = "Leg";
                                    message = materialNames[l1 / 4] + "  " + s;
                                } else
                                {
                                    l1 -= 50;
                                    message = itemNames[l1];
                                }
                                showAward = true;
                            }
                        }
                    }
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Steps every live monster against the player at (i, j). For each one it finds which 4-px
     * moves are free, checks for a wall on the straight line to a nearby player, lets Actor.update
     * move it, and fires a shot when its attack animation ends.
     */
    private void updateMonsters(int i, int j)
    {
        for(int k = 0; k < monsters.length; k++)
            if(monsters[k].active)
            {
                Actor actor;
                int l = (actor = monsters[k]).getX();
                int i1 = actor.getY();
                int j1 = actor.getWidth();
                int k1 = actor.getHeight();
                // Probe l1 stands for direction l1 + 1: 0 down, 1 up, 2 left, 3 right, each
                // shifted 4 px; down and right also track the far edge for the bounds check.
                boolean aflag[] = new boolean[4];
                for(int l1 = 0; l1 < 4; l1++)
                {
                    int i2 = l;
                    int j2 = i1;
                    int k2 = l;
                    int l2 = i1;
                    if(l1 == 0)
                        l2 = (j2 += 4) + k1;
                    else
                    if(l1 == 1)
                        j2 -= 4;
                    else
                    if(l1 == 2)
                        i2 -= 4;
                    else
                    if(l1 == 3)
                        k2 = (i2 += 4) + j1;
                    // A move is refused if it leaves the map, overlaps the player's 12 × 24 box,
                    // or canMove finds no open ground; flag false keeps monsters from raising the
                    // store trigger.
                    if(i2 < 0 || j2 < 0 || k2 > map.getWidth() || l2 > map.getHeight() || rectsOverlap(i2, j2, j1, k1, i, j))
                        aflag[l1] = false;
                    else
                        aflag[l1] = canMove(i2, j2, l1 + 1, 12, 24, false);
                }

                int i3 = 0;
                int j3 = 0;
                int k3 = 1;
                // Near the player, the tiles along the monster's facing between the two are walked
                // and setAutoMode gets whether any is blocked. Monster row 3, player row 7, facing
                // down: |7 − 3| − 1 = 3 tiles, rows 4, 5 and 6.
                if(actor.isNear(i, j))
                {
                    i3 = shotOriginX(l, actor.getDirection(), actor.getWidth());
                    j3 = shotOriginY(i1);
                    k3 = actor.getDirection();
                    int i4 = MapView.getMapWidth();
                    int k4 = MapView.getMapHeight();
                    int i5 = tileX(i, player.getDirection(), 12);
                    int l3 = tileY(j, player.getDirection(), 24);
                    int j4 = tileX(l, k3, j1);
                    int j5 = tileY(i1, k3, k1);
                    int k5 = j4;
                    int l4 = j5;
                    int i6 = 0;
                    boolean flag = false;
                    switch(k3)
                    {
                    case 1:
                    case 2:
                        i6 = Math.abs(l3 - j5) - 1;
                        break;

                    case 3:
                    case 4:
                        i6 = Math.abs(i5 - j4) - 1;
                        break;
                    }
                    // walk the tiles between monster and player looking for an obstacle
                    for(int j6 = 0; j6 < i6 && !flag; j6++)
                    {
                        switch(k3)
                        {
                        case 1:
                            l4 = l4 + 1 < k4 ? l4 + 1 : l4;
                            break;

                        case 2:
                            l4 = l4 - 1 >= 0 ? l4 - 1 : l4;
                            break;

                        case 3:
                            k5 = k5 - 1 >= 0 ? k5 - 1 : k5;
                            break;

                        case 4:
                            k5 = k5 + 1 < i4 ? k5 + 1 : k5;
                            break;
                        }
                        if(!inMap(k5, l4))
                            flag = true;
                        else
                        if(!isOpenGround(tileType(MapView.getTileId(k5, l4), MapView.getTileFlag(k5, l4))))
                            flag = true;
                    }

                    actor.setAutoMode(flag);
                }
                actor.setPassable(aflag);
                actor.update(i, j);
                // A waiting, standing monster whose animation k3 + 3 has ended fires one shot with
                // its attackBase as damage.
                if(actor.isWaiting() && !actor.isMoving() && actor.isFrameEnded(k3 + 3))
                    effects.add(createMonsterShot(actor.getKind(), i3, j3, k1, k3, actor.getStats().attackBase));
            }

    }

    /**
     * Builds a monster attack by kind i at origin (j, k), with monster height l, facing i1 and
     * damage j1. Kinds 0, 2, 3 and 7 make an unanimated 20 × 20 behavior-3 hit placed by (k1, l1);
     * kinds 1, 5, 4 and 6 make flying behavior-2 shots from the kt_effect6, kt_effect5 and
     * kt_effect4 sheets placed by (j, k). Kinds 0 to 7 all have a case.
     */
    private Sprite createMonsterShot(int i, int j, int k, int l, int i1, int j1)
    {
        Sprite sprite = null;
        int k1 = j;
        int l1 = k;
        // The behavior-3 hit is pushed out in front of the monster: height + 8 below, 8 above, 36
        // left, or 18 right.
        switch(i1)
        {
        case 1:
            l1 = k + 8 + l;
            break;

        case 2:
            l1 = k - 8;
            break;

        case 3:
            k1 -= 36;
            l1 += 8;
            break;

        case 4:
            k1 = j + 18;
            break;
        }
        // Flying shots get small per-kind nudges from the origin.
        switch(i1)
        {
        case 1:
            if(i == 1)
                j -= 4;
            else
            if(i == 5)
                j -= 3;
            k -= 12;
            break;

        case 2:
            k += 24;
            if(i == 1)
                j -= 4;
            else
            if(i == 6)
                k -= 12;
            break;

        case 3:
            if(i == 6)
                j -= 2;
            break;

        case 4:
            if(i == 6)
                j += 7;
            j -= 24;
            break;
        }
        switch(i)
        {
        case 0:
        case 2:
        case 3:
        case 7:
            sprite = new Sprite(k1, l1, 20, 20, 3, i1, 0, 0, null, j1, 3);
            break;

        case 1:
        case 5:
            FrameRenderer framerenderer = new FrameRenderer(effectKt6);
            sprite = new Sprite(j, k, 16, 16, 2, i1, 12, 84, framerenderer, j1, 0);
            break;

        case 4:
            framerenderer = new FrameRenderer(effectKt5);
            sprite = new Sprite(j - 3, k + 10, 14, 12, 2, i1, 12, 84, framerenderer, j1, 0);
            break;

        case 6:
            framerenderer = new FrameRenderer(effectKt4);
            sprite = new Sprite(j - 3, k + 10, 20, 20, 2, i1, 12, 72, framerenderer, j1, 0);
            break;
        }
        return sprite;
    }

    /**
     * Shot x relative to the monster's centre x + width / 2: 8 px left of it facing up or down, 6
     * px right facing left, 6 px left facing right; any other direction gives 0.
     */
    private static int shotOriginX(int i, int j, int k)
    {
        int l = 0;
        switch(j)
        {
        case 1:
        case 2:
            l = i + k / 2 - 8;
            break;

        case 3:
            l = i + k / 2 + 6;
            break;

        case 4:
            l = i + k / 2 - 6;
            break;
        }
        return l;
    }

    private static int shotOriginY(int y)
    {
        return y - 8;
    }

    /**
     * Tests box (i, j, k, l) against a 12 × 24 box at (i1, j1). A 24 × 24 monster at (100, 100)
     * and the player at (110, 110) overlap: 100 < 110 < 124 on x, and 110 < 124 < 134 on y.
     */
    private static boolean rectsOverlap(int i, int j, int k, int l, int i1, int j1)
    {
        if(((i < i1 && i + k > i1 || i > i1 && i < i1 + 12 || i == i1) && (j + l > j1 && j + l < j1 + 24 || j < j1 + 24 && j > j1 || j == j1)))
            return true;
        else
            return false;
    }

    /**
     * Only type 1 is walkable; 2, 6 and every other type block.
     */
    private static boolean isOpenGround(int type)
    {
        boolean open = false;
        switch(type)
        {
        default:
            open = false;
            break;

        case 1:
            open = true;
            break;

        case 2:
            open = false;
            break;
        }
        return open;
    }

    /**
     * Looks up the (id, flag) pair in tileTypes and returns its column 2. With no match, the last
     * row's type is returned.
     */
    private static int tileType(int i, int j)
    {
        boolean flag = false;
        int i1;
        for(i1 = 0; i1 < tileTypes.length && !flag; i1++)
            if(tileTypes[i1][1] == j && tileTypes[i1][0] == i)
                flag = true;

        // After a match the loop's increment still runs once, so i1 − 1 is the matching row.
        return tileTypes[i1 - 1][2];
    }

    // steps the player position and map offset towards (i, j) the same way walking does
    private void centerCamera(int i, int j)
    {
        int k = map.getOffsetX();
        int l = map.getOffsetY();
        int i1 = map.getWidth();
        int j1 = map.getHeight();
        // Replays walking right, then down, from (0, 0) in 6-px steps. While the player is short
        // of the middle, or the map cannot scroll further, the player moves; otherwise the offset
        // moves by 6. The rounded target must be smaller than the map size, or the player never
        // reaches it and the loop does not end.
        playerX = 0;
        playerY = 0;
        boolean flag = false;
        int k1 = alignTo6(i);
        // From offset 0 with target 288 on a 480-px-wide map, the player walks to 90, then offset
        // and player take turns moving 6 px until the player is at 288 with offset -198, so it
        // shows at screen x 90.
        while(!flag) 
        {
            int l1 = playerX + k;
            if(playerX != k1)
                if(l1 >= 88 && k - 6 >= 176 - i1)
                    k = k - 6 >= 176 - i1 ? k - 6 : k;
                else
                    playerX = playerX + 6 >= i1 ? playerX : playerX + 6;
            else
                flag = true;
        }
        boolean flag1 = false;
        int i2 = alignTo6(j);
        while(!flag1) 
        {
            int j2 = playerY + l;
            if(playerY != i2)
                if(j2 >= 104 && l - 6 >= 208 - j1)
                    l = l - 6 >= 208 - j1 ? l - 6 : l;
                else
                    playerY = playerY + 6 >= j1 ? playerY : playerY + 6;
            else
                flag1 = true;
        }
        map.setOffset(k, l);
    }

    /**
     * Rounds up to the next multiple of 6: 145 becomes 150, and 150 stays 150.
     */
    private static int alignTo6(int value)
    {
        if(value % 6 != 0)
            value += 6 - value % 6;
        return value;
    }

    /**
     * Fills the screen with the menu background colour and leaves the colour set to black for the
     * text that follows.
     */
    private static void clearScreen(Graphics g)
    {
        g.setColor(14009520);
        g.setClip(0, 0, 176, 208);
        g.fillRect(0, 0, 176, 208);
        g.setColor(0);
    }

    /**
     * Fills k / l of a 34 px bar inside drawBarFrame's 35 px frame; e.g. hp 45 of 90 fills 17 px.
     * l must not be 0.
     */
    private static void drawBar(Graphics g, int i, int j, int k, int l, int i1)
    {
        g.setClip(0, 0, 176, 208);
        g.setColor(i1);
        g.fillRect(i, j, k * 34 / l, 4);
    }

    /**
     * A 36 × 6 outline whose inside, from (i + 1, j + 1), is where drawBar fills.
     */
    private static void drawBarFrame(Graphics g, int i, int j)
    {
        g.setClip(0, 0, 176, 208);
        g.setColor(0);
        g.drawLine(i, j, i + 35, j);
        g.drawLine(i, j, i, j + 5);
        g.drawLine(i + 35, j, i + 35, j + 5);
        g.drawLine(i, j + 5, i + 35, j + 5);
    }

    /**
     * Draws the four ring entries as tiles of images[2]. The selected entry (menuColumn)
     * alternates every two frames between a second tile placed 2 px up and left and its normal
     * tile, driven by animTick 1–4.
     */
    private void drawEquipRing(Graphics g)
    {
        int i = 0;
        int j = 0;
        int k = 0;
        animTick++;
        int ai[][] = new int[4][3];
label0:
        {
            if(menuColumn == 2)
            {
                if(animTick > 4)
                    animTick = 1;
                if(animTick > 2)
                {
                    i = 82;
                    j = 82;
                    k = 9;
                    break label0;
                }
                i = 80;
                j = 80;
                k = 13;
                break label0;
            }
            i = 82;
            j = 82;
            k = 9;
        }
        ai[0][0] = i;
        ai[0][1] = j;
        ai[0][2] = k;
label1:
        {
            if(menuColumn == 1)
            {
                if(animTick > 4)
                    animTick = 1;
                if(animTick > 2)
                {
                    i = 82;
                    j = 114;
                    k = 10;
                    break label1;
                }
                i = 80;
                j = 112;
                k = 14;
                break label1;
            }
            i = 82;
            j = 114;
            k = 10;
        }
        ai[1][0] = i;
        ai[1][1] = j;
        ai[1][2] = k;
label2:
        {
            if(menuColumn == 3)
            {
                if(animTick > 4)
                    animTick = 1;
                if(animTick > 2)
                {
                    i = 66;
                    j = 98;
                    k = 8;
                    break label2;
                }
                i = 64;
                j = 96;
                k = 12;
                break label2;
            }
            i = 66;
            j = 98;
            k = 8;
        }
        ai[2][0] = i;
        ai[2][1] = j;
        ai[2][2] = k;
label3:
        {
            if(menuColumn == 4)
            {
                if(animTick > 4)
                    animTick = 1;
                if(animTick > 2)
                {
                    i = 98;
                    j = 98;
                    k = 11;
                    break label3;
                }
                i = 96;
                j = 96;
                k = 15;
                break label3;
            }
            i = 98;
            j = 98;
            k = 11;
        }
        ai[3][0] = i;
        ai[3][1] = j;
        ai[3][2] = k;
        // Each entry is drawn through a clip of its tile's size, with the sheet shifted by the
        // tile's offset.
        for(int l = 0; l < ai.length; l++)
        {
            int i1 = ai[l][0];
            int j1 = ai[l][1];
            int k1 = ai[l][2];
            g.setClip(i1, j1, tileInfo.getTileWidth(k1), tileInfo.getTileHeight(k1));
            g.drawImage(images[2], i1 - tileInfo.getOffsetX(k1), j1 - tileInfo.getOffsetY(k1), Graphics.TOP | Graphics.LEFT);
        }

    }

    /**
     * Floats the damage number i up 5 px per frame from (j, k) for three frames. hitTimer is set
     * back to 0 on every call, so hitFrame advances each frame and the pop-up ends after frame 3.
     */
    private void drawHitEffect(Graphics g, int i, int j, int k)
    {
        int l = k;
        if(hitFrame < 3)
            drawNumber(g, i, j, l - 5 * hitFrame, false, true);
        if(hitTimer > -1)
        {
            hitFrame++;
            hitTimer = 0;
        } else
        {
            hitTimer++;
        }
        if(hitFrame > 3)
            showHit = false;
    }

    /**
     * Shows one rising four-glyph label per level gained (i), started one after another. Label n
     * is drawn at step fxFrame − n and shows for steps 1 to 4, 5 px higher each step; fxFrame
     * advances on every fourth call.
     */
    private void drawLevelUp(Graphics g, int i, int j, int k)
    {
        int l = j;
        int i1 = k;
        int j1 = 0;
        int ai[] = {
            12, 22, 21, 16
        };
        if(fxCount <= i)
        {
            int l1 = fxFrame;
            for(; j1 < fxCount; j1++)
            {
                if(l1 > 0 && l1 < 5)
                {
                    int i2 = i1 - 5 * l1;
                    int j2 = 0;
                    while(j2 < ai.length) 
                    {
                        // Glyphs are 6 px apart, with an extra 3 px before the third.
                        if(j2 == 2)
                            j += 3;
                        drawSmallDigit(g, ai[j2], j, i2);
                        j2++;
                        j += 6;
                    }
                    j = l;
                }
                l1--;
            }

            if(fxTimer > 2)
            {
                fxFrame++;
                if(fxCount < i)
                    fxCount++;
                fxTimer = 0;
            } else
            {
                fxTimer++;
            }
            // Finished once every label has started and fxFrame has passed i + 5, by which point
            // the last label has risen.
            if(fxCount >= i && fxFrame > i + 5)
            {
                showLevelUp = false;
                return;
            }
        } else
        {
            showLevelUp = false;
        }
    }

    /**
     * Stat screen: portrait, name, level, points left, the three raisable stats and the hp, attack
     * and defence they feed. The cursor sits on strength, agility or vitality, 15 px apart.
     */
    private void drawStatPoints(Graphics g)
    {
        clearScreen(g);
        Stats stats = player.getStats();
        drawFrame(g, 0, 0, 176, 208, 57);
        g.setClip(25, 16, 16, 24);
        g.drawImage(images[0], 25, 16, Graphics.TOP | Graphics.LEFT);
        g.setClip(85, 16, 36, 13);
        g.drawImage(images[14], 85, 16, Graphics.TOP | Graphics.LEFT);
        drawFontGlyph(g, 85, 32, 36);
        drawNumber(g, stats.level, 115, 32, false, true);
        drawFontGlyph(g, 24, 75, 57);
        drawNumber(g, stats.statPoints, 43, 75, false, true);
        drawFontGlyph(g, 41, 100, 52);
        drawNumber(g, stats.strength, 100, 100, true, true);
        drawFontGlyph(g, 41, 115, 54);
        drawNumber(g, stats.agility, 100, 115, true, true);
        drawFontGlyph(g, 41, 130, 56);
        drawNumber(g, stats.vitality, 100, 130, true, true);
        drawFontGlyph(g, 41, 153, 35);
        drawFontGlyph(g, 110, 153, 39);
        drawNumber(g, stats.hp, 100, 153, true, true);
        drawNumber(g, stats.maxHp, 120, 153, false, true);
        drawFontGlyph(g, 41, 168, 53);
        drawNumber(g, stats.attackBase, 100, 168, true, true);
        drawFontGlyph(g, 41, 183, 55);
        drawNumber(g, stats.defence, 100, 183, true, true);
        drawCursor(g, 19, 99 + (cursor - 1) * 15);
        drawFontGlyph(g, 155, 190, 27);
    }

    /**
     * Store menu with Buy, Sell and Map rows, 25 px apart.
     */
    private void drawStore(Graphics g)
    {
        clearScreen(g);
        drawFrame(g, 0, 0, 176, 208, 0);
        int i = (176 - font.stringWidth("Store")) / 2;
        g.drawString("Store", i, 20, Graphics.TOP | Graphics.LEFT);
        i += 5;
        g.drawString("Buy", i, 70, Graphics.TOP | Graphics.LEFT);
        g.drawString("Sell", i, 95, Graphics.TOP | Graphics.LEFT);
        g.drawString("Map", i, 120, Graphics.TOP | Graphics.LEFT);
        drawCursor(g, 46, 74 + (cursor - 1) * 25);
    }

    /**
     * Lists potions first, then every armour piece and weapon of tier 3 or lower, 7 rows to a
     * page. The row under the cursor is bought when fire is set and cash covers the price.
     */
    private void drawBuy(Graphics g)
    {
        clearScreen(g);
        drawFrame(g, 0, 0, 176, 208, 145);
        Stats stats = player.getStats();
        int ai[][] = new int[inventoryCounts.length][3];
        int j1 = 0;
        int i = 6;
        String s = "";
        int j = 0;
        int l = listPage;
        int l1 = 1;
        int i1 = 1;
        int j2 = 8;
        j1++;
        // Column 1 codes: -3, -4 and -5 for large, medium and small potions, -1 for a weapon, 0–3
        // for the armour piece. Column 0 is the inventory index and column 2 the tier.
        ai[0][1] = -3;
        j1++;
        ai[1][1] = -4;
        j1++;
        ai[2][1] = -5;
        for(int k1 = 0; k1 < armorTable.length; k1++)
            if(armorTable[k1][4] <= 3)
            {
                ai[j1][0] = k1;
                ai[j1][1] = k1 % 4;
                ai[j1++][2] = armorTable[k1][4];
            }

        for(int l2 = 0; l2 < weaponTable.length; l2++)
            if(weaponTable[l2][5] <= 3)
            {
                ai[j1][0] = l2 + 50;
                ai[j1][1] = -1;
                ai[j1++][2] = weaponTable[l2][5];
            }

        for(int i2 = 0; i2 < j1; i2++)
        {
            // Potion rows come first, so they keep the starting icon 6.
            if(ai[i2][1] == -1)
            {
                s = itemNames[ai[i2][0] - 50];
                i = 1;
            } else
            if(ai[i2][1] >= 0)
            {
                s = materialNames[ai[i2][0] / 4];
                int j3;
                if((j3 = ai[i2][1]) == 0)
                    i = 2;
                else
                if(j3 == 1)
                    i = 3;
                else
                if(j3 == 2)
                    i = 4;
                else
                if(j3 == 3)
                    i = 5;
            } else
            if(ai[i2][1] == -3)
                s = "(Large)";
            else
            if(ai[i2][1] == -4)
                s = "(Medium)";
            else
            if(ai[i2][1] == -5)
                s = "(Little)";
            // Rows sit 20 px apart from y 8. A row that would start past 130 begins a new page, so
            // each page holds 7 rows (8 … 128).
            if(j2 > 130)
            {
                l1++;
                j2 = 8;
            }
            if(l1 == l)
            {
                if(i1 == cursor)
                {
                    // Prices: potions 300, 150 and 50, gear tier × 5000, so tier 2 costs 10000.
                    // The purchase is applied while drawing, once per select press.
                    if(ai[i2][1] == -3)
                        j = 300;
                    else
                    if(ai[i2][1] == -4)
                        j = 150;
                    else
                    if(ai[i2][1] == -5)
                        j = 50;
                    else
                        j = ai[i2][2] * 5000;
                    if(fire && stats.cash - j >= 0)
                    {
                        if(ai[i2][1] == -3)
                            stats.largePotions++;
                        else
                        if(ai[i2][1] == -4)
                            stats.mediumPotions++;
                        else
                        if(ai[i2][1] == -5)
                            stats.smallPotions++;
                        else
                            inventoryCounts[ai[i2][0]]++;
                        stats.cash -= j;
                    }
                }
                drawIcon(g, 50, j2, i);
                g.setClip(0, 0, 176, 208);
                g.drawString(s, 72, j2, Graphics.TOP | Graphics.LEFT);
                i1++;
            }
            j2 += 20;
        }

        // Written back for the next frame's key handling.
        cursorMax = i1 - 1;
        listPages = l1;
        drawNumber(g, l, 141, 196, true, true);
        drawFontGlyph(g, 150, 196, 39);
        drawNumber(g, l1, 159, 196, false, true);
        g.setClip(0, 0, 176, 208);
        g.drawString("Price:", 8, 158, Graphics.TOP | Graphics.LEFT);
        g.drawString("Cash:", 8, 178, Graphics.TOP | Graphics.LEFT);
        g.drawString("Buy", 138, 158, Graphics.TOP | Graphics.LEFT);
        drawNumber(g, j, 53, 160, false, false);
        drawNumber(g, stats.cash, 53, 180, false, false);
        drawCursor(g, 18, 8 + (cursor - 1) * 20);
    }

    /**
     * Lists what can be sold, with counts: owned gear, keeping one copy of anything equipped, and
     * potions. The row under the cursor is sold when fire is set.
     */
    private void drawSell(Graphics g)
    {
        clearScreen(g);
        drawFrame(g, 0, 0, 176, 208, 145);
        Stats stats = player.getStats();
        int ai[][] = new int[inventoryCounts.length + 3][3];
        int k = 0;
        int l = 0;
        for(int l1 = 0; l1 < inventoryCounts.length; l1++)
        {
            if(inventoryCounts[l1] == 0)
                continue;
            // an equipped piece keeps one copy back from sale
            if(l1 == stats.weapon + 50 || l1 == stats.helmet * 4 || l1 == stats.armor * 4 + 1 || l1 == stats.arm * 4 + 2 || l1 == stats.leg * 4 + 3)
                l = inventoryCounts[l1] - 1;
            else
                l = inventoryCounts[l1];
            // Only armour 0–47 and weapons 50–68 are listed. Column 2 holds the inventory index
            // for armour and -1 for weapons, and column 1 the material or weapon index.
            if(l != 0 && (l1 >= 0 && l1 <= 47 || l1 >= 50 && l1 <= 68))
            {
                ai[k][0] = l;
                if(l1 >= 50)
                {
                    ai[k][1] = l1 - 50;
                    ai[k++][2] = -1;
                } else
                {
                    ai[k][1] = l1 / 4;
                    ai[k++][2] = l1;
                }
            }
        }

        // Potions come last, marked -3, -4 and -5 in column 2.
        if(stats.largePotions != 0)
        {
            ai[k][0] = stats.largePotions;
            ai[k++][2] = -3;
        }
        if(stats.mediumPotions != 0)
        {
            ai[k][0] = stats.mediumPotions;
            ai[k++][2] = -4;
        }
        if(stats.smallPotions != 0)
        {
            ai[k][0] = stats.smallPotions;
            ai[k++][2] = -5;
        }
        int i = 1;
        int j = listPage;
        int i1 = 1;
        int k3 = 0;
        int l2 = 0;
        int i2 = 8;
        String s = "";
        for(int j1 = 0; j1 < k; j1++)
        {
            if(ai[j1][2] == -1)
            {
                s = itemNames[ai[j1][1]];
                l2 = 1;
            } else
            if(ai[j1][2] >= 0)
            {
                s = materialNames[ai[j1][1]];
                int l3;
                if((l3 = ai[j1][2] % 4) == 0)
                    l2 = 2;
                else
                if(l3 == 1)
                    l2 = 3;
                else
                if(l3 == 2)
                    l2 = 4;
                else
                if(l3 == 3)
                    l2 = 5;
            } else
            if(ai[j1][2] == -3)
            {
                s = "(Large)";
                l2 = 6;
            } else
            if(ai[j1][2] == -4)
            {
                s = "(Medium)";
                l2 = 6;
            } else
            if(ai[j1][2] == -5)
            {
                s = "(Little)";
                l2 = 6;
            }
            if(i2 > 130)
            {
                i++;
                i2 = 8;
            }
            if(i == j)
            {
                if(i1 == cursor)
                {
                    if(ai[j1][2] == -1)
                    {
                        // Gear sells for tier × 500, a tenth of its buy price; potions sell for
                        // what they cost.
                        k3 = weaponTable[ai[j1][1]][5] * 500;
                        if(fire)
                        {
                            inventoryCounts[ai[j1][1] + 50]--;
                            stats.cash += k3;
                        }
                    } else
                    if(ai[j1][2] >= 0)
                    {
                        k3 = armorTable[ai[j1][2]][4] * 500;
                        if(fire)
                        {
                            inventoryCounts[ai[j1][2]]--;
                            stats.cash += k3;
                        }
                    } else
                    if(ai[j1][2] == -3)
                    {
                        k3 = 300;
                        if(fire)
                        {
                            stats.largePotions--;
                            stats.cash += 300;
                        }
                    } else
                    if(ai[j1][2] == -4)
                    {
                        k3 = 150;
                        if(fire)
                        {
                            stats.mediumPotions--;
                            stats.cash += 150;
                        }
                    } else
                    if(ai[j1][2] == -5)
                    {
                        k3 = 50;
                        if(fire)
                        {
                            stats.smallPotions--;
                            stats.cash += 50;
                        }
                    }
                }
                int k2 = ai[j1][0];
                drawIcon(g, 50, i2, l2);
                g.setClip(0, 0, 176, 208);
                g.drawString(s + ": ", 72, i2, Graphics.TOP | Graphics.LEFT);
                drawNumber(g, k2, 50 + font.stringWidth(s) + 35, i2 + 2, false, false);
                i1++;
            }
            i2 += 20;
        }

        // Selling the last copy shrinks the list, so cursor and page are pulled back into range.
        cursorMax = i1 - 1;
        if(cursor > cursorMax)
            cursor = cursor - 1 != 0 ? cursor - 1 : cursor;
        listPages = i;
        if(j > i)
        {
            j--;
            listPage = j;
        }
        drawNumber(g, j, 138, 196, true, true);
        drawFontGlyph(g, 147, 196, 39);
        drawNumber(g, i, 156, 196, false, true);
        g.setClip(0, 0, 176, 208);
        g.drawString("Price:", 8, 158, Graphics.TOP | Graphics.LEFT);
        g.drawString("Cash:", 8, 178, Graphics.TOP | Graphics.LEFT);
        g.drawString("Sell", 138, 158, Graphics.TOP | Graphics.LEFT);
        drawNumber(g, k3, 53, 160, false, false);
        drawNumber(g, stats.cash, 53, 180, false, false);
        int j3 = 8 + (cursor - 1) * 20;
        // No cursor is drawn when nothing is for sale.
        if(k > 0)
            drawCursor(g, 18, j3);
    }

    /**
     * textPages is refreshed every frame so key handling can clamp pageNum.
     */
    private void drawTextS(Graphics g)
    {
        clearScreen(g);
        drawFrame(g, 0, 0, 176, 208, 0);
        textPages = textBox.getPageCount();
        textBox.paintPage(g, pageNum, 7, 10);
    }

    private void drawTextA(Graphics g)
    {
        clearScreen(g);
        drawFrame(g, 0, 0, 176, 208, 0);
        textPages = textBox.getPageCount();
        textBox.paintWithMode(g, pageNum, 7, 10, 3);
    }

    private void drawTextH(Graphics g)
    {
        clearScreen(g);
        drawFrame(g, 0, 0, 176, 208, 0);
        textPages = textBox.getPageCount();
        textBox.paintWithMode(g, pageNum, 7, 10, 3);
    }

    /**
     * Title menu: the splash on black, the menu-name strip images[13] slid so the selected entry
     * shows in an 11-px window at y 172, and an arrow on each side bouncing 2 px.
     */
    private void drawMainMenu(Graphics g)
    {
        try
        {
            if(logoFrame == 1)
            {
                splash = Image.createImage("/kt_s.png");
                Image.createImage("/greatelsoft.png");
            }
            g.setClip(0, 0, 176, 208);
            g.setColor(0);
            g.fillRect(0, 0, 176, 208);
            g.drawImage(splash, 0, 0, Graphics.TOP | Graphics.LEFT);
            logoFrame++;
            int i = titleSel;
            // Without a save, menu numbers 2 and up show the strip entry one further down,
            // matching the shifted entries in paint.
            if(!saveExists && i >= 2)
                i++;
            int l = 40;
            int i1 = 123;
            int l1 = (176 - images[13].getWidth()) / 2;
            g.setClip(l1, 172, splash.getWidth(), 11);
            // Entry n is shown by drawing the strip (n − 1) × 11 px higher.
            g.drawImage(images[13], l1, 172 - (i - 1) * 11, Graphics.TOP | Graphics.LEFT);
            int j = 172 + (11 - images[5].getWidth()) / 2;
            animTick++;
            if(animTick > 4)
                animTick = 1;
            if(animTick > 2)
            {
                l += 2;
                i1 -= 2;
            } else
            {
                l -= 2;
                i1 += 2;
            }
            g.setClip(0, 0, 176, 208);
            g.setClip(l, j, 13, 8);
            // The left arrow shows the lower 8-px frame of images[5], as drawCursor does; the
            // right arrow shows the upper frame.
            g.drawImage(images[5], l, j - 8, Graphics.TOP | Graphics.LEFT);
            g.setClip(i1, j, 13, 8);
            g.drawImage(images[5], i1, j, Graphics.TOP | Graphics.LEFT);
        }
        catch(Exception exception)
        {
            System.out.println("paint main menu error.");
        }
    }

    /**
     * Shows the logo image for 10 frames (logoFrame 0–9), then starts the title menu and its
     * music. The final increment leaves logoFrame at 1, which makes drawMainMenu load its splash
     * on its first frame.
     */
    private void drawLogo(Graphics g)
    {
        try
        {
            if(logoFrame == 0)
                splash = Image.createImage("/gts_l.png");
        }
        catch(Exception exception)
        {
            System.out.println("paint logo error.");
        }
        if(logoFrame < 10)
        {
            int i = (176 - splash.getWidth()) / 2;
            g.drawImage(splash, i, splash.getHeight() + 35, Graphics.TOP | Graphics.LEFT);
        }
        if(logoFrame == 9)
        {
            splash = null;
            screenState = 29;
            logoFrame = 0;
            setMusic(musicOn);
            // Keys pressed during the logo do not act on the title menu.
            lockInput(2L);
        }
        logoFrame++;
    }

    /**
     * Equipment list for slot equipMenuSel: the worn item, the attack range or defence it gives,
     * the highlighted item's strength and agility needs, and a comparison glyph. Select equips the
     * highlighted item only when level, strength and agility meet its needs.
     */
    private void drawEquipList(Graphics g)
    {
        clearScreen(g);
        drawFrame(g, 0, 0, 176, 208, 70);
        Stats stats = player.getStats();
        String s = "Defence:";
        g.drawString(statLabels[equipMenuSel - 1], 10, 5, Graphics.TOP | Graphics.LEFT);
        switch(equipMenuSel)
        {
        case 1:
            g.drawString(itemNames[stats.weapon], 68, 5, Graphics.TOP | Graphics.LEFT);
            s = "Offence:";
            break;

        case 2:
            g.drawString(materialNames[stats.helmet], 68, 5, Graphics.TOP | Graphics.LEFT);
            break;

        case 3:
            g.drawString(materialNames[stats.armor], 68, 5, Graphics.TOP | Graphics.LEFT);
            break;

        case 4:
            g.drawString(materialNames[stats.arm], 68, 5, Graphics.TOP | Graphics.LEFT);
            break;

        case 5:
            g.drawString(materialNames[stats.leg], 68, 5, Graphics.TOP | Graphics.LEFT);
            break;

        default:
            break;
        }
        g.drawString(s, 10, 25, Graphics.TOP | Graphics.LEFT);
        g.drawString("Str:", 10, 45, Graphics.TOP | Graphics.LEFT);
        g.drawString("Agi:", 96, 45, Graphics.TOP | Graphics.LEFT);
        // Rows hold the count, then the weapon or material index, then for armour the inventory
        // index.
        int ai[][] = new int[inventoryCounts.length][3];
        int k2 = 0;
        int k = equipMenuSel;
        for(int k1 = 0; k1 < inventoryCounts.length; k1++)
        {
            if(inventoryCounts[k1] == 0 || !isEquipSlot(k1, k))
                continue;
            ai[k2][0] = inventoryCounts[k1];
            if(k == 1)
            {
                ai[k2++][1] = k1 - 50;
                continue;
            }
            ai[k2][1] = k1 / 4;
            ai[k2++][2] = k1;
        }

        int k3 = 1;
        int j = listPage;
        int l1 = 1;
        int i2 = 0;
        int j2 = 0;
        int i3 = 0;
        int j3 = 0;
        int k4 = 0;
        int l4 = 0;
        String s1 = "";
        int j4 = 55;
        for(int j1 = 0; j1 < k2; j1++)
        {
            if(k == 1)
                s1 = itemNames[ai[j1][1]];
            else
                s1 = materialNames[ai[j1][1]];
            s1.length();
            // Rows start at y 75, 20 px apart; one that would pass 193 starts a new page, so each
            // page holds 6 rows (75 … 175).
            if((j4 += 20) > 193)
            {
                l1++;
                j4 = 75;
            }
            if(l1 == j)
            {
                if(k3 == cursor)
                    if(k == 1)
                    {
                        // For weapons, i2 is the worn weapon's column 2 minus the highlighted
                        // one's; column 2 adds to attackMax, and column 1 × agility / 350 adds to
                        // attackMin.
                        i2 = weaponTable[stats.weapon][2] - weaponTable[ai[j1][1]][2];
                        j2 = weaponTable[ai[j1][1]][2];
                        i3 = weaponTable[ai[j1][1]][1];
                        k4 = weaponTable[ai[j1][1]][3];
                        l4 = weaponTable[ai[j1][1]][4];
                        if(fire && stats.level >= weaponTable[ai[j1][1]][5] && stats.strength >= weaponTable[ai[j1][1]][3] && stats.agility >= weaponTable[ai[j1][1]][4])
                        {
                            stats.weapon = ai[j1][1];
                            stats.attackMax = stats.attackBase + j2;
                            stats.attackMin = stats.attackBase + i3 * stats.agility / 350;
                        }
                    } else
                    {
                        // Armour needs are columns 2 (strength), 3 (agility) and 4 (level);
                        // equipping recomputes defence with calcDefence.
                        k4 = armorTable[ai[j1][2]][2];
                        l4 = armorTable[ai[j1][2]][3];
                        if(fire && stats.level >= armorTable[ai[j1][2]][4] && stats.strength >= armorTable[ai[j1][2]][2] && stats.agility >= armorTable[ai[j1][2]][3])
                        {
                            if(k == 2)
                                stats.helmet = ai[j1][1];
                            else
                            if(k == 3)
                                stats.armor = ai[j1][1];
                            else
                            if(k == 4)
                                stats.arm = ai[j1][1];
                            else
                            if(k == 5)
                                stats.leg = ai[j1][1];
                            stats.defence = calcDefence(stats.helmet, stats.armor, stats.arm, stats.leg, stats.strength);
                        }
                        int k5 = stats.helmet;
                        int l5 = stats.armor;
                        int i6 = stats.arm;
                        int j6 = stats.leg;
                        int k6 = ai[j1][1];
                        if(k == 2)
                            k5 = k6;
                        else
                        if(k == 3)
                            l5 = k6;
                        else
                        if(k == 4)
                            i6 = k6;
                        else
                        if(k == 5)
                            j6 = k6;
                        // j3 is the defence with the highlighted piece worn in this slot, and i2
                        // is the current defence minus it.
                        j3 = calcDefence(k5, l5, i6, j6, stats.strength);
                        i2 = stats.defence - j3;
                    }
                int l2 = ai[j1][0];
                g.drawString(s1 + ": ", 23, j4, Graphics.TOP | Graphics.LEFT);
                drawNumber(g, l2, 23 + font.stringWidth(s1) + 15, j4 + 2, false, false);
                k3++;
            }
        }

        drawNumber(g, k4, 40, 47, false, false);
        drawNumber(g, l4, 126, 47, false, false);
        cursorMax = k3 - 1;
        listPages = l1;
        if(equipMenuSel == 1)
        {
            drawNumber(g, stats.attackBase + i3 * stats.agility / 350, 103, 25, true, false);
            g.drawString("-", 112, 25, Graphics.TOP | Graphics.LEFT);
            drawNumber(g, stats.attackBase + j2, 120, 25, false, false);
        } else
        {
            drawNumber(g, j3, 103, 25, false, false);
        }
        drawNumber(g, j, 141, 196, true, true);
        drawFontGlyph(g, 150, 196, 39);
        drawNumber(g, l1, 159, 196, false, true);
        drawCursor(g, 6, 78 + (cursor - 1) * 20);
        // Glyph 40 shows when the highlighted item would give more (i2 < 0), 41 when it would give
        // less, and 38 when equal.
        if(i2 < 0)
            drawFontGlyph(g, 155, 28, 40);
        else
        if(i2 > 0)
            drawFontGlyph(g, 155, 28, 41);
        else
            drawFontGlyph(g, 155, 28, 38);
    }

    // defence from the four armour pieces plus strength; a full set of one material gives +30%
    private int calcDefence(int i, int j, int k, int l, int i1)
    {
        int j1 = 0;
        int k1 = 0;
        if(i == j && j == k && k == l)
            j1 = 1;
        // Each piece reads column 1 of its armour row, material × 4 + piece. Values 10, 20, 15 and
        // 5 make 50, a full set raises that to 65, and strength 20 adds 12, for 77.
        k1 = armorTable[i * 4][1] + armorTable[j * 4 + 1][1] + armorTable[k * 4 + 2][1] + armorTable[l * 4 + 3][1];
        if(j1 != 0)
            k1 = k1 * 130 / 100;
        return i1 * 6 / 10 + k1;
    }

    /**
     * Whether inventory index i fits slot j: slot 1 takes weapons 50–68, and slots 2–5 take armour
     * whose (i + 1) % 4 is 1, 2, 3 or 0, that is helmet, armor, arm and leg.
     */
    private static boolean isEquipSlot(int i, int j)
    {
        boolean flag = false;
        if(i >= 50 && i <= 68 && j == 1)
            flag = true;
        else
        if(i >= 0 && i <= 47)
        {
            if(j == 2)
            {
                if((i + 1) % 4 == 1)
                    flag = true;
            } else
            if(j == 3)
            {
                if((i + 1) % 4 == 2)
                    flag = true;
            } else
            if(j == 4)
            {
                if((i + 1) % 4 == 3)
                    flag = true;
            } else
            if(j == 5 && (i + 1) % 4 == 0)
                flag = true;
        }
        return flag;
    }

    /**
     * Worn gear and the chosen potion type with its count, one row per equipMenuSel entry, rows 25
     * px apart.
     */
    private void drawEquipment(Graphics g)
    {
        clearScreen(g);
        drawFrame(g, 0, 0, 176, 208, 0);
        Stats stats = player.getStats();
        drawIcon(g, 50, 28, 1);
        g.setClip(0, 0, 176, 208);
        g.drawString(itemNames[stats.weapon], 85, 28, Graphics.TOP | Graphics.LEFT);
        drawIcon(g, 50, 53, 2);
        g.setClip(0, 0, 176, 208);
        g.drawString(materialNames[stats.helmet], 85, 53, Graphics.TOP | Graphics.LEFT);
        drawIcon(g, 50, 78, 3);
        g.setClip(0, 0, 176, 208);
        g.drawString(materialNames[stats.armor], 85, 78, Graphics.TOP | Graphics.LEFT);
        drawIcon(g, 50, 103, 4);
        g.setClip(0, 0, 176, 208);
        g.drawString(materialNames[stats.arm], 85, 103, Graphics.TOP | Graphics.LEFT);
        drawIcon(g, 50, 128, 5);
        g.setClip(0, 0, 176, 208);
        g.drawString(materialNames[stats.leg], 85, 128, Graphics.TOP | Graphics.LEFT);
        int j = 0;
        String s = "";
        if(stats.potionType == 1)
        {
            j = stats.largePotions;
            s = "Large";
        } else
        if(stats.potionType == 2)
        {
            j = stats.mediumPotions;
            s = "Medium";
        } else
        if(stats.potionType == 3)
        {
            j = stats.smallPotions;
            s = "Little";
        }
        drawIcon(g, 50, 153, 6);
        g.setClip(0, 0, 176, 208);
        g.drawString("(" + s + "):", 70, 153, Graphics.TOP | Graphics.LEFT);
        drawNumber(g, j, 135, 154, false, false);
        drawCursor(g, 26, 29 + (equipMenuSel - 1) * 25);
    }

    private void drawSystemMenu(Graphics g)
    {
        clearScreen(g);
        drawFrame(g, 0, 0, 176, 208, 0);
        String s1;
        if(showMap)
            s1 = "Map(on)";
        else
            s1 = "Map(off)";
        String s2;
        if(musicOn)
            s2 = "Music(on)";
        else
            s2 = "Music(off)";
        String as[] = {
            "Save", s1, "Town Portal", s2, "Main menu"
        };
        int i = 30;
        for(int j = 0; j < as.length; j++)
        {
            g.drawString(as[j], 58, i, Graphics.TOP | Graphics.LEFT);
            i += 25;
        }

        drawCursor(g, 28, 32 + (systemMenuSel - 1) * 25);
        g.setClip(0, 0, 176, 208);
        // The save message stays for 11 frames, counted by saveTimer.
        if(saveMsg)
            if(saveTimer > 10)
            {
                saveTimer = 0;
                saveMsg = false;
            } else
            {
                saveTimer++;
                g.drawString("Save successful!", 10, 178, Graphics.TOP | Graphics.LEFT);
            }
    }

    /**
     * Draws the lower 8-px frame of images[5] with its top-left corner at (i, j).
     */
    private static void drawCursor(Graphics g, int i, int j)
    {
        g.setClip(i, j, 13, 8);
        g.drawImage(images[5], i, j - 8, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Character sheet: level, hp, exp, the three stats, attack, defence and cash.
     */
    private void drawCharacter(Graphics g)
    {
        clearScreen(g);
        Stats stats = player.getStats();
        drawFrame(g, 0, 0, 176, 208, 57);
        g.setClip(25, 16, 16, 24);
        g.drawImage(images[0], 25, 16, Graphics.TOP | Graphics.LEFT);
        g.setClip(85, 16, 36, 13);
        g.drawImage(images[14], 85, 16, Graphics.TOP | Graphics.LEFT);
        drawFontGlyph(g, 85, 32, 36);
        drawNumber(g, stats.level, 115, 32, false, true);
        drawFontGlyph(g, 30, 70, 35);
        drawFontGlyph(g, 110, 70, 39);
        drawNumber(g, stats.hp, 100, 70, true, true);
        drawNumber(g, stats.maxHp, 120, 70, false, true);
        drawFontGlyph(g, 30, 85, 33);
        drawFontGlyph(g, 110, 85, 39);
        drawNumber(g, stats.exp, 100, 85, true, true);
        drawNumber(g, stats.nextExp, 120, 85, false, true);
        drawFontGlyph(g, 30, 100, 52);
        drawNumber(g, stats.strength, 100, 100, true, true);
        drawFontGlyph(g, 30, 115, 54);
        drawNumber(g, stats.agility, 100, 115, true, true);
        drawFontGlyph(g, 30, 130, 56);
        drawNumber(g, stats.vitality, 100, 130, true, true);
        drawFontGlyph(g, 30, 145, 53);
        drawNumber(g, stats.attackBase, 100, 145, true, true);
        drawFontGlyph(g, 30, 160, 55);
        drawNumber(g, stats.defence, 100, 160, true, true);
        drawFontGlyph(g, 22, 181, 34);
        drawNumber(g, stats.cash, 100, 181, true, true);
        drawFontGlyph(g, 155, 190, 27);
    }

    /**
     * Cuts icon k from images[12]: 1 weapon, 2–5 helmet, armor, arm and leg, 6 potion, as
     * drawEquipment uses them. (j1, k1) is the icon's spot in the sheet and (l, i1) its size; any
     * other k gives a 0 × 0 clip and draws nothing.
     */
    private static void drawIcon(Graphics g, int i, int j, int k)
    {
        int l = 0;
        int i1 = 0;
        int j1 = 0;
        int k1 = 0;
        switch(k)
        {
        case 1:
            l = 17;
            i1 = 17;
            j1 = 0;
            k1 = 0;
            break;

        case 2:
            l = 18;
            i1 = 18;
            j1 = 16;
            k1 = 32;
            break;

        case 3:
            l = 16;
            i1 = 14;
            j1 = 0;
            k1 = 17;
            break;

        case 4:
            l = 18;
            i1 = 15;
            j1 = 16;
            k1 = 17;
            break;

        case 5:
            l = 17;
            i1 = 17;
            j1 = 17;
            k1 = 0;
            break;

        case 6:
            l = 16;
            i1 = 18;
            j1 = 0;
            k1 = 32;
            break;
        }
        g.setClip(i, j, l, i1);
        g.drawImage(images[12], i - j1, j - k1, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Cuts glyph k from images[3]: (i3, k3) is its spot in the sheet and (j1, k2) its size. Codes
     * without a case give a 0 × 0 clip, so nothing shows.
     */
    private static void drawFontGlyph(Graphics g, int i, int j, int k)
    {
        int j1 = 0;
        int k2 = 0;
        int i3 = 0;
        int k3 = 0;
        switch(k)
        {
        case 33:
            j1 = 21;
            k2 = 7;
            i3 = 0;
            k3 = 7;
            break;

        case 34:
            j1 = 7;
            k2 = 7;
            i3 = 21;
            k3 = 7;
            break;

        case 35:
            j1 = 14;
            k2 = 7;
            i3 = 28;
            k3 = 7;
            break;

        case 36:
            j1 = 13;
            k2 = 7;
            i3 = 42;
            k3 = 7;
            break;

        case 37:
            j1 = 7;
            k2 = 7;
            i3 = 55;
            k3 = 7;
            break;

        case 38:
            j1 = 7;
            k2 = 7;
            i3 = 62;
            k3 = 7;
            break;

        case 39:
            j1 = 7;
            k2 = 7;
            i3 = 69;
            k3 = 7;
            break;

        case 40:
            j1 = 7;
            k2 = 7;
            i3 = 76;
            k3 = 7;
            break;

        case 41:
            j1 = 7;
            k2 = 7;
            i3 = 83;
            k3 = 7;
            break;

        case 52:
            j1 = 20;
            k2 = 7;
            i3 = 192;
            k3 = 0;
            break;

        case 53:
            j1 = 20;
            k2 = 7;
            i3 = 192;
            k3 = 7;
            break;

        case 54:
            j1 = 20;
            k2 = 7;
            i3 = 212;
            k3 = 0;
            break;

        case 55:
            j1 = 21;
            k2 = 7;
            i3 = 212;
            k3 = 7;
            break;

        case 56:
            j1 = 20;
            k2 = 7;
            i3 = 232;
            k3 = 0;
            break;

        case 57:
            j1 = 7;
            k2 = 7;
            i3 = 35;
            k3 = 7;
            break;

        case 27:
            j1 = 10;
            k2 = 9;
            i3 = 182;
            k3 = 0;
            break;
        }
        g.setClip(i, j, j1, k2);
        g.drawImage(images[3], i - i3, j - k3, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Shows the 7 × 7 cell i of images[3]'s top row, counted from 1; i = 3 shows the cell starting
     * at x 14.
     */
    private static void drawSmallDigit(Graphics g, int i, int j, int k)
    {
        g.setClip(j, k, 7, 7);
        g.drawImage(images[3], j - (i - 1) * 7, k, Graphics.TOP | Graphics.LEFT);
    }

    // flag: right-aligned at j; flag1: draw with the digit image instead of the font
    private static void drawNumber(Graphics g, int i, int j, int k, boolean flag, boolean flag1)
    {
        String s = String.valueOf(i);
        g.setClip(0, 0, 176, 208);
        if(flag)
        {
            int i1 = s.length();
            for(int j1 = 0; j1 < i1; j1++)
            {
                // Right-aligned: digits are taken from the last one, each 8 px further left, so 42
                // at x 100 puts 2 at 100 and 4 at 92.
                int k1 = s.charAt((i1 - j1) - 1) - 48;
                int l1 = j - j1 * 8;
                if(flag1)
                {
                    g.setClip(l1, k, 7, 7);
                    // Digit d is the 7 × 7 cell at x 91 + d × 7 in the second row (y 7) of
                    // images[3].
                    g.drawImage(images[3], (l1 - k1 * 7) - 91, k - 7, Graphics.TOP | Graphics.LEFT);
                } else
                {
                    g.drawString(s.substring((i1 - j1) - 1, i1 - j1), l1, k, Graphics.TOP | Graphics.LEFT);
                }
            }

        } else
        {
            // Left-aligned: digits run right 8 px apart, so 42 at x 100 puts 4 at 100 and 2 at
            // 108.
            for(int l = 0; l < s.length(); l++)
            {
                int j2 = s.charAt(l) - 48;
                int i2 = j + l * 8;
                if(flag1)
                {
                    g.setClip(i2, k, 7, 7);
                    g.drawImage(images[3], (i2 - j2 * 7) - 91, k - 7, Graphics.TOP | Graphics.LEFT);
                } else
                {
                    g.drawString(s.substring(l, l + 1), i2, k, Graphics.TOP | Graphics.LEFT);
                }
            }

        }
    }

    /**
     * Draws mapWalk as 2 × 2 px cells from (142, 4), walkable tiles in one colour and the rest in
     * another, then a blinking dot on the player's tile and a frame around it. setColor ignores
     * the top byte of these negative values.
     */
    private void drawMinimap(Graphics g)
    {
        int i = MapView.getMapWidth();
        int j = MapView.getMapHeight();
        g.setClip(0, 0, 176, 208);
        int k = 142;
        int l = 4;
        int ai[][] = mapWalk;
        for(int i1 = 0; i1 < j; i1++)
        {
            for(int k1 = 0; k1 < i; k1++)
            {
                if(ai[i1][k1] == 1)
                    g.setColor(-1513108011);
                else
                    g.setColor(-1520805286);
                g.fillRect(k, l, 2, 2);
                k += 2;
            }

            l += 2;
            k = 142;
        }

        // The dot shows on every other frame.
        if(blink)
        {
            g.setColor(-788594688);
            g.fillRect(toTileCol(player.getX()) * 2 + 142, toTileRow(player.getY()) * 2 + 4, 2, 2);
            blink = false;
        } else
        {
            blink = true;
        }
        // The frame starts 4 px left of and above the cells and is 8 px larger than them.
        drawFrame(g, 138, 0, 2 * i + 8, 2 * j + 8, 0);
    }

    // border made of frame tiles; a non-zero i1 adds a horizontal divider at that height
    private void drawFrame(Graphics g, int i, int j, int k, int l, int i1)
    {
        int j1 = tileInfo.getTileWidth(3);
        int k1 = tileInfo.getTileHeight(2);
        int l1 = tileInfo.getTileWidth(1);
        int i2 = tileInfo.getTileHeight(1);
        // j2 tiles cover the width with one to spare, and k2 tiles cover the height between the
        // corners. k3 counts all tiles, including a divider row when i1 is non-zero.
        int j2 = k / j1 + 1;
        int k2 = (l - i2 * 2) / k1 + 1;
        int l4 = 0;
        int k3;
        if(i1 != 0)
            k3 = j2 * 3 + k2 * 2 + 4;
        else
            k3 = j2 * 2 + k2 * 2 + 4;
        int ai[][] = new int[k3][3];
        int j5 = i;
        int k5 = j;
        for(int k4 = 0; k4 < j2; k4++)
        {
            // The last tile of the top row is moved so it ends exactly at x + k.
            if(l4 == j2 - 1)
                j5 = (i + k) - j1;
            ai[l4][0] = j5;
            ai[l4][1] = k5;
            ai[l4][2] = 3;
            l4++;
            j5 += j1;
        }

        int i5 = i;
        // The bottom row sits at y + l − 3.
        int l5 = (j + l) - 3;
        for(int i6 = 0; i6 < j2; i6++)
        {
            if(l4 == j2 * 2 - 1)
                i5 = (i + k) - j1;
            ai[l4][0] = i5;
            ai[l4][1] = l5;
            ai[l4][2] = 3;
            l4++;
            i5 += j1;
        }

        if(i1 != 0)
        {
            int j6 = i;
            int j7 = j + i1;
            for(int l8 = 0; l8 < j2; l8++)
            {
                if(l4 == j2 * 3 - 1)
                    j6 = (i + k) - j1;
                ai[l4][0] = j6;
                ai[l4][1] = j7;
                ai[l4][2] = 3;
                l4++;
                j6 += j1;
            }

        }
        int k6 = i;
        int k7 = j + i2;
        for(int i9 = 0; i9 < k2; i9++)
        {
            if(l4 == k2 - 1)
                k7 = ((j + l) - i2) - k1;
            ai[l4][0] = k6;
            ai[l4][1] = k7;
            ai[l4][2] = 2;
            l4++;
            k7 += k1;
        }

        // The right column sits at x + k − 8.
        int l6 = (i + k - 3) - 5;
        int l7 = j + i2;
        for(int j9 = 0; j9 < k2; j9++)
        {
            if(l4 == k2 - 1)
                l7 = ((j + l) - i2) - k1;
            ai[l4][0] = l6;
            ai[l4][1] = l7;
            ai[l4][2] = 6;
            l4++;
            l7 += k1;
        }

        // Corner tiles: 1 top-left, 5 top-right, 0 bottom-left, 7 bottom-right; the runs use tile
        // 3 across, 2 on the left and 6 on the right.
        ai[l4][0] = i;
        ai[l4][1] = j;
        ai[l4][2] = 1;
        l4++;
        ai[l4][0] = (i + k) - l1;
        ai[l4][1] = j;
        ai[l4][2] = 5;
        l4++;
        ai[l4][0] = i;
        ai[l4][1] = (j + l) - i2;
        ai[l4][2] = 0;
        l4++;
        ai[l4][0] = (i + k) - l1;
        ai[l4][1] = (j + l) - i2;
        ai[l4][2] = 7;
        // Each tile is drawn from images[2] through a clip of its own size.
        for(int k9 = 0; k9 < k3; k9++)
        {
            int l9 = ai[k9][0];
            int i10 = ai[k9][1];
            int j10 = ai[k9][2];
            g.setClip(l9, i10, tileInfo.getTileWidth(j10), tileInfo.getTileHeight(j10));
            g.drawImage(images[2], l9 - tileInfo.getOffsetX(j10), i10 - tileInfo.getOffsetY(j10), Graphics.TOP | Graphics.LEFT);
        }

        g.setClip(0, 0, 176, 208);
    }

    /**
     * Starts a fresh game: a new level-1 player, the start map, an empty monster-draw list and the
     * starting inventory. The player is created before loadMap, which positions it.
     */
    private void newGame()
    {
        fightStage = 1;
        mapLocked = false;
        splash = null;
        player = null;
        player = new Actor(playerX, playerY, 12, 24, 0, mapLoader.loadAnimation("zhujiao"), new Stats(1, 0, 8, 0, 12, 27, 18, 90, 90, 0, 11, 25, 16, 17, 8, 8, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5, 3), 1, -1);
        loadMap(startMap, startX, startY);
        playerDir = 1;
        visibleMonsters = null;
        visibleMonsters = new int[20];
        for(int i = 0; i < visibleMonsters.length; i++)
            visibleMonsters[i] = -1;

        inventoryCounts = null;
        // 69 slots; the four pieces of material 0 (indices 0–3) and weapon 0 (index 50) are owned
        // at the start.
        inventoryCounts = new byte[69];
        inventoryCounts[0] = 1;
        inventoryCounts[1] = 1;
        inventoryCounts[2] = 1;
        inventoryCounts[3] = 1;
        inventoryCounts[50] = 1;
        screenState = 0;
        // movePlayer may run in this same frame and commit scrollX and scrollY, so they take the
        // new map's offset.
        scrollX = map.getOffsetX();
        scrollY = map.getOffsetY();
    }

    /**
     * Opens the record store KT, creating it if needed; any record means a save exists. Errors
     * count as no save.
     */
    private static boolean hasSave()
    {
        int i = 0;
        try
        {
            RecordStore recordstore = RecordStore.openRecordStore("KT", true);
            i = recordstore.getNumRecords();
            recordstore.closeRecordStore();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        if(i > 0)
            return true;
        else
            return false;
    }

    // record 1: player stats, record 2: inventory counts, record 3: game finished flag
    private boolean saveGame()
    {
        try
        {
            RecordStore recordstore = RecordStore.openRecordStore("KT", true);
            int i = recordstore.getNumRecords();
            // A new store gets three dummy records so that ids 1, 2 and 3 exist for setRecord;
            // RecordStore numbers the first record 1.
            if(i <= 0)
            {
                byte abyte0[] = new byte[2];
                abyte0[0] = 1;
                abyte0[1] = 2;
                for(int i1 = 0; i1 < 3; i1++)
                    recordstore.addRecord(abyte0, 0, abyte0.length);

            }
            int ai[];
            byte abyte1[] = new byte[(ai = player.getStats().toArray()).length * 4];
            int j = 0;
            for(int k = 0; k < ai.length; k++)
            {
                int l;
                // Each stat is packed as four bytes, lowest first: 300 becomes 44, 1, 0, 0.
                abyte1[j++] = (byte)(l = ai[k]);
                abyte1[j++] = (byte)(l >> 8);
                abyte1[j++] = (byte)(l >> 16);
                abyte1[j++] = (byte)(l >> 24);
            }

            recordstore.setRecord(1, abyte1, 0, abyte1.length);
            recordstore.setRecord(2, inventoryCounts, 0, inventoryCounts.length);
            byte abyte2[] = new byte[1];
            if(finished)
                abyte2[0] = 1;
            else
                abyte2[0] = 0;
            recordstore.setRecord(3, abyte2, 0, abyte2.length);
            recordstore.closeRecordStore();
            // Setting this gives the title menu its Load entry.
            saveExists = true;
            return true;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * A save marked finished goes to the mode choice, which then builds a new game with the saved
     * player. Otherwise newGame runs and loadPlayer replaces its player and inventory. Errors are
     * ignored and leave the title menu up.
     */
    private void loadGame()
    {
        try
        {
            RecordStore recordstore = RecordStore.openRecordStore("KT", true);
            if(recordstore.getRecord(3)[0] == 1)
            {
                finished = true;
                screenState = 21;
            } else
            {
                finished = false;
                screenState = 0;
                newGame();
                loadPlayer();
            }
            recordstore.closeRecordStore();
        }
        catch(Exception exception) { }
    }

    /**
     * Rebuilds the player from record 1 and takes the inventory from record 2; the map must
     * already be loaded by newGame.
     */
    private void loadPlayer()
    {
        try
        {
            RecordStore recordstore = RecordStore.openRecordStore("KT", true);
            byte abyte0[];
            int ai[] = new int[(abyte0 = recordstore.getRecord(1)).length / 4];
            int j = 0;
            for(int k = 0; k < ai.length; k++)
                ai[k] = abyte0[j++] & 0xff | (abyte0[j++] & 0xff) << 8 | (abyte0[j++] & 0xff) << 16 | (abyte0[j++] & 0xff) << 24;

            player = null;
            // playerX and playerY still hold the start position left by newGame's centerCamera, so
            // the restored player stands at the start point.
            player = new Actor(playerX, playerY, 12, 24, 0, mapLoader.loadAnimation("zhujiao"), new Stats(ai), 1, -1);
            byte abyte1[] = recordstore.getRecord(2);
            inventoryCounts = null;
            // The stored record array becomes the inventory directly, so its length is whatever
            // was saved.
            inventoryCounts = abyte1;
            recordstore.closeRecordStore();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }
}
