/*
 * Shows a set of social links in two ways, a grid of logos and a list of titles, built from three
 * string arrays read in onCreate. The arrays are matched by index. A tap at position n in either
 * view first tries the nth handle as a view intent; if no installed app can handle it, the nth URL
 * opens instead. The grid's adapter picks each logo from the nth title, so every array needs an
 * entry at each index the titles reach.
 */
package com.calteto.radiofx_kernel.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.ui.presenters.BasePresenter;

import java.util.Arrays;
import java.util.List;

public class GetSocialActivity extends BaseActivity{
	@BindView(R.id.listView)    ListView listView;
	@BindView(R.id.grid) 			  GridView grid;
	@BindView(R.id.version_number)   TextView versionNumberHeader;
	@BindView(R.id.any_question_text)   TextView anyQuestions;
	List<String> socialListTitles;
	List<String> socialListHandles;
	List<String> socialListUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arrays.asList wraps the resource arrays as fixed-size lists; handles and URLs must be at
		// least as long as titles, or get(position) throws for taps past the shortest.
		socialListTitles = Arrays.asList(getResources().getStringArray(R.array.get_social_titles));
		socialListHandles = Arrays.asList(getResources().getStringArray(R.array.get_social_handles));
		socialListUrls = Arrays.asList(getResources().getStringArray(R.array.get_social_urls));
		anyQuestions.setText(R.string.get_social);

		versionNumberHeader.setVisibility(View.GONE);

		SocialAdapter socialAdapter = new  SocialAdapter(this,R.layout.social_item,socialListUrls);
		grid.setAdapter(socialAdapter);
		// resolveActivity returns null when nothing matches the handle's URI, which selects the
		// fallback: tapping position 1 with no app for handles[1] launches urls[1].
		grid.setOnItemClickListener((parent, view, position, id) -> {
			{
				Intent i;

				// Prefer the app handle, fall back to the web URL
				i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(socialListHandles.get(position)));
				if (i.resolveActivity(getPackageManager()) != null) {
					startActivity(i);
				} else {
					i.setData(Uri.parse(socialListUrls.get(position)));
					startActivity(i);
				}
			}
		});
		ArrayAdapter<String> arrayAdapter = new
				ArrayAdapter<>(this,
				android.R.layout.simple_list_item_1,
				socialListTitles);
		listView.setAdapter(arrayAdapter);
		// Same handling as the grid, keyed by the list row's position.
		listView.setOnItemClickListener((parent, view, position, id) -> {
			{
				Intent i;

				i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(socialListHandles.get(position)));
				if (i.resolveActivity(getPackageManager()) != null) {
					startActivity(i);
				} else {
					i.setData(Uri.parse(socialListUrls.get(position)));
					startActivity(i);
				}
			}
		});

		versionNumberHeader.setText("Version: 1.1 (2)");

	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_social;
	}

	@Override
	protected BasePresenter createPresenter() {
		return null;
	}
	/**
	 * The adapter's backing list is the URLs, but getCount and the logo choice both come from the
	 * titles, so the titles decide how many cells exist and what each shows.
	 */
	class SocialAdapter extends ArrayAdapter<String> {
		SocialAdapter(Context context, int resource, List<String> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled cell when one is offered and inflates social_item only when none
			// is.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.social_item, parent, false);
			}
			ImageView logoImage = convertView.findViewById(R.id.logo);
			// Matches the exact title text; a title other than these three loads no logo.
			switch (socialListTitles.get(position)) {
				case "Twitter":
					Glide.with(getContext())
							.load(getResources().getDrawable(R.drawable.twitter_logo))
							.into(logoImage);
					break;
				case "Facebook":
					Glide.with(getContext())
							.load(getResources().getDrawable(R.drawable.facebook_logo))
							.into(logoImage);
					break;
				case "LinkedIn":
					Glide.with(getContext())
							.load(getResources().getDrawable(R.drawable.linkedin_logo))
							.into(logoImage);
			}

			return convertView;
		}

		@Override
		public int getCount() {
			return socialListTitles.size();
		}
	}
}
