/*
 * Shows one help entry's title and text, taken from the HELP_ITEM parcelable extra of the intent
 * that started this activity.
 */
package com.calteto.radiofx_kernel.ui.activities;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.model.HelpItem;
import com.calteto.radiofx_kernel.ui.presenters.BasePresenter;

public class HelpDetailsActivity extends BaseActivity {
  @BindView(R.id.title)    TextView title;
  @BindView(R.id.content) TextView content;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // getParcelableExtra returns null when the extra is absent; both text views then keep whatever
    // the layout sets.
    HelpItem helpItem = getIntent().getParcelableExtra("HELP_ITEM");

    // Title and text are checked separately, so an item that has only one of them still shows that
    // part.
    if (helpItem != null && helpItem.title != null){
      title.setText(helpItem.title);
    }

    if (helpItem != null && helpItem.text != null){
      content.setText(helpItem.text);
    }

  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_help_details;
  }

  @OnClick(R.id.back_button)
  public void onBackClicked() {
    super.onBackPressed();
  }

  @Override
  protected BasePresenter createPresenter() {
    return null;
  }
}
