/*
 * Shows HTML passed in the launching intent inside a JavaScript-enabled WebView and handles every
 * link navigation itself. onPageFinished records the page just loaded in currentUrl.
 * shouldOverrideUrlLoading compares each requested URL with currentUrl and checks
 * backButtonPressed, which the back and up handlers set, to choose between reloading, stepping
 * back and loading the new URL. Playback callbacks from the radio base class start or pause the
 * now-playing animation.
 */
package com.calteto.radiofx_kernel.ui.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.calteto.radiofx_kernel.DaggerCore;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import com.calteto.radiofx_kernel.ui.presenters.BasePresenter;

import javax.inject.Inject;

public class SmartTonesWebView extends RadioInteractorActivity<BasePresenter> {
    private String tag = "STWebview";
    private String currentUrl = "";
    private boolean backButtonPressed= false;

    private static final String LINK_URL = "LINK_URL";
    private static final String TOOLBAR_COLOR = "TOOLBAR_COLOR";

    @Inject
    GlobalAppToggle mGlobalAppToggle;

    @BindView(R.id.webview) WebView webView;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.now_playing_anim_icon)
    LottieAnimationView nowPlayingIcon;

    private boolean overrideGoBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DaggerCore.getComponent().inject(this);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        String uri = getIntent().getStringExtra("uri");
        String html = getIntent().getStringExtra("html");
        webView.loadDataWithBaseURL("file:///" + uri, html, "text/html; charset=utf-8" , "utf-8", null);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(tag, "WEBPAGE FINISHED " + url);

                currentUrl = url;

                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                String nextUrl = request.getUrl().toString();

                Log.e(tag, "currentURL: " + currentUrl + " nextURL: " + nextUrl);

                // Example: with currentUrl "x", a request for "x" and no back press, the page
                // reloads. The same URLs after a back press count as another back step, and any
                // different URL loads normally.
                if (currentUrl.equals(nextUrl) && !backButtonPressed) {
                    // same page requested again, reload it
                    view.reload();
                } else if (currentUrl.equals(nextUrl) && backButtonPressed) {
                    onBackPressed();
                } else {

                    view.loadUrl(nextUrl);
                }

                // The flag is cleared after every intercepted request, so a back press affects
                // only the next one.
                backButtonPressed = false;

                // Returning true stops the WebView from loading the request itself, since each
                // branch above has already handled it.
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                overrideGoBack = true;
            }
        });


        overrideGoBack = false;

        // set title of activity
         String title = getIntent().getStringExtra("title");
         // An empty title leaves the action bar's existing title in place.
         if (!title.isEmpty()) {
             getSupportActionBar().setTitle(title);
         }
    }


    @Override
    public boolean onSupportNavigateUp() {

        // Setting the flag before going back makes the next intercepted request for the current
        // URL continue backwards instead of reloading.
        backButtonPressed = true;

        if (webView.canGoBack()) {
            webView.goBack();
            // Returning false after moving back in the WebView's history reports that up
            // navigation did not leave the activity.
            return false;
        } else {
            return super.onSupportNavigateUp();
        }
    }

    @Override
    public void onBackPressed() {

        backButtonPressed = true;

        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    protected void onBindRadioService() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_stwebview;
    }

    @Override
    protected void onSongInfoUpdated(String newSongInfo) {

    }

    @Override
    protected void onPlaybackStarted() {
        nowPlayingIcon.playAnimation();
    }

    @Override
    protected void onPlaybackPaused() {
        nowPlayingIcon.pauseAnimation();
    }

    @Override
    protected void onPlaybackError() {
        nowPlayingIcon.pauseAnimation();
    }

    @OnClick(R.id.now_playing_anim_icon)
    public void nowPlayingAnimOnClick() {
        //do nothing this activity
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) { // back button
            onBackPressed();
        }

        // Every menu item is reported as handled; only home leads to a back step.
        return true;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }
}
