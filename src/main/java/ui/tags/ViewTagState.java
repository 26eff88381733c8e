package ui.tags;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;

final class ViewTagState {
   private final ArrayList pending = new ArrayList();

   public ViewTagState() {}

   /**
    * Any negative index from getLastIndex means dispose does nothing.
    */
   public final void dispose() {
      int lastIndex = CollectionsKt.getLastIndex(pending);
      // The list is never filled here, so this branch is not expected to run.
      if (-1 < lastIndex) {
         android.support.v4.media.session.b_2.a(pending.get(lastIndex));
         throw null;
      }
   }
}
