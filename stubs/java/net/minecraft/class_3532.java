// Host stand-in: Mth.
package net.minecraft;

public class class_3532 {
    /**
     * Unlike Mth, throws when min>max.
     */
    public static float method_15363(float v, float min, float max) { return Math.clamp(v, min, max); }
    public static float method_37958(float v, float fromMin, float fromMax, float toMin, float toMax) {
        return toMin + (v - fromMin) / (fromMax - fromMin) * (toMax - toMin);
    }
}
