/*
 * Robolectric tests for the help list, a help article, the social links screen, the plain web page
 * and the tones web page. Each test builds a fresh activity with buildActivity(...).setup(), acts
 * through its views, and reads results back from shadows. Started intents are popped from the
 * activity's shadow in start order, so each getNextStartedActivity call consumes one. clickBound
 * runs the main looper around a click, which views bound with ButterKnife need before they
 * respond.
 */
package com.calteto.radiofx_kernel.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.model.HelpItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HelpAndWebScreensTest {

    /** ButterKnife drops a click until the main looper has run its re-enabling post. */
    private static void clickBound(View view) {
        // Idle first so ButterKnife's pending re-enable post has run; otherwise the click that
        // follows would be ignored.
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
        // Idle again so any work the click handler posts, such as finishing the screen, has run
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void helpListOpensArticlesAndFeedbackMail() {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Measure and lay out by hand so the RecyclerView creates child views; without a layout
        // pass getChildAt returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        String[] titles = activity.getResources().getStringArray(R.array.help_items_title);
        // The adapter holds one extra row, the feedback entry at position 0, so every article row
        // is shifted down by one.
        assertEquals(titles.length + 1, list.getAdapter().getItemCount());
        assertEquals("Send us feedback", ((TextView) list.getChildAt(0)).getText().toString());

        // Child 1 is the first article: position 1 minus the feedback row gives titles[0], which
        // the extras are checked against.
        list.getChildAt(1).performClick();
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpDetailsActivity.class.getName(), article.getComponent().getClassName());
        HelpItem item = article.getParcelableExtra("HELP_ITEM");
        assertEquals(titles[0], item.title);
        // The article text is expected to contain the app name taken from resources.
        assertTrue(item.text.contains(activity.getString(R.string.app_name)));

        // The feedback row starts a chooser whose EXTRA_INTENT wraps a mailto intent; this pops
        // the second intent started by the test.
        list.getChildAt(0).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto", mail.getData().getScheme());
    }

    @Test
    public void helpArticleShowsItsTitleAndText() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpDetailsActivity.class)
                .putExtra("HELP_ITEM", new HelpItem("Listening", "Pick a station."));
        // The extra key must be "HELP_ITEM", the same key the list screen was shown to use when it
        // opened this activity.
        HelpDetailsActivity activity = Robolectric.buildActivity(HelpDetailsActivity.class, intent).setup().get();

        assertEquals("Listening", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals("Pick a station.", ((TextView) activity.findViewById(R.id.content)).getText().toString());
        clickBound(activity.findViewById(R.id.back_button));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void getSocialOpensTheHandleWhenAnAppTakesItElseTheUrl() {
        GetSocialActivity activity = Robolectric.buildActivity(GetSocialActivity.class).setup().get();
        ListView titles = activity.findViewById(R.id.listView);
        GridView logos = activity.findViewById(R.id.grid);
        String[] handles = activity.getResources().getStringArray(R.array.get_social_handles);
        String[] urls = activity.getResources().getStringArray(R.array.get_social_urls);
        assertEquals(3, titles.getAdapter().getCount());
        assertEquals(3, logos.getAdapter().getCount());
        assertEquals("Twitter", titles.getAdapter().getItem(0));

        // No app has been registered for the handle yet, so clicking title 1 falls back to opening
        // urls[1].
        titles.performItemClick(null, 1, 1);
        assertEquals(Uri.parse(urls[1]), shadowOf(activity).getNextStartedActivity().getData());

        // Register a resolver for an ACTION_VIEW intent on handles[0], so the package manager
        // reports an app that can take the handle.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "social.app";
        app.activityInfo.name = "social.app.Open";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(handles[0])), app);
        // With that resolver in place, logo 0 opens the handle itself instead of its URL.
        logos.performItemClick(null, 0, 0);
        assertEquals(Uri.parse(handles[0]), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void webPageLoadsInTheGivenColourAndClosesOnAgree() {
        String url = "http://127.0.0.1:8766/terms.html";
        // getCallingIntent packs the URL and the colour string into the intent that starts the
        // screen.
        Intent intent = WebViewActivity.getCallingIntent(RuntimeEnvironment.getApplication(), url, "#336699");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();

        // getLastLoadedUrl reports the URL the screen passed to loadUrl.
        assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar background must be a ColorDrawable holding the parsed colour.
        assertEquals(Color.parseColor("#336699"), ((ColorDrawable) toolbar.getBackground()).getColor());
        clickBound(activity.findViewById(R.id.agreed_button));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void smartTonesPageWalksBackAndItsIconFollowsPlayback() throws Exception {
        // The screen reads the extras "uri", "html" and "title".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmartTonesWebView.class)
                .putExtra("uri", "android_asset/tones").putExtra("html", "<p>Tones</p>").putExtra("title", "Tones");
        ActivityController<SmartTonesWebView> controller = Robolectric.buildActivity(SmartTonesWebView.class, intent).setup();
        SmartTonesWebView activity = controller.get();
        WebView web = activity.findViewById(R.id.webview);

        assertEquals("Tones", activity.getSupportActionBar().getTitle().toString());
        assertEquals("file:///android_asset/tones", shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        assertEquals("<p>Tones</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);

        LottieAnimationView icon = activity.findViewById(R.id.now_playing_anim_icon);
        // The Lottie composition loads off the main thread and is delivered through the main
        // looper, so poll up to 300 times at 10 ms each (about 3 s), idling between polls.
        for (int i = 0; i < 300 && icon.getComposition() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(icon.getComposition());
        // Flush whatever the composition load posted, so the broadcast below is the next task on
        // the looper.
        shadowOf(Looper.getMainLooper()).idle();
        // only the delivery: under Robolectric the animation's frames run it to its end at once
        activity.sendBroadcast(new Intent(RadioInteractorActivity.ACTION_PLAYBACK_STARTED));
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(icon.isAnimating());
        // A paused broadcast with a full idle must leave the icon stopped.
        activity.sendBroadcast(new Intent(RadioInteractorActivity.ACTION_PLAYBACK_PAUSED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(icon.isAnimating());

        // Two history entries: the first back press goes back inside the WebView and keeps the
        // screen open, and the second, with no earlier page left, finishes it.
        shadowOf(web).pushEntryToHistory("file:///android_asset/tones");
        shadowOf(web).pushEntryToHistory("file:///android_asset/tones/next.html");
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
