/*
 * Holds the R.id keys that ViewDisposer uses for view tags.
 */
package ui.tags;

public abstract class ResourceIds {
   public static int tagKeyId = R.id.bind_reference;
   public static int flagKeyId = R.id.view_disposed_flag;
}
