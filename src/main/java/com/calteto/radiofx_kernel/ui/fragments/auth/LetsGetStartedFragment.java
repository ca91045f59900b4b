/*
 * The opening sign-up screen, offering the app's own sign-up, Facebook sign-up, skipping, and
 * sign-in. Every click handler except signIn forwards to the host activity through
 * GetStartedInteractionListener; signIn calls NavigationManager directly. The host must implement
 * the interface or onAttach throws. The handlers check for null because onDetach clears the
 * listener. onCreateView fills two texts with the app's name before returning the view.
 */
package com.calteto.radiofx_kernel.ui.fragments.auth;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.NavigationManager;
import com.calteto.radiofx_kernel.ui.fragments.BaseFragment;
import com.calteto.radiofx_kernel.ui.presenters.BasePresenter;

public class LetsGetStartedFragment extends BaseFragment {

    /**
     * Implemented by the host activity; the boolean on the Facebook callback is always true from
     * this fragment.
     */
    public interface GetStartedInteractionListener {
        void onRadioFxSignUp();
        void onFacebookSignUp(boolean invite);
        void sendToHomeScreen();
    }

    private GetStartedInteractionListener interactionListener;

    @BindView(R.id.already_a_member) TextView mAlreadyMemberText;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Found with findViewById because it has no bound field. Formatting with app_name keeps
        // the label in step with the app-name resource.
        Button signUpRadioFX = fragmentView.findViewById(R.id.signup_radiofx);
        signUpRadioFX.setText(getString(R.string.sign_up_app, getString(R.string.app_name)));
        // Uses the bound field, so it has to run after the superclass call has produced
        // fragmentView.
        mAlreadyMemberText.setText(getString(R.string.already_a_member, getString(R.string.app_name)));
        return fragmentView;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_lets_get_started;
    }

    @Override
    public int getTitle() {
        return 0;
    }

    @OnClick(R.id.signup_radiofx)
    public void signUpClick() {
        if (interactionListener != null) {
            interactionListener.onRadioFxSignUp();
        }
    }

    /**
     * This handler and the next one pass the same argument, so both Facebook views lead to the
     * same path.
     */
    @OnClick(R.id.signup_facebook)
    public void signUpFacebookClick() {
        if (interactionListener != null) {
            interactionListener.onFacebookSignUp(true);
        }
    }

    @OnClick(R.id.signup_facebook_button)
    public void signUpFacebookButtonClick() {
        if (interactionListener != null) {
            interactionListener.onFacebookSignUp(true);
        }
    }

    @OnClick(R.id.skip_for_now)
    public void skipClick() {
        if (interactionListener != null) {
            interactionListener.sendToHomeScreen();
        }
    }

    @OnClick(R.id.sign_in)
    public void signIn() {
        NavigationManager.getInstance().sendToSignIn(getActivity(), "null");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing here means a wrong host shows up at attach time rather than as silent dead
        // buttons.
        if (context instanceof GetStartedInteractionListener) {
            interactionListener = (GetStartedInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement " + GetStartedInteractionListener.class.getName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this, clicks that arrive late are dropped by the null checks in the handlers.
        interactionListener = null;
    }

}
