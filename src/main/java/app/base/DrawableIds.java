/*
 * Holds integer id values in public static fields that are read by name. The abstract class
 * declares no abstract members, so it exists only for its static fields. These fields are not
 * final: a reassignment is seen by every reader, and none can be a switch case label.
 */
package app.base;

public abstract class DrawableIds {
    /**
     * The first three fields break the order of the rest: drawable_017f and drawable_0180 continue
     * the run that ends at drawable_017e, and drawable_026a holds the largest value here.
     */
    public static int drawable_017f = 2131165567;
    public static int drawable_0180 = 2131165568;
    public static int drawable_026a = 2131165802;
    public static int drawable_0109 = 2131165449;
    public static int drawable_0143 = 2131165507;
    public static int drawable_0144 = 2131165508;
    public static int drawable_0145 = 2131165509;
    public static int drawable_014d = 2131165517;
    public static int drawable_014f = 2131165519;
    public static int drawable_0150 = 2131165520;
    public static int drawable_0151 = 2131165521;
    public static int drawable_0152 = 2131165522;
    public static int drawable_0153 = 2131165523;
    public static int drawable_015f = 2131165535;
    public static int drawable_0160 = 2131165536;
    public static int drawable_0161 = 2131165537;
    public static int drawable_0170 = 2131165552;
    public static int drawable_0171 = 2131165553;
    public static int drawable_0172 = 2131165554;
    /**
     * drawable_0175 through drawable_017e hold 2131165557 through 2131165566, each one higher than
     * the last, and drawable_017f and drawable_0180 at the top carry that run on to 2131165568.
     */
    public static int drawable_0175 = 2131165557;
    public static int drawable_0176 = 2131165558;
    public static int drawable_0177 = 2131165559;
    public static int drawable_0178 = 2131165560;
    public static int drawable_0179 = 2131165561;
    public static int drawable_017a = 2131165562;
    public static int drawable_017b = 2131165563;
    public static int drawable_017c = 2131165564;
    public static int drawable_017d = 2131165565;
    public static int drawable_017e = 2131165566;
}
