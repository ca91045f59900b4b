/*
 * Builds the help screen's item list from two parallel string arrays and hands it to a HelpAdapter
 * shown in a RecyclerView with dividers. Each description is a format string filled with the app
 * name and a support address. A feedback entry is placed at the top of the list. The back button
 * performs the default back behaviour.
 */
package com.calteto.radiofx_kernel.ui.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.calteto.radiofx_kernel.LibCore;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.model.HelpItem;
import com.calteto.radiofx_kernel.ui.adapters.DividerItemDecoration;
import com.calteto.radiofx_kernel.ui.adapters.HelpAdapter;
import com.calteto.radiofx_kernel.ui.presenters.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class HelpActivity extends BaseActivity {
  @BindView(R.id.recyclerView)      RecyclerView mRecyclerView;
  @BindView(R.id.version_number)   TextView mVersionNumberHeader;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    List<HelpItem>items = new ArrayList<>();
    String[] helpItemTitles = getResources().getStringArray(R.array.help_items_title);
    String[] helpItemDescriptions = getResources().getStringArray(R.array.help_items_text);

    // The host app may override the support address with its own "email" string
    int resourceId = getResources().getIdentifier("email", "string", LibCore.getCore().getAppId());
    String email = "support@mail.example";

    // getIdentifier yields 0 when no string named email exists in the package given by the app id,
    // so only a nonzero id replaces the default.
    if (resourceId != 0){
      email = getString(resourceId);
    }

    // The loop is bounded by the titles' length, so the text array must be at least as long.
    // format fills the first placeholder with the app name and the second with the address; unused
    // arguments are ignored.
    for (int i=0; i<helpItemTitles.length; i++){
    items.add(new HelpItem(helpItemTitles[i],String.format(helpItemDescriptions[i],getString(R.string.app_name),email)));
    }
    // Inserting at 0 shifts every entry down: with three titles the list holds four items, with
    // the feedback item at position 0 and empty text.
    items.add(0,new HelpItem("Send us feedback", ""));




    // Fixed size tells RecyclerView that changes to the items do not resize the view itself.
    mRecyclerView.setHasFixedSize(true);
    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
      ContextCompat.getDrawable(this, R.drawable.divider));
    mRecyclerView.addItemDecoration(dividerItemDecoration);

    mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    HelpAdapter helpAdapter = new HelpAdapter();
    mRecyclerView.setAdapter(helpAdapter);

    // The items are handed over after the adapter is attached to the view.
    helpAdapter.setItems(items);

    mVersionNumberHeader.setText("Version: 1.1 (2)");
  }

  @Override
  protected int getLayoutId() {
    return R.layout.activity_help;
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
