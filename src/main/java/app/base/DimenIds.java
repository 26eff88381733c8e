/*
 * Holds one integer id in a public static field, which is not final and can be reassigned.
 */
package app.base;

public abstract class DimenIds {
    public static int dimen_0361 = 2131100513;
}
