/*
 * Stores the grid container of BrowseFragment's layout on the fragment when bound, and clears it
 * on unbind. The container must exist and be a LinearLayout.
 */
package com.calteto.radiofx_kernel.ui.fragments.tabs;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calteto.radiofx_kernel.R;

public class BrowseFragment_ViewBinding implements Unbinder {
  private BrowseFragment target;

  public BrowseFragment_ViewBinding(BrowseFragment target, View source) {
    this.target = target;

    target.browseLayout = Utils.findRequiredViewAsType(source, R.id.browse_liner_layout, "field 'browseLayout'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    BrowseFragment target = this.target;
    // A second unbind throws, because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.browseLayout = null;
  }
}
