/*
 * Holds integer id values in public static fields that other code reads by name. The fields are
 * not final, so any code can reassign them and every later reader sees the new value; for the same
 * reason they cannot serve as switch case labels.
 */
package app.base;

public abstract class ColorIds {
    public static int color_0027 = 2131034151;
    public static int color_0028 = 2131034152;
    public static int color_0029 = 2131034153;
    public static int color_0030 = 2131034160;
    public static int color_0096 = 2131034262;
    public static int color_0097 = 2131034263;
    public static int color_0098 = 2131034264;
    public static int color_0099 = 2131034265;
    public static int color_037f = 2131035007;
    public static int color_0391 = 2131035025;
    public static int color_0392 = 2131035026;
    public static int color_0395 = 2131035029;
    public static int color_03a9 = 2131035049;
    public static int color_03aa = 2131035050;
}
