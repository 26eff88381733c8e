/*
 * Calls dispose on the ViewTagState stored under a tag key on each view, and creates and attaches
 * one where a view has none. setFlag stores a Boolean under a second key.
 */
package ui.tags;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewGroupKt;
import androidx.core.view.ViewKt;

import java.util.Iterator;

public abstract class ViewDisposer {
   /**
    * Copied once when this class loads, so later writes to ResourceIds do not reach it.
    */
   private static final int tagKey = ui.tags.ResourceIds.tagKeyId;
   private static final int flagKey = ui.tags.ResourceIds.flagKeyId;

   public static final void disposeViewTree(View view) {
      // getAllViews yields the view itself and all its descendants, while disposeChildren covers
      // only direct children.
      for (Iterator iterator = ViewKt.getAllViews(view).iterator(); iterator.hasNext();) {
         View child = (View) iterator.next();
         getOrCreateTag(child).dispose();
      }

   }

   public static final void disposeChildren(ViewGroup group) {
      for (Iterator iterator = ViewGroupKt.getChildren(group).iterator(); iterator.hasNext();) {
         View child = (View) iterator.next();
         getOrCreateTag(child).dispose();
      }

   }

   private static final ViewTagState getOrCreateTag(View view) {
      int key = tagKey;
      Object tag;
      // Another object stored under this key makes the cast below throw ClassCastException.
      if ((tag = view.getTag(key)) == null) {
         tag = new ViewTagState();
         view.setTag(key, tag);
      }

      return (ViewTagState)tag;
   }

   public static final void setFlag(View view, boolean value) {
      view.setTag(flagKey, Boolean.valueOf(value));
   }
}
