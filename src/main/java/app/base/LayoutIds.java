/*
 * Holds integer id values in public static fields that other code reads by name. The abstract
 * class has no abstract members, so only the static fields are used. The fields are not final, so
 * a reassignment anywhere changes the value for every reader, and none of them can be used as a
 * switch case label.
 */
package app.base;

public abstract class LayoutIds {
    /**
     * layout_00f8 through layout_0105 hold the consecutive values 2131427576 through 2131427589,
     * each one higher than the field before it.
     */
    public static int layout_00f8 = 2131427576;
    public static int layout_00f9 = 2131427577;
    public static int layout_00fa = 2131427578;
    public static int layout_00fb = 2131427579;
    public static int layout_00fc = 2131427580;
    public static int layout_00fd = 2131427581;
    public static int layout_00fe = 2131427582;
    public static int layout_00ff = 2131427583;
    public static int layout_0100 = 2131427584;
    public static int layout_0101 = 2131427585;
    public static int layout_0102 = 2131427586;
    public static int layout_0103 = 2131427587;
    public static int layout_0104 = 2131427588;
    public static int layout_0105 = 2131427589;
    /**
     * These four fields stand apart from both runs around them and hold the largest values in the
     * class.
     */
    public static int layout_0173 = 2131427699;
    public static int layout_0190 = 2131427728;
    public static int layout_01a3 = 2131427747;
    public static int layout_01ab = 2131427755;
    /**
     * layout_001c and layout_001d are consecutive, as are layout_0020 and layout_0021 and the run
     * from layout_0024 to layout_0026; these hold the smallest values here.
     */
    public static int layout_001c = 2131427356;
    public static int layout_001d = 2131427357;
    public static int layout_0020 = 2131427360;
    public static int layout_0021 = 2131427361;
    public static int layout_0024 = 2131427364;
    public static int layout_0025 = 2131427365;
    public static int layout_0026 = 2131427366;
    /**
     * From layout_00e2 on, the values rise with the field names up to layout_00f7, which ends one
     * below layout_00f8 at the top.
     */
    public static int layout_00e2 = 2131427554;
    public static int layout_00e4 = 2131427556;
    public static int layout_00e5 = 2131427557;
    public static int layout_00e6 = 2131427558;
    public static int layout_00e7 = 2131427559;
    public static int layout_00e8 = 2131427560;
    public static int layout_00e9 = 2131427561;
    public static int layout_00ea = 2131427562;
    public static int layout_00eb = 2131427563;
    public static int layout_00ec = 2131427564;
    public static int layout_00ee = 2131427566;
    public static int layout_00ef = 2131427567;
    public static int layout_00f0 = 2131427568;
    public static int layout_00f1 = 2131427569;
    public static int layout_00f2 = 2131427570;
    public static int layout_00f3 = 2131427571;
    public static int layout_00f5 = 2131427573;
    public static int layout_00f6 = 2131427574;
    public static int layout_00f7 = 2131427575;
}
