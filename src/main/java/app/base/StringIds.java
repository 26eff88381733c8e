/*
 * Holds integer id values in public static fields that are read by name. The fields are not final,
 * so a reassignment is seen by every reader. string_0065 through string_0070 hold the consecutive
 * values 2131820645 through 2131820656.
 */
package app.base;

public abstract class StringIds {
    public static int string_001f = 2131820575;
    public static int string_0020 = 2131820576;
    public static int string_0065 = 2131820645;
    public static int string_0066 = 2131820646;
    public static int string_0067 = 2131820647;
    public static int string_0068 = 2131820648;
    public static int string_0069 = 2131820649;
    public static int string_006a = 2131820650;
    public static int string_006b = 2131820651;
    public static int string_006c = 2131820652;
    public static int string_006d = 2131820653;
    public static int string_006e = 2131820654;
    public static int string_006f = 2131820655;
    public static int string_0070 = 2131820656;
    public static int string_018f = 2131820943;
}
