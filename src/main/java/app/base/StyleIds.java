/*
 * Holds one integer id in a public static field, which is not final and can be reassigned.
 */
package app.base;

public abstract class StyleIds {
    public static int style_0009 = 2132017161;
}
