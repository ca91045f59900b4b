/*
 * Shows one station's posts from a single network in a list, loaded through a presenter built from
 * the action and station id in the arguments. The presenter calls back into the display methods,
 * and each one appends that page's posts to one shared adapter. The presenter can also call
 * displayComingSoon, which swaps the list for a placeholder. Scroll events are passed to the
 * presenter with the layout manager, which lets the presenter read the visible positions. The
 * adapter keeps each post as text, image URL and time, and hides the image view when a post has
 * none.
 */
package com.calteto.radiofx_kernel.ui.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.APIResponseSocialMediaFacebook.APIResponseSocialMediaFacebook;
import com.calteto.radiofx_kernel.model.APIResponseSocialMediaInstagram.APIResponseSocialMediaInstagram;
import com.calteto.radiofx_kernel.model.APIResponseSocialMediaTwitter.APIResponseSocialMediaTwitter;
import com.calteto.radiofx_kernel.ui.presenters.SocialMediaPresenter;
import com.calteto.radiofx_kernel.ui.views.SocialMediaView;

import java.util.ArrayList;
import java.util.List;

/**
 * The social feed the station action screen shows for ACTION_FACEBOOK / TWITTER / INSTAGRAM.
 * Each page is appended to the list; a layout or scroll that shows the last post asks for the
 * next page.
 */
public class SocialMediaFragment extends BaseFragment<SocialMediaPresenter> implements SocialMediaView {

    /**
     * These keys are set only by newInstance and read in createPresenter.
     */
    private static final String ARG_ACTION = "com.calteto.radiofx_kernel.ARG_ACTION";
    private static final String ARG_STATION = "com.calteto.radiofx_kernel.ARG_STATION";

    /**
     * The adapter is created with the fragment, not the view. Posts already appended stay after
     * the view is recreated and are bound into the new list.
     */
    private final PostsAdapter mAdapter = new PostsAdapter();
    private RecyclerView mList;
    private TextView mComingSoon;
    private ProgressBar mLoader;

    public static SocialMediaFragment newInstance(String action, String stationId) {
        SocialMediaFragment fragment = new SocialMediaFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ACTION, action);
        args.putString(ARG_STATION, stationId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected SocialMediaPresenter createPresenter() {
        // This runs in onCreate, before any view exists. The station is null when the id is not
        // stored, and the presenter receives it as is.
        return new SocialMediaPresenter(getContext(), getArguments().getString(ARG_ACTION),
                RealmManager.realmManager().getStationById(getArguments().getString(ARG_STATION)));
    }

    @Override
    protected void onBindViews() {
        mList = fragmentView.findViewById(R.id.social_list);
        mComingSoon = fragmentView.findViewById(R.id.social_coming_soon);
        mLoader = fragmentView.findViewById(R.id.social_loader);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mList.setLayoutManager(layoutManager);
        mList.setAdapter(mAdapter);
        mList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Scroll callbacks can arrive while the presenter holds no view, and this check
                // keeps it from acting then.
                if (getPresenter() != null && getPresenter().hasView()) {
                    getPresenter().onScroll(layoutManager);
                }
            }
        });
    }

    @Override
    public void showLoader() {
        // This overrides the base version, so the screen shows its own progress bar instead of the
        // activity's loader.
        mLoader.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoader() {
        mLoader.setVisibility(View.GONE);
    }

    @Override
    public void displayComingSoon() {
        mList.setVisibility(View.GONE);
        mComingSoon.setVisibility(View.VISIBLE);
    }

    @Override
    public void displayInstagramFeed(APIResponseSocialMediaInstagram feed) {
        // A page with no data adds nothing. Posts are appended in the order given, after those
        // from earlier pages.
        if (feed.getData() != null) {
            for (APIResponseSocialMediaInstagram.Post post : feed.getData()) {
                mAdapter.add(post.getText(), post.getImage(), post.getCreatedTime());
            }
        }
    }

    @Override
    public void displayFacebookFeed(APIResponseSocialMediaFacebook feed) {
        // The adapter is never cleared, so each page adds to the posts already shown, the same as
        // for the other two feeds.
        if (feed.getData() != null) {
            for (APIResponseSocialMediaFacebook.Post post : feed.getData()) {
                mAdapter.add(post.getText(), post.getImage(), post.getCreatedTime());
            }
        }
    }

    @Override
    public void displayTwitterFeed(APIResponseSocialMediaTwitter feed) {
        if (feed.getData() != null) {
            for (APIResponseSocialMediaTwitter.Post post : feed.getData()) {
                mAdapter.add(post.getText(), post.getImage(), post.getCreatedTime());
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_social_feed;
    }

    @Override
    public int getTitle() {
        return 0;
    }

    private static class PostsAdapter extends RecyclerView.Adapter<PostHolder> {

        /**
         * Each entry is {text, image URL, time} at indexes 0, 1 and 2, as onBindViewHolder reads
         * them.
         */
        private final List<String[]> mPosts = new ArrayList<>();

        void add(String text, String image, String time) {
            mPosts.add(new String[]{text, image, time});
            // Only the new last position is announced; an 11th post inserts at position 10, so
            // existing rows are not rebound.
            notifyItemInserted(mPosts.size() - 1);
        }

        @NonNull
        @Override
        public PostHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PostHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.social_post_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PostHolder holder, int position) {
            String[] post = mPosts.get(position);
            holder.text.setText(post[0]);
            holder.time.setText(post[2]);
            // Visibility is set on every bind because holders are recycled. Without it, a row with
            // no image could keep the previous row's visible image view.
            holder.image.setVisibility(TextUtils.isEmpty(post[1]) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(post[1])) {
                // Glide loads only when there is a URL. Otherwise the view stays GONE.
                Glide.with(holder.image).load(post[1]).into(holder.image);
            }
        }

        @Override
        public int getItemCount() {
            return mPosts.size();
        }
    }

    private static class PostHolder extends RecyclerView.ViewHolder {
        final TextView text;
        final TextView time;
        final ImageView image;

        PostHolder(View view) {
            super(view);
            text = view.findViewById(R.id.social_post_text);
            time = view.findViewById(R.id.social_post_time);
            image = view.findViewById(R.id.social_post_image);
        }
    }
}
