/*
 * Loading screen that routes the user to the tutorial or the home screen. onCreate injects
 * dependencies, shows the host app's logo and refreshes the push token for a stored user.
 * onPostResume then takes one of two paths, chosen by the injected toggle: single-station apps
 * first fetch and save users, and other apps wait two seconds. The pending request and timer live
 * in fields, so a later resume or onDestroy can cancel them.
 */
package com.calteto.radiofx_kernel.ui.activities;

import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.iid.FirebaseInstanceId;
import com.calteto.radiofx_kernel.DaggerCore;
import com.calteto.radiofx_kernel.LibCore;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.NavigationManager;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.apiResponseActivate.ApiResponseActivateData;
import com.calteto.radiofx_kernel.model.apiResponseActivate.ApiResponseActivateMeta;
import com.calteto.radiofx_kernel.rest.ApiManager;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import com.calteto.radiofx_kernel.ui.presenters.BasePresenter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

public class LoadingActivity extends BaseActivity {

    @Inject
    GlobalAppToggle mGlobalAppToggle;

    private Disposable mDisposable;
    private Timer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Injection comes before super.onCreate because getLayoutId reads mGlobalAppToggle, and
        // that field is null until injection has run.
        DaggerCore.getComponent().inject(this);

        super.onCreate(savedInstanceState);

        ImageView logo = findViewById(R.id.logo);
        try {
            // The logo comes from the package named by LibCore's app id, looked up as a drawable
            // called small_logo. If that package is not found, the exception is ignored and the
            // logo keeps the image from the layout.
            Resources res = getPackageManager().getResourcesForApplication(LibCore.getCore().getAppId());
            logo.setImageDrawable(res.getDrawable(res.getIdentifier("small_logo", "drawable", LibCore.getCore().getAppId())));
        } catch (PackageManager.NameNotFoundException nnfe) {}

        logo.invalidate();

        String firebaseToken = FirebaseInstanceId.getInstance().getToken();

        // The token is refreshed only when both the user meta and the user record are stored. The
        // stored JWT is sent with a "JWT " prefix.
        ApiResponseActivateMeta userMeta = RealmManager.realmManager().getUserMeta();
        if (userMeta != null) {
            String jwt = "JWT " + userMeta.getJwt();
            ApiResponseActivateData user = RealmManager.realmManager().getUser();
            if (user != null) {
                ApiManager.refreshToken(this, jwt, firebaseToken, user.getAttributes().getUsername());
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        if (mGlobalAppToggle.isSingleStation()) {
            // A request left from an earlier resume is dropped, so only the latest one routes on.
            if (mDisposable != null) {
                mDisposable.dispose();
            }
            // Requests page 0 with up to 100 users and an empty string argument. The work runs on
            // the single scheduler and the result is delivered on the main thread, so the UI can
            // be touched in the callbacks.
            mDisposable = ApiManager.getUsers(LoadingActivity.this, 0, 100, "", mGlobalAppToggle.isSingleStation())
                    .subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSuccess(response -> {
                        // Failed, bodiless or empty responses are turned into errors here, so they
                        // reach the error dialog instead of the success branch. For example, a
                        // successful response whose data list has 0 items throws and shows the
                        // dialog.
                        if (!response.isSuccessful() || response.body() == null || response.body().getData().size() == 0) {
                            throw new Exception();
                        }
                    })
                    .subscribe(response -> {
                       if (response.isSuccessful() && response.body() != null && response.body().getData().size() != 0) {
                           RealmManager.realmManager().saveUsers(response.body().getData());
                           // A successful load also turns on auto_play in shared preferences
                           // before navigating.
                           PreferencesManager.getSharedPreferences(LoadingActivity.this).edit().putBoolean("auto_play", true).apply();
                           if (PreferencesManager.isTutorialCompleted(LoadingActivity.this)) {
                                NavigationManager.getInstance().sendToHomeScreen(LoadingActivity.this, mGlobalAppToggle.isSingleStation());
                           } else {
                                NavigationManager.getInstance().sendToTutorial(LoadingActivity.this);
                           }

                           // The activity finishes after starting the next screen, so pressing
                           // back does not return to this loading screen.
                           finish();
                    };

            }, error -> {

                    // create dialog
                    AlertDialog.Builder dialog = new AlertDialog.Builder(LoadingActivity.this);
                    dialog.setTitle(R.string.error);
                    dialog.setMessage(R.string.something_went_wrong);
                    // Pressing OK closes the activity, so the user is not left on a loading screen
                    // that cannot continue.
                    dialog.setPositiveButton(R.string.ok, (dialogInterface, i) -> {
                        finish();
                    });
                    dialog.create().show();
            });
        } else {

            TimerTask timerTask = new TimerTask() {
                @Override
                public boolean cancel() {
                    return super.cancel();
                }

                @Override
                public long scheduledExecutionTime() {
                    return super.scheduledExecutionTime();
                }

                @Override
                public void run() {
                    // run executes on the Timer's own background thread, not the main thread, so
                    // the navigation and the finish call are made from that thread.
                    if (PreferencesManager.isTutorialCompleted(LoadingActivity.this)) {
                        NavigationManager.getInstance().sendToHomeScreen(LoadingActivity.this, mGlobalAppToggle.isSingleStation());
                    } else {
                        NavigationManager.getInstance().sendToTutorial(LoadingActivity.this);
                    }

                    finish();

                }
            };

            // Navigation happens 2000 ms after the latest onPostResume; a timer from an earlier
            // resume is cancelled, and so is the last one when the activity is destroyed.
            if (mTimer != null) {
                mTimer.cancel();
            }
            mTimer = new Timer();
            mTimer.schedule(timerTask, 2000L);
        }

    }

    @Override
    protected int getLayoutId() {

        // The toggle picks between a splash layout and the plain loading layout.
        if (mGlobalAppToggle.isLoadingSplash()) {
            return R.layout.splash_screen_layout;
        } else {
            return R.layout.activity_loading;
        }
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is used by this activity.
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Disposing the subscription stops a response that arrives late from navigating or showing
        // a dialog for an activity that has already been destroyed.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
    }
}
