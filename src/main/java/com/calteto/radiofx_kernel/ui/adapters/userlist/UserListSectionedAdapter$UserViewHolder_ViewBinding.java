/*
 * Looks up the nine child views of a station row under the given root view and stores them in the
 * row holder's fields, then on unbind nulls those fields and drops the holder. Each lookup
 * requires the view to exist, and the typed lookups also require the matching widget class, so a
 * layout missing an id fails when the binding is built rather than later during row binding.
 */
package com.calteto.radiofx_kernel.ui.adapters.userlist;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calteto.radiofx_kernel.R;

public class UserListSectionedAdapter$UserViewHolder_ViewBinding implements Unbinder {
  private UserListSectionedAdapter.UserViewHolder target;

  public UserListSectionedAdapter$UserViewHolder_ViewBinding(
      UserListSectionedAdapter.UserViewHolder target, View source) {
    this.target = target;

    target.favoriteRB = Utils.findRequiredViewAsType(source, R.id.favorite_radio_button, "field 'favoriteRB'", RadioButton.class);
    target.stationImage = Utils.findRequiredViewAsType(source, R.id.station_image, "field 'stationImage'", ImageView.class);
    target.schoolNameTextView = Utils.findRequiredViewAsType(source, R.id.station_school_name, "field 'schoolNameTextView'", TextView.class);
    target.stationNameTextView = Utils.findRequiredViewAsType(source, R.id.station_name, "field 'stationNameTextView'", TextView.class);
    // The indicator and the four poll, post and favourite areas are kept as plain views, so their
    // layout may use any view type for them.
    target.indicatorView = Utils.findRequiredView(source, R.id.station_indicator, "field 'indicatorView'");
    target.pollPostView = Utils.findRequiredView(source, R.id.poll_post_view, "field 'pollPostView'");
    target.stationPostView = Utils.findRequiredView(source, R.id.station_post, "field 'stationPostView'");
    target.stationPollView = Utils.findRequiredView(source, R.id.station_poll, "field 'stationPollView'");
    target.stationFavoriteView = Utils.findRequiredView(source, R.id.station_favorite, "field 'stationFavoriteView'");
  }

  @Override
  public void unbind() {
    UserListSectionedAdapter.UserViewHolder target = this.target;
    // A second unbind on the same binding throws, since the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.favoriteRB = null;
    target.stationImage = null;
    target.schoolNameTextView = null;
    target.stationNameTextView = null;
    target.indicatorView = null;
    target.pollPostView = null;
    target.stationPostView = null;
    target.stationPollView = null;
    target.stationFavoriteView = null;
  }
}
