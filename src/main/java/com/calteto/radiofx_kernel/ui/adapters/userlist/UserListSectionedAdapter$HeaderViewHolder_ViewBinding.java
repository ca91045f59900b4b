/*
 * Fills a section header holder's title field from its row view when constructed, and clears it
 * again on unbind, once per holder.
 */
package com.calteto.radiofx_kernel.ui.adapters.userlist;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calteto.radiofx_kernel.R;

public class UserListSectionedAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private UserListSectionedAdapter.HeaderViewHolder target;

  public UserListSectionedAdapter$HeaderViewHolder_ViewBinding(
      UserListSectionedAdapter.HeaderViewHolder target, View source) {
    this.target = target;

    target.sectionName = Utils.findRequiredViewAsType(source, R.id.section_name, "field 'sectionName'", TextView.class);
  }

  @Override
  public void unbind() {
    UserListSectionedAdapter.HeaderViewHolder target = this.target;
    // Nulling target marks the binding as spent, so a second unbind fails here instead of quietly
    // doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sectionName = null;
  }
}
