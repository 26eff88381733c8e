package app.base;

/**
 * Static, non-final field, read when used.
 */
public abstract class MipmapIds {
    public static int mipmap_0000 = 2131558400;
}
