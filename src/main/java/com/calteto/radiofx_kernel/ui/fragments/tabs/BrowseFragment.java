/*
 * Builds a two-column grid of genre tiles from the tags returned by ApiManager.getTags and opens
 * BrowseEventsActivity for the tapped genre. onBindViews computes the display scale and starts the
 * request. The request's success callback, on the main thread, hands the tag list to addGenres,
 * which sorts it and fills browseLayout with one horizontal row per two tiles. Each tile carries
 * its tag id and English name as view tags, and the click listener reads them back to build the
 * Intent.
 */
package com.calteto.radiofx_kernel.ui.fragments.tabs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.model.APIResponseTags;
import com.calteto.radiofx_kernel.rest.ApiManager;
import com.calteto.radiofx_kernel.ui.activities.BrowseEventsActivity;
import com.calteto.radiofx_kernel.ui.fragments.BaseFragment;
import com.calteto.radiofx_kernel.ui.presenters.BasePresenter;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.Collections;
import java.util.List;

import retrofit2.Response;

public class BrowseFragment extends BaseFragment {
    /**
     * Ratio of the screen's dpi to the 160 dpi baseline, for example 480 dpi gives 3.0; dpToPixel
     * reads it, so it must be set before addGenres runs.
     */
    float scale;
    @BindView(R.id.browse_liner_layout)
    LinearLayout browseLayout;

    public BrowseFragment() {
        // Required empty public constructor
    }

    @Override
    public int getLayoutId() {
        return R.layout.browse_fragment_layout;
    }


    @Override
    protected void onBindViews() {
        // Set here, before getGenres, so it exists by the time the response arrives and rows are
        // sized.
        scale = getContext().getApplicationContext().getResources().getDisplayMetrics().densityDpi / 160f;

        getGenres();
    }

    /**
     * Tiles are added only for an HTTP 200 response; any other code is logged and leaves the grid
     * empty. A failed request shows the no-network error from BaseFragment instead.
     */
    private void getGenres() {
        ApiManager.getTags(getContext())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Response<APIResponseTags>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        Log.d("TAG", "onSubscribe");
                    }

                    @Override
                    public void onSuccess(Response<APIResponseTags> apiResponseTagsResponse) {
                        Log.d("TAG", "onSuccess:" + String.valueOf(apiResponseTagsResponse.body()));
                        if (apiResponseTagsResponse.code() == 200) {
                            addGenres(apiResponseTagsResponse.body().getData());
                        }
                    }


                    @Override
                    public void onError(Throwable e) {
                        Log.d("TAG", "onError: " + e.getLocalizedMessage());
                        e.printStackTrace();
                        showNoNetworkError(e);
                    }
                });
    }

    private void addGenres(List<APIResponseTags.Data> data) {
        // Sorts the list from the response in place by ascending priority, so priority 1 is placed
        // before priority 3 and tiles fill the grid left to right, top to bottom.
        Collections.sort(data, (t0, t1) -> t0.getAttributes().getPriority() - t1.getAttributes().getPriority());
        View firstChild = null;
        boolean isFirstOfPair = true;
        LinearLayout linearLayout = null;
        for (APIResponseTags.Data tagData : data) {
            // Checked on each tile because the fragment may be detached while the loop runs; the
            // rows already added stay, and the rest are skipped.
            if (getContext() == null) {
                Log.e("BrowseFragment", "context is null");
                return;
            }
            if (isFirstOfPair) {
                // A new row starts on every first tile of a pair. It is full width and 200 dp
                // tall, and its weight sum of 2 lets two tiles split the width.
                linearLayout = new LinearLayout(getContext().getApplicationContext());
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPixel(200)));
                linearLayout.setWeightSum(2f);
            }
            // The row is passed as the parent only so the tile gets LinearLayout layout params;
            // false keeps it unattached until the pair is complete.
            View child = getLayoutInflater().inflate(R.layout.browse_item_layout, linearLayout, false);
            // The tag id and English name are stored on the view, so the shared click lambda reads
            // them from whichever tile was tapped.
            child.setTag(R.id.event_tags, tagData.getId());
            child.setTag(R.id.item_title, tagData.getAttributes().getEng());
            TextView text = child.findViewById(R.id.genre_textview);
            text.setText(tagData.getAttributes().getEng());
            ImageView imageView = child.findViewById(R.id.genre_imageview);
            // Glide is tied to the application context, so the image load is not cancelled with
            // the fragment's lifecycle.
            Glide.with(getContext().getApplicationContext()).load(tagData.getAttributes().getCover()).apply(RequestOptions.fitCenterTransform()).into(imageView);
            child.setOnClickListener((view) -> openCalendar((String) view.getTag(R.id.event_tags), (String) view.getTag(R.id.item_title)));
            // A row is added once its second tile exists; an odd last tile gets a row of its own
            // after the loop.
            if (!isFirstOfPair) {
                linearLayout.addView(firstChild);
                linearLayout.addView(child);
                browseLayout.addView(linearLayout);

            }
            // Holds the first tile until its partner is inflated, because a row is added only when
            // both tiles exist.
            if (isFirstOfPair) {
                firstChild = child;
            }
            isFirstOfPair = !isFirstOfPair;
        }
        // With five tags, tiles 1+2 and 3+4 form rows inside the loop, and tile 5 is left here in
        // a row of its own, filling half the width.
        if (!isFirstOfPair) {
            linearLayout.addView(firstChild);
            browseLayout.addView(linearLayout);
        }
        Log.d("TAG", "Finished");
    }

    /**
     * Shows a cancelable dialog whose OK button only dismisses it.
     */
    private void showComingSoonDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(true);
        builder.setTitle(R.string.coming_soon_title);
        builder.setMessage(R.string.please_come_back_soon);
        AlertDialog dialog = builder.create();
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (dialogInterface, i) -> dialog.dismiss());
        dialog.show();
    }

    /**
     * The genre extra is the tag id and the title extra is the English name, both taken from the
     * tapped tile's view tags.
     */
    private void openCalendar(String genre, String title) {
        Intent intent = new Intent(getContext().getApplicationContext(), BrowseEventsActivity.class);
        intent.putExtra("genre", genre);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    /**
     * This method converts dp unit to equivalent pixels, depending on device density.
     *
     * @param dp A value in dp (density independent pixels) unit. Which we need to convert into pixels
     * @return An int value to represent px equivalent to dp depending on device density
     */
    private int dpToPixel(float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at scale 1.5 is 4.5, plus
        // 0.5 gives 5.0, so the result is 5 instead of 4.
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public int getTitle() {
        // 0 is returned as the title resource id.
        return 0;
    }

    @Override
    protected BasePresenter createPresenter() {
        // Returns no presenter; the work happens in the fragment itself.
        return null;
    }
}
