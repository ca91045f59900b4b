/*
 * Fills GetSocialActivity's four view fields from its layout and clears them in unbind. It
 * attaches no click listeners, because the activity sets its own item listeners. Each lookup
 * throws if the id is missing or the view has a different type.
 */
package com.calteto.radiofx_kernel.ui.activities;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calteto.radiofx_kernel.R;

public class GetSocialActivity_ViewBinding implements Unbinder {
  private GetSocialActivity target;

  public GetSocialActivity_ViewBinding(GetSocialActivity target) {
    // The decor view must already contain the activity layout for these lookups to succeed.
    this(target, target.getWindow().getDecorView());
  }

  public GetSocialActivity_ViewBinding(GetSocialActivity target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    target.grid = Utils.findRequiredViewAsType(source, R.id.grid, "field 'grid'", GridView.class);
    target.versionNumberHeader = Utils.findRequiredViewAsType(source, R.id.version_number, "field 'versionNumberHeader'", TextView.class);
    target.anyQuestions = Utils.findRequiredViewAsType(source, R.id.any_question_text, "field 'anyQuestions'", TextView.class);
  }

  @Override
  public void unbind() {
    GetSocialActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.grid = null;
    target.versionNumberHeader = null;
    target.anyQuestions = null;
  }
}
