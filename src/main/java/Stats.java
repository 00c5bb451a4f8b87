/**
 * The values of the player or of a monster. The constructor, Stats(int[]) and toArray() share one
 * order of 34 values; the slots no field keeps (9, 21 to 23 and 29) are read as 0.
 */
public final class Stats
{
   /**
    * Slots 0 to 3 of the shared array.
    */
   public               int                           level,
                                                      exp,
                                                      nextExp,
                                                      totalExp;
   /**
    * Slots 4 to 6.
    */
   public               int                           strength,
                                                      agility,
                                                      vitality;
   /**
    * Slots 7 and 8.
    */
   public               int                           hp,
                                                      maxHp;
   /**
    * Slots 10 to 13, after the skipped slot 9.
    */
   public               int                           attackBase,
                                                      attackMax,
                                                      attackMin,
                                                      defence;
   /**
    * Slots 14 to 18.
    */
   public               int                           guard,
                                                      guardMax,
                                                      hitRate,
                                                      maxHitRate,
                                                      hitLimit;
   /**
    * Slots 19 and 20.
    */
   public               int                           statPoints,
                                                      cash;
   /**
    * Slots 24 to 28, after the skipped slots 21 to 23.
    */
   public               int                           weapon,
                                                      helmet,
                                                      armor,
                                                      arm,
                                                      leg;
   /**
    * Slots 30 to 33, after the skipped slot 29; slot 33 is the last one.
    */
   public               int                           largePotions,
                                                      mediumPotions,
                                                      smallPotions,
                                                      potionType;

   /**
    * Takes all 34 values in slot order, including the five unused ones, so that a call reads in
    * the same order as the array.
    */
   public Stats(int level, int exp, int nextExp, int totalExp, int strength, int agility, int vitality, int hp, int maxHp,
                int unused9, int attackBase, int attackMax, int attackMin, int defence, int guard, int guardMax,
                int hitRate, int maxHitRate, int hitLimit, int statPoints, int cash, int unused21, int unused22,
                int unused23, int weapon, int helmet, int armor, int arm, int leg, int unused29, int largePotions,
                int mediumPotions, int smallPotions, int potionType)
   {
      // Packs the arguments into an array and hands it to Stats(int[]), so the slot-to-field
      // mapping is written only once; the unused arguments are dropped there.
      this(new int[] {
         level, exp, nextExp, totalExp, strength, agility, vitality, hp, maxHp, unused9, attackBase, attackMax,
         attackMin, defence, guard, guardMax, hitRate, maxHitRate, hitLimit, statPoints, cash, unused21, unused22,
         unused23, weapon, helmet, armor, arm, leg, unused29, largePotions, mediumPotions, smallPotions, potionType
      });
   }

   /**
    * The array needs at least 34 elements, or reading slot 33 throws
    * ArrayIndexOutOfBoundsException. Any element past slot 33 is ignored.
    */
   public Stats(int[] values)
   {
      level = values[0];
      exp = values[1];
      nextExp = values[2];
      totalExp = values[3];
      strength = values[4];
      agility = values[5];
      vitality = values[6];
      hp = values[7];
      maxHp = values[8];
      // The index jumps from 8 to 10, so slot 9 is never read.
      attackBase = values[10];
      attackMax = values[11];
      attackMin = values[12];
      defence = values[13];
      guard = values[14];
      guardMax = values[15];
      hitRate = values[16];
      maxHitRate = values[17];
      hitLimit = values[18];
      statPoints = values[19];
      cash = values[20];
      // The index jumps from 20 to 24, so slots 21 to 23 are never read.
      weapon = values[24];
      helmet = values[25];
      armor = values[26];
      arm = values[27];
      leg = values[28];
      // Slot 29 is skipped here.
      largePotions = values[30];
      mediumPotions = values[31];
      smallPotions = values[32];
      potionType = values[33];
   }

   /**
    * Builds a fresh array on each call, so changing it leaves this object as it was. new
    * Stats(s.toArray()) gives back every field of s, but a value placed in an unused slot is lost:
    * 7 at slot 9 comes back as 0.
    */
   public final int[] toArray()
   {
      return new int[] {
         level, exp, nextExp, totalExp, strength, agility, vitality, hp, maxHp, 0, attackBase, attackMax,
         attackMin, defence, guard, guardMax, hitRate, maxHitRate, hitLimit, statPoints, cash, 0, 0,
         0, weapon, helmet, armor, arm, leg, 0, largePotions, mediumPotions, smallPotions, potionType
      };
   }

}
