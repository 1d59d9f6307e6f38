/*
 * Swaps a view in its parent for a newly inflated layout at the same child position and returns
 * the new view. Returns null when the view is null, no inflater is available, or the view has no
 * parent.
 */
package com.mivorio.dev491009.app450293;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ViewReplacer {
   public static View replaceView(View view, int layoutId) {
      View replacement = null;
      if(view != null) {
         LayoutInflater inflater = (LayoutInflater)view.getContext().getSystemService("layout_inflater");
         if(inflater != null) {
            ViewGroup parent = (ViewGroup)view.getParent();
            if(parent != null) {
               int position = parent.indexOfChild(view);
               parent.removeView(view);
               View inflated = inflater.inflate(layoutId, parent, false);
               parent.addView(inflated, position);
               replacement = inflated;
            }
         }
      }

      return replacement;
   }
}
