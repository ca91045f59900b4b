/*
 * Displays a web page whose URL and toolbar color come from the intent extras written by
 * getCallingIntent. onCreate runs handleIntent before loadWebView, because loadWebView loads the
 * url field that handleIntent sets. handleIntent also colors the toolbar and the status bar, and
 * the agree button acts as a back press.
 */
package com.calteto.radiofx_kernel.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.ui.presenters.BasePresenter;

public class WebViewActivity extends BaseActivity {

    private static final String LINK_URL = "LINK_URL";
    private static final String TOOLBAR_COLOR = "TOOLBAR_COLOR";

    @BindView(R.id.webview) WebView webView;
    @BindView(R.id.toolbar) Toolbar toolbar;

    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before loadWebView, which loads the url set here.
        handleIntent();
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        loadWebView();
    }

    private void handleIntent() {
        url = getIntent().getStringExtra(LINK_URL);
        int color = ContextCompat.getColor(this, R.color.colorPrimaryDark);
        // A missing or unparsable TOOLBAR_COLOR makes parseColor throw, which leaves the
        // colorPrimaryDark default; a value such as "#3366FF" is used as given.
        try {
            String colorString = getIntent().getStringExtra(TOOLBAR_COLOR);
            color = Color.parseColor(colorString);
        }
        catch (Exception e) {
            // ignore, color defaults to colorPrimaryDark
            e.printStackTrace();
        }
        toolbar.setBackgroundColor(color);
        // The status bar color is derived from the toolbar color through getDarkVariant.
        changeStatusBarColor(getDarkVariant(color));
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @OnClick (R.id.agreed_button)
    public void agreed(View view) {
        onBackPressed();
    }

    private void loadWebView() {
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setSupportZoom(true);
        ws.setDomStorageEnabled(true);
        ws.setLoadWithOverviewMode(true); //Zoom out
        ws.setDatabaseEnabled(true);
        ws.setBuiltInZoomControls(true);
        ws.setPluginState(WebSettings.PluginState.ON);
        ws.setAllowFileAccess(true);
        ws.enableSmoothTransition();
        ws.setDisplayZoomControls(false);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setLoadsImagesAutomatically(true);
        // Scrollbars
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(false);
        // access permissions granted to the loaded page
        if (Build.VERSION.SDK_INT >= 16) {
            ws.setAllowUniversalAccessFromFileURLs(false);
            ws.setAllowFileAccessFromFileURLs(false);
            ws.setAllowContentAccess(true);
        }
        webView.setWebChromeClient(new WebChromeClient());
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view;
    }

    /**
     * Builds the intent this activity reads, with url under LINK_URL and toolbarColor under
     * TOOLBAR_COLOR. toolbarColor may be a color string accepted by Color.parseColor, or null to
     * get the default color.
     */
    public static Intent getCallingIntent(Context context, String url, String toolbarColor) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(LINK_URL, url);
        intent.putExtra(TOOLBAR_COLOR, toolbarColor);
        return intent;
    }

}
