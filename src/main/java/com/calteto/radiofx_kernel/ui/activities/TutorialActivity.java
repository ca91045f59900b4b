/*
 * Runs a paged tutorial in which a ViewPager shows the adapter's tutorial fragments. Each page
 * change recolors the next button with that page's color. The next button either advances one page
 * or, at index 3, records completion and moves on to the get-started screen.
 */
package com.calteto.radiofx_kernel.ui.activities;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.NavigationManager;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.ui.adapters.TutorialSlideAdapter;
import com.calteto.radiofx_kernel.ui.fragments.tutorial.TutorialPageFragment;
import com.calteto.radiofx_kernel.ui.presenters.BasePresenter;
import com.rd.PageIndicatorView;

public class TutorialActivity extends BaseActivity {

    @BindView(R.id.next_button)
    Button mNextButton;
    @BindView(R.id.viewpager)
    ViewPager mViewPager;
    @BindView(R.id.pageIndicatorView)
    PageIndicatorView mIndicator;
    @BindView(R.id.already_a_member)
    TextView mAlreadyMemberText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The bound views are used right after this call, so they must be bound by the time
        // super.onCreate returns.
        super.onCreate(savedInstanceState);

        // set app name on already a member text
        mAlreadyMemberText.setText(
                getString(R.string.already_a_member, getString(R.string.app_name)));

        TutorialSlideAdapter adapter = new TutorialSlideAdapter(mFragmentManager);
        mViewPager.setAdapter(adapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Every adapter item must be a TutorialPageFragment or this cast throws; the
                // button color follows whichever page becomes selected.
                TutorialPageFragment page = (TutorialPageFragment) adapter.getItem(position);
                setButtonColor(page.getButtonColor());
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_tutorial;
    }

    @OnClick(R.id.next_button)
    public void getStarted() {
        // Index 3 is the page that ends the tutorial. From index 1 a tap moves smoothly to 2; from
        // index 3 it saves completion, navigates on and finishes, so pressing back does not return
        // here.
        if (mViewPager.getCurrentItem() == 3) {
            PreferencesManager.setCompletedTutorial(this);
            NavigationManager.getInstance().sendToGetStarted(this);
            finish();
        } else {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
        }
    }

    @OnClick(R.id.sign_in)
    public void signIn() {
        NavigationManager.getInstance().sendToSignIn(this, "null");
    }

    private void setButtonColor(int colorId) {
        // colorId is a color resource id, which is resolved to an actual color value before it is
        // applied.
        mNextButton.setBackgroundColor(ContextCompat.getColor(this, colorId));
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }
}
