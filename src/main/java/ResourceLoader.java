/*
 * Reads the game's packed binary resources into arrays and view objects. The constructor reads the
 * record counts from num.dat's 6-byte header, and every later num.dat loader depends on those
 * counts to size its array and to skip to its section (monster type 1, monster type 2, defensive
 * gear, offensive gear, in that order). Maps, doors, sprite rectangles and animations each come
 * from their own files. Every method opens a fresh stream into the shared reader field, reads in
 * file order, then closes it and sets the field back to null. Read errors are printed, and the
 * method still returns whatever it had filled so far.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

//资源读取类
public final class ResourceLoader {
    
    //地图、奖励、防具、攻击的数据
    private static byte stageCount = 0, tileTypeCount = 0;
    /**
     * Per-instance counts from the num.dat header. They stay 0 until the constructor reads them,
     * so the loaders would return empty arrays.
     */
    private byte monsterType1Count, monsterType2Count, defEquipCount,  offEquipCount;
    /**
     * One reader shared by every method. Each method replaces it with a new stream and nulls it
     * when done, so two loads must never overlap.
     */
    private DataReader reader; 
    
    /**
     * Reads six count bytes in header order: stages, tile types, monster type 1, monster type 2,
     * defensive gear, offensive gear.
     */
    public ResourceLoader() {
        try {
            reader = new DataReader(new DataInputStream(getClass().getResourceAsStream("/num.dat"))); //读取数据
            stageCount = reader.readByte();
            tileTypeCount = reader.readByte();
            monsterType1Count = reader.readByte();
            monsterType2Count = reader.readByte();
            defEquipCount = reader.readByte();
            offEquipCount = reader.readByte();
            
            reader.close();
            reader = null;
        } catch (Exception e) {
            System.out.println("load count error.");
        }
    }
    
    /**
     * Each monster type 1 record is 10 big-endian ints (40 bytes), starting right after the 6-byte
     * header.
     */
    public final int[][] loadMonsters1() {
        int [][] monsters1 = new int[monsterType1Count][10];
        reader = new DataReader(new DataInputStream(getClass().getResourceAsStream("/num.dat"))); 
        try {
            reader.skipBytes(6L);
            for (int i = 0; i < monsterType1Count; i++) {
                for (int j = 0, length = monsters1[i].length; j < length; j++) {
                    monsters1[i][j] = reader.readInt();
                }
            }

            reader.close();
            reader = null;
        } catch (Exception e) {
            System.out.println("load monster1 data error.");
        }
            

        return monsters1;
    }
    
    /**
     * Monster type 2 records also hold 10 ints each.
     */
    public final int[][] loadMonsters2() {
        int [][] monsters2 = new int[monsterType2Count][10];
        reader = new DataReader(new DataInputStream(getClass().getResourceAsStream("/num.dat"))); 
        try {
            // Skips the header and the type 1 section. With 3 type 1 monsters that is 6 + 3*10*4 =
            // 126 bytes.
            reader.skipBytes(6 + monsterType1Count * 10 * 4);
            for (int i = 0; i < monsterType2Count; i++) {
                for (int j = 0, length = monsters2[i].length; j < length; j++) {
                    monsters2[i][j] = reader.readInt();
                }
            }

            reader.close();
            reader = null;
        } catch (Exception e) {
            System.out.println("load monster2 data error.");
        }
        return monsters2;
    }
    
    public final int[][] loadDefEquips() {
        int [][] defEquips = new int[defEquipCount][7];
        reader = new DataReader(new DataInputStream(getClass().getResourceAsStream("/num.dat"))); 
        try {
            // Skips the header and both monster sections, 10 ints per record in each.
            reader.skipBytes(6 + (monsterType1Count * 10 + monsterType2Count * 10) * 4);
        for (int i = 0; i < defEquipCount; i++) {
            for (int j = 0, length = defEquips[i].length; j < length; j++) {
                defEquips[i][j] = reader.readInt();
            }
        }

            reader.close();
            reader = null;
        } catch(Exception e) {
            System.out.println("load DefEquip data error.");
        }
        return defEquips;
    }
    
    /**
     * Each offensive gear record holds 6 ints, the last section in num.dat.
     */
    public final int[][] loadOffEquips() {
        int [][] offEquips = new int[offEquipCount][6];
        reader = new DataReader(new DataInputStream(getClass().getResourceAsStream("/num.dat"))); 
        try {
            // Adds the defensive section to the skip. For example, 3 and 2 monsters and 4
            // defensive items give 6 + (30 + 20 + 28) * 4 = 318 bytes.
            reader.skipBytes(6 + (monsterType1Count * 10 + monsterType2Count * 10 + defEquipCount * 7) * 4);
            for (int i = 0; i < offEquipCount; i++) {
                for (int j = 0, length = offEquips[i].length; j < length; j++) {
                    offEquips[i][j] = reader.readInt();
                }
            }

            reader.close();
            reader = null;
        } catch(Exception e) {
            System.out.println("load OffEquip data error.");
        }
        return offEquips;
    }
    
    public final byte[][] loadTileTypes() {
        byte[][] tileTypes = new byte[tileTypeCount][3];
        // tc.dat has no count header. It holds 3 bytes per tile type, and the number of records
        // comes from num.dat.
        reader = new DataReader(new DataInputStream(getClass().getResourceAsStream("/tc.dat"))); 
        try {
            for (int i = 0; i < tileTypeCount; i++) {
                tileTypes[i][0] = reader.readByte();
                tileTypes[i][1] = reader.readByte();
                tileTypes[i][2] = reader.readByte();
            }
            reader.close();
            reader = null;
        } catch (Exception e) {
            System.out.println("load tile type error.");
        }
        return tileTypes;
    }
    
    //读取指定关卡的地图数据
    private MapData loadMap(int idx) {
        byte row = 0, col = 0;
        reader = new DataReader(new DataInputStream(getClass().getResourceAsStream("/map.dat"))); 
        try {
            // map.dat stores stages back to back as a row byte, a column byte and then row*col*2
            // cell bytes. Stage idx is 1-based, so idx 3 skips two stage blocks.
            if (idx > 1) {
               for (int i = 0; i < (idx - 1); i++) {
                   row = reader.readByte();
                   col = reader.readByte();
                   reader.skipBytes((row * col * 2));
               }
            }
            row = reader.readByte();
            col = reader.readByte();
            
       } catch (IOException e) { }
        // A zero dimension means the stage could not be read, either a failed read or a zero size
        // in the file. No map is built in that case.
        if (row == 0 || col == 0) {
            throw new IndexOutOfBoundsException();
        }
        int j = 0; // row
        // The array is indexed by column first, so each column's rows are read in turn, two bytes
        // per cell.
        byte[][][] mapArr = new byte[col][row][2];
        
        try {
           for (int i = 0; i < mapArr.length; i++) {
                // This reuses row as the inner loop limit. It gets mapArr[i].length, which equals
                // the row count just read, so the value passed to MapData is the same.
                for (j = 0, row = (byte)mapArr[i].length; j < row; j++) {
                    mapArr[i][j][0] = reader.readByte();
                    mapArr[i][j][1] = reader.readByte();
                }
            }
           reader.close();
           reader = null;
        } catch (Exception e) {
            System.out.println("createMapArr error.");
        }
        
        return new MapData(row, col, mapArr);
       
    }
    
    /** 类型不能超出地图范围 **/
    private MapData getMap(int type) {
        if (type > stageCount && type <= 0) {
            throw new IllegalArgumentException();
        }
        return loadMap(type);
        
    }
    //加载出生门碰撞区域
    public final CollisionList loadDoors(int idx) {
        // door.dat holds one block per stage: a door count byte, then 7 bytes per door.
        byte doorCount = 0;
        reader = new DataReader(new DataInputStream(getClass().getResourceAsStream("/door.dat")));
        try {
            if (idx > 1) {
                for (int i = 0; i < (idx - 1); i++) {
                        doorCount = reader.readByte();
                        reader.skipBytes(7 * doorCount);
                }
            }
            doorCount = reader.readByte();
        }catch(IOException ioe) { }
        
        CollisionList doorList = new CollisionList(doorCount);
        try {
            int p1X, p1Y, p2X, p2Y, dX, dY;
            byte destMap;
            for (int i = 0; i < doorCount; i++) {
                // Tile coordinates are scaled by 24 pixels per tile.
                p1X = reader.readByte() * 24;
                p1Y = reader.readByte() * 24;
                // The second corner adds 1 so the rectangle covers the far tile too. Tiles 2 to 4
                // span 48 to 120 pixels.
                p2X = (reader.readByte() + 1) * 24;
                p2Y = (reader.readByte() + 1) * 24;
                dX = reader.readByte() * 24;
                dY = reader.readByte() * 24;
                // The seventh byte is the index of the map this door leads to. The preceding pair
                // is the arrival point, in pixels.
                destMap = reader.readByte();
                doorList.addRegion(new Door(new Rect(p1X, p1Y, p2X, p2Y), dX, dY, destMap));
            }
            
            reader.close();
            reader = null;
        } catch (Exception e) {
            System.out.println("create door error.");
        }

        return doorList;
    }
    
    /**
     * Builds five tables in a fixed order. Slot 2 is loaded from 9.sid, not 2.sid.
     */
    private TileTable[] loadSpriteSets() {
        TileTable[] spriteSets = new TileTable[5];
        spriteSets[0] = new TileTable(loadRectangles("/0.sid"));
        spriteSets[1] = new TileTable(loadRectangles("/1.sid"));
        spriteSets[2] = new TileTable(loadRectangles("/9.sid"));
        spriteSets[3] = new TileTable(loadRectangles("/3.sid"));
        spriteSets[4] = new TileTable(loadRectangles("/4.sid"));

        return spriteSets;
    }
    
    //根据传入的texIdx值加载对应的素材
    public final TileTable loadSpriteSet(int texIdx) {
        // Loads any numbered .sid file by building its name from texIdx.
        return new TileTable(loadRectangles("/" + texIdx + ".sid"));
    }
    
    /** 读取素材的矩形区域 **/
    private Rect[] loadRectangles(String file) {
        Rect[] rectangles = null;
        byte size;
        short x, y, w, h;
        try {
            reader = new DataReader(new DataInputStream(getClass().getResourceAsStream(file)));
            // A .sid file starts with one count byte. Each record after it is 9 bytes: one ignored
            // byte, then x, y, w and h as shorts.
            size = reader.readByte();
            rectangles = new Rect[size];
            for (int i = 0; i < size; i++) {
                reader.readByte();
                x = reader.readShort();
                y = reader.readShort();
                w = reader.readShort();
                h = reader.readShort();
                rectangles[i] = new Rect(x, y, w, h);
            }  
            reader.close();
            reader = null;
        } catch (Exception e) {
            System.out.println("create rectangle error.");
        }
     
        // This is null if the file could not be opened, and partly filled if a read failed midway.
        return rectangles;
    }

    //创建地图视图类
    public final MapView createStage(int type, Image[] invImages) {
        // Loads the stage's cell data, then all five sprite tables, and hands both to the view
        // together with the given images.
        MapData mapData = getMap(type);
        TileTable[] spriteSets = loadSpriteSets();
        
        return new MapView(invImages, spriteSets, mapData);
    }

    //加载动画的.sfb文件
    public final FrameRenderer loadAnimation(String name) {
        short offX = 0, offY = 0,
              width, height;
        int imgWidth, imgHeight;
        FrameCycle[] anims = null; 
        FrameData[] frames = null; 
        Rect[] rects = null;
        int[][] cycleData;
        
        try {
            reader = new DataReader(new DataInputStream(getClass().getResourceAsStream("/" + name + ".sfb")));
            // The first 9 bytes of a .sfb file are skipped. Then come the frame size and the
            // renderer's offsets, all as shorts.
            reader.skipBytes(9L);
            width = reader.readShort();
            height = reader.readShort();
            offX = reader.readShort();
            offY = reader.readShort();
            imgWidth = width;
            imgHeight = height;
            // 部分动画需要修正基点位置
            switch (GameCanvas.hashString(name)) { 
                // Certain animation names reduce the size used to shift frame offsets, which moves
                // their anchor point. A name outside these groups keeps the full width and height.
                case 2035474175: case 2035474176: case 2035474177:
                    imgWidth = width - 8;
                    imgHeight = height - 8;
                    break;
                case -1436904422:
                case 25283353: case 25283354: case 25283355: case 25283356:
                case 25283357: case 25283358: case 25283359:
                    imgWidth = width - 8;
                    imgHeight = height - 24;
                    break;
                case 25283360:
                    imgWidth = width - 12;
                    imgHeight = height - 24;
                    break;
            }

            /** 建立sprite与素材索引的映射关系 **/
            cycleData = new int[reader.readShort()][2];
            // Each table entry pairs an id byte with an int. Frame parts later look up their id
            // here.
            for (int i = 0, length = cycleData.length; i < length; i++) {
                cycleData[i][0] = reader.readByte();
                cycleData[i][1] = reader.readInt();
            }
           /** 取得所有动画素材的壳参数 **/
            rects = new Rect[reader.readShort()];
            // Each rectangle is read as four shorts: x, y, width and height.
            for (int i = 0, length = rects.length; i < length; i++) {
                short x = reader.readShort();
                short y = reader.readShort();
                width = reader.readShort();
                height = reader.readShort();
                rects[i] = new Rect(x, y, width, height);
            }
            
            /** 取得所有 frame 的结构 **/
            frames = new FrameData[reader.readShort()];
            // Each frame holds a part count, a frame offset and then six values per part.
            for (int i = 0, length = frames.length; i < length; i++) {
                short partCount = reader.readShort();
                short frameOffX = reader.readShort();
                short frameOffY = reader.readShort();
                int[][] spriteData = new int[partCount][6];
                for (int part = 0; part < partCount; part++) {
                    /** sprite 数据 **/
                    spriteData[part][0] = reader.readByte();
                    byte rectId = reader.readByte();
                    // The id is matched against the whole table, so the last match wins. An id
                    // with no match leaves 0 in slot 1.
                    for (short k = 0, kLength = (short)cycleData.length; k < kLength; k++) {
                        if (cycleData[k][0] == rectId) {
                            spriteData[part][1] = cycleData[k][1];
                        }
                    }
                    spriteData[part][2] = reader.readShort();
                    // Masking with 3 keeps the low two bits, so the value is always in 0 to 3. A
                    // stored -1 becomes 3.
                    spriteData[part][3] = reader.readShort() & 3;
                    spriteData[part][4] = reader.readShort();
                    spriteData[part][5] = reader.readShort();
                }
                frames[i] = new FrameData(partCount, frameOffX, frameOffY, spriteData);
            }
              /** 取得此动画的所有 frameSet  **/
            
            anims = new FrameCycle[reader.readShort()];
            // Each cycle holds a frame count, a loop type masked to 0 to 3, and five shorts per
            // frame.
            for (int l = 0, length = anims.length; l < length; l++) {
                short frameCount = reader.readShort(); 
                int loopType = reader.readShort() & 3;
                int[][] frameData = new int[frameCount][5];
                for (int j = 0; j < frameCount; j++) {
                    // The offsets are stored relative to the adjusted size. For example, width 40
                    // in the first name group gives imgWidth 32, so a stored 50 becomes 18.
                    frameData[j][0] = reader.readShort() - imgWidth; //offX
                    frameData[j][1] = reader.readShort() - imgHeight; //offY
                    frameData[j][2] = reader.readShort(); 
                    frameData[j][3] = reader.readShort() & 3;
                    frameData[j][4] = reader.readShort();
                }
                anims[l] = new FrameCycle(frameCount, loopType, frameData); 
            }
            reader.close();
            reader = null;

        } catch(Exception e) { 
            System.out.println("create AnimationManager error.");
        }

        // If reading failed, the renderer still gets built, with offsets that may be 0 and arrays
        // that may be null.
        return new FrameRenderer(offX, offY, anims, frames, rects);
    }
}
