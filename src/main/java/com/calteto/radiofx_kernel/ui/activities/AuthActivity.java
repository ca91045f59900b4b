/*
 * Hosts the sign-in and sign-up screens and runs the Facebook login flow. onCreate picks the first
 * fragment from the intent extras, or sends the user straight to the home screen when no extra is
 * set. For Facebook, loginWithFacebook starts the SDK, onActivityResult passes the result to
 * callbackManager, and onSuccess stores the token and a flag. onResume then hands the token to the
 * presenter, which answers through onFacebookLoginSuccessful or onFacebookLoginFailed and shows or
 * hides the loader. The presenter comes from AuthPresenter.getInstance rather than being created
 * for each activity.
 */
package com.calteto.radiofx_kernel.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.calteto.radiofx_kernel.DaggerCore;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.NavigationManager;
import com.calteto.radiofx_kernel.managers.PreferencesManager;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import com.calteto.radiofx_kernel.ui.fragments.auth.LetsGetStartedFragment;
import com.calteto.radiofx_kernel.ui.fragments.auth.SignInFragment;
import com.calteto.radiofx_kernel.ui.fragments.auth.SignUpFragment;
import com.calteto.radiofx_kernel.ui.presenters.AuthPresenter;
import com.calteto.radiofx_kernel.ui.views.AuthView;
import com.calteto.radiofx_kernel.utils.AnalyticsHelper;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class AuthActivity extends BaseActivity<AuthPresenter> implements SignUpFragment.SignUpInteractionListener,
        SignInFragment.SignInInteractionListener, LetsGetStartedFragment.GetStartedInteractionListener, AuthView {

    /**
     * Injected in onCreate, and null before that point.
     */
    @Inject
    GlobalAppToggle mGlobalAppToggle;
    private CallbackManager callbackManager;
    /**
     * token and shouldMakeApiCall pass the login result once from the Facebook callback to
     * onResume.
     */
    private String token;
    private boolean shouldMakeApiCall;
    private AlertDialog loadingIndicator;
    /**
     * Set only by the get-started overload. It decides whether a successful login also clears the
     * back stack and opens the home screen.
     */
    private boolean mIsLetsGetStarted;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_auth;
    }

    @Override
    protected AuthPresenter createPresenter() {
        return AuthPresenter.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must happen before the branches below, because the home-screen branch reads
        // mGlobalAppToggle.
        DaggerCore.getComponent().inject(this);
        NavigationManager navigationManager = NavigationManager.getInstance();
        // Only the presence of these extras matters, and they are checked in this order.
        if (getIntent().hasExtra("LOG_IN")) {
            navigationManager.showLogInFragment(mFragmentManager);
        } else if (getIntent().hasExtra("SIGN_UP")) {
            navigationManager.showSignUpFragmentNoBackStack(mFragmentManager);
        } else if (getIntent().hasExtra("GET_STARTED")) {
            navigationManager.showGetStartedFragment(mFragmentManager);
        } else {
            navigationManager.sendToHomeScreen(this, mGlobalAppToggle.isSingleStation());
        }

        // The callback must be registered before the login result arrives, which onActivityResult
        // then passes on.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The API call is deferred until the activity resumes
                        token = loginResult.getAccessToken().getToken();
                        shouldMakeApiCall = true;
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException e) {
                        e.printStackTrace();
                    }
                });
    }

    @Override
    public void onRadioFxSignUp() {
        NavigationManager.getInstance().showNameFragmentBackStack(mFragmentManager);
    }

    @Override
    public void onRadioFxSignIn() {
        NavigationManager.getInstance().showRequestTempPasswordFragment(mFragmentManager);
    }

    @Override
    public void onFacebookSignUp() {
        AnalyticsHelper.trackUserFacebookSignUp();
        loginWithFacebook();
    }

    @Override
    public void onFacebookSignUp(boolean invite) {
        mIsLetsGetStarted = true;
        AnalyticsHelper.trackUserFacebookSignUp();
        loginWithFacebook();
    }

    @Override
    public void onFacebookSignIn() {
        loginWithFacebook();
    }

    private void loginWithFacebook() {
        // Logging out first clears any existing Facebook session, so the login that follows gives
        // a new token.
        LoginManager.getInstance().logOut();
        List<String> permissionNeeds = new ArrayList<>(2);
        permissionNeeds.add("email");
        permissionNeeds.add("public_profile");
        LoginManager.getInstance().logInWithReadPermissions(this, permissionNeeds);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook callback fires only through this call.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onFacebookLoginSuccessful() {

        PreferencesManager.setCompletedTutorial(this);
        AnalyticsHelper.formEventEngUser("Engaged Listeners", "Logged In");
        AnalyticsHelper.formEventTotalActvity("Total Activity", "Total logins");
        AnalyticsHelper.trackUserLogIn();

        setResult(RESULT_OK);
        if (mIsLetsGetStarted) {
            NavigationManager.getInstance().sendToClearStackHomeActivity(this, mGlobalAppToggle.isSingleStation());
        }
        finish();
    }

    @Override
    public void onFacebookLoginFailed() {
        Toast.makeText(this, "Failed to login through Facebook", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void sendToHomeScreen() {
        NavigationManager.getInstance().sendToClearStackHomeActivity(this, mGlobalAppToggle.isSingleStation());
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the call so that later resumes do not send the token again.
        if (shouldMakeApiCall) {
            shouldMakeApiCall = false;
            getPresenter().registerWithFacebook(this, token);
        }
    }

    @Override
    public void showLoader() {
        if (loadingIndicator == null) {
            AlertDialog.Builder indicatorBuilder = new AlertDialog.Builder(this);
            indicatorBuilder.setView(R.layout.loading_indicator_view);
            indicatorBuilder.setCancelable(false);
            loadingIndicator = indicatorBuilder.create();
        }
        if (!loadingIndicator.isShowing()) {
            loadingIndicator.show();
        }
    }

    @Override
    public void hideLoader() {
        if (loadingIndicator != null) {
            if (loadingIndicator.isShowing()) {
                loadingIndicator.dismiss();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing the loader here keeps the dialog from outliving the activity's window.
        callbackManager = null;
        hideLoader();
        super.onDestroy();
    }
}
