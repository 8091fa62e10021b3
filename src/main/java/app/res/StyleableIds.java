/*
 * Holds integer positions and integer arrays as public static fields that are not final, so any
 * code can read or reassign them; there are no methods. Every array lists its values in ascending
 * order, and several arrays share values with each other and with AttrIds. Most positions fall
 * into consecutive runs that start at 0.
 */
package app.res;

public abstract class StyleableIds {
  /**
   * These fourteen positions, styleIndexA through styleIndexI0, form no single run: values repeat,
   * such as 3 for both styleIndexA0 and styleIndexB.
   */
  public static int styleIndexA = 2;
  public static int styleIndexA0 = 3;
  public static int styleIndexB = 3;
  public static int styleIndexC = 4;
  public static int styleIndexD0 = 1;
  public static int styleIndexE = 0;
  public static int styleIndexE0 = 2;
  public static int styleIndexF = 1;
  public static int styleIndexF0 = 3;
  public static int styleIndexG = 2;
  public static int styleIndexG0 = 4;
  public static int styleIndexH = 3;
  public static int styleIndexH0 = 5;
  public static int styleIndexI0 = 6;
  /**
   * Taking styleIndexJ to styleIndexZ and then styleIndexLcA0 to styleIndexLcS0, the values step 0
   * to 35, thirty-six positions, as many as styleableII has entries.
   */
  public static int styleIndexJ = 0;
  public static int styleIndexK = 1;
  /**
   * styleIndexK0 to styleIndexT0 run 0 to 9, ten positions, the length of styleableJ0 and
   * styleableU0b.
   */
  public static int styleIndexK0 = 0;
  public static int styleIndexL = 2;
  public static int styleIndexL0 = 1;
  public static int styleIndexM = 3;
  public static int styleIndexM0 = 2;
  public static int styleIndexN = 4;
  public static int styleIndexN0 = 3;
  public static int styleIndexO = 5;
  public static int styleIndexO0 = 4;
  public static int styleIndexP = 6;
  public static int styleIndexP0 = 5;
  public static int styleIndexQ = 7;
  public static int styleIndexQ0 = 6;
  public static int styleIndexR = 8;
  public static int styleIndexR0 = 7;
  public static int styleIndexS = 9;
  public static int styleIndexS0 = 8;
  public static int styleIndexT = 10;
  public static int styleIndexT0 = 9;
  public static int styleIndexU = 11;
  public static int styleIndexV = 12;
  /**
   * styleIndexV0 to styleIndexZ0 (0 to 4) continue through styleIndexLcA1 to styleIndexLcE1 (5 to
   * 9), another run of ten.
   */
  public static int styleIndexV0 = 0;
  public static int styleIndexW = 13;
  public static int styleIndexW0 = 1;
  public static int styleIndexX = 14;
  public static int styleIndexX0 = 2;
  public static int styleIndexY = 15;
  public static int styleIndexY0 = 3;
  public static int styleIndexZ = 16;
  public static int styleIndexZ0 = 4;
  public static int styleIndexLcA0 = 17;
  public static int styleIndexLcA1 = 5;
  public static int styleIndexLcB0 = 18;
  public static int styleIndexLcB1 = 6;
  /**
   * styleIndexLcC to styleIndexLcH give 0 to 5, six positions, as many as styleableB holds.
   */
  public static int styleIndexLcC = 0;
  public static int styleIndexLcC0 = 19;
  public static int styleIndexLcC1 = 7;
  public static int styleIndexLcD = 1;
  public static int styleIndexLcD0 = 20;
  public static int styleIndexLcD1 = 8;
  public static int styleIndexLcE = 2;
  public static int styleIndexLcE0 = 21;
  public static int styleIndexLcE1 = 9;
  public static int styleIndexLcF = 3;
  public static int styleIndexLcF0 = 22;
  public static int styleIndexLcG = 4;
  public static int styleIndexLcG0 = 23;
  public static int styleIndexLcH = 5;
  public static int styleIndexLcH0 = 24;
  public static int styleIndexLcI0 = 25;
  /**
   * styleIndexLcJ to styleIndexLcU give 0 to 11, twelve positions, the length of styleableI.
   */
  public static int styleIndexLcJ = 0;
  public static int styleIndexLcJ0 = 26;
  public static int styleIndexLcK = 1;
  public static int styleIndexLcK0 = 27;
  public static int styleIndexLcL = 2;
  public static int styleIndexLcL0 = 28;
  public static int styleIndexLcM = 3;
  public static int styleIndexLcM0 = 29;
  public static int styleIndexLcN = 4;
  public static int styleIndexLcN0 = 30;
  public static int styleIndexLcO = 5;
  public static int styleIndexLcO0 = 31;
  public static int styleIndexLcP = 6;
  public static int styleIndexLcP0 = 32;
  public static int styleIndexLcQ = 7;
  public static int styleIndexLcQ0 = 33;
  public static int styleIndexLcR = 8;
  public static int styleIndexLcR0 = 34;
  public static int styleIndexLcS = 9;
  public static int styleIndexLcS0 = 35;
  public static int styleIndexLcT = 10;
  public static int styleIndexLcU = 11;
  /**
   * styleIndexLcW, styleIndexLcW0 and styleIndexLcX0 give 0 to 2, and styleIndexLcY, styleIndexLcZ
   * and styleIndexLcZ0 repeat 0 to 2.
   */
  public static int styleIndexLcW = 0;
  public static int styleIndexLcW0 = 1;
  public static int styleIndexLcX0 = 2;
  public static int styleIndexLcY = 0;
  public static int styleIndexLcZ = 1;
  public static int styleIndexLcZ0 = 2;
  /**
   * A position used with an array must stay below that array's length; for two-entry styleableA, 1
   * is the last valid position.
   */
  public static int[] styleableA = new int[]{16843534, 2130969508};
  public static int[] styleableB = new int[]{16843247, 16843248, 16843249, 2130968945, 2130969600, 2130969601};
  public static int[] styleableI = new int[]{16843250, 16843251, 16843252, 16843253, 16843254, 16843255, 2130968938, 2130968939, 2130968940, 2130968944, 2130969405, 2130969457};
  public static int[] styleableV = new int[]{2130969773};
  /**
   * styleableX is styleableD's four values in the same order plus 2130969773, the single value of
   * styleableV.
   */
  public static int[] styleableX = new int[]{16842930, 16843256, 2130969000, 2130969001, 2130969773};
  public static int[] styleableD = new int[]{16842930, 16843256, 2130969000, 2130969001};
  public static int[] styleableII = new int[]{16842754, 16842765, 16842766, 16842994, 16843233, 16843238, 16843240, 16843241, 16843242, 16843243, 16843244, 16843245, 16843246, 16843491, 16844124, 16844129, 2130968622, 2130968624, 2130968932, 2130968935, 2130968986, 2130968988, 2130969097, 2130969124, 2130969129, 2130969149, 2130969180, 2130969191, 2130969418, 2130969446, 2130969507, 2130969524, 2130969544, 2130969599, 2130969720, 2130969786};
  /**
   * styleableT0 and styleableU0 hold equal values but are separate objects, so writing into one
   * leaves the other unchanged.
   */
  public static int[] styleableT0 = new int[]{16842994, 16843049, 16843050, 2130968623};
  public static int[] styleableU0 = new int[]{16842994, 16843049, 16843050, 2130968623};
  public static int[] styleableV0 = new int[]{16843239, 2130969143, 2130969419};
  public static int[] styleableY0 = new int[]{16843039, 16843040, 2130969338, 2130969343};
  /**
   * attrA to attrJ sit here in order at positions 0 to 4, 11, 12 and 14 to 16, with seven other
   * values between them.
   */
  public static int[] styleableB0 = new int[]{2130968741, 2130968941, 2130968974, 2130968979, 2130969458, 2130969459, 2130969460, 2130969461, 2130969462, 2130969463, 2130969464, 2130969465, 2130969466, 2130969467, 2130969505, 2130969604, 2130969605};
  public static int[] styleableC0 = {16842994, 16843062, 2130968617, 2130969348, 2130969504, 2130969532, 2130969769};
  /**
   * Equal to styleableU0b but a distinct object; it holds all six values of styleableB with four
   * more interleaved.
   */
  public static int[] styleableJ0 = {16843247, 16843248, 16843249, 16843627, 16843628, 2130968945, 2130969600, 2130969601, 2130969608, 2130969609};
  public static int[] styleableU0b = {16843247, 16843248, 16843249, 16843627, 16843628, 2130968945, 2130969600, 2130969601, 2130969608, 2130969609};
}
