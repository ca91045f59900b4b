/*
 * Shows the sign-up screen and forwards taps on its three buttons to the host activity, which must
 * implement SignUpInteractionListener. The listener is set in onAttach and cleared in onDetach,
 * and every click handler checks it for null, so taps outside that span are dropped. ButterKnife
 * binding happens in onCreateView and is released in onDestroyView through the stored Unbinder.
 */
package com.calteto.radiofx_kernel.ui.fragments.auth;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.ui.fragments.BaseFragment;
import com.calteto.radiofx_kernel.ui.presenters.BasePresenter;

public class SignUpFragment extends BaseFragment {
    private static final String TAG = "SignUpFragment";

    private SignUpInteractionListener interactionListener;
    private Unbinder unbinder;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sign_up;
    }

    @Override
    public int getTitle() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);

        Button button = view.findViewById(R.id.signup_radiofx);
        // Fills the app name into the sign_up_app format string to build the in-app button label.
        button.setText(getString(R.string.sign_up_app, getString(R.string.app_name)));
        return view;
    }

    @OnClick(R.id.signup_radiofx)
    public void signUpClick() {
        if (interactionListener != null) {
            interactionListener.onRadioFxSignUp();
        }
    }

    @OnClick(R.id.signup_facebook)
    public void signUpFacebookClick() {
        if (interactionListener != null) {
            interactionListener.onFacebookSignUp();
        }
    }

    /**
     * The standalone Facebook button does the same as signup_facebook: both end in
     * onFacebookSignUp.
     */
    @OnClick(R.id.signup_facebook_button)
    public void signUpFacebookButtonClick() {
        if (interactionListener != null) {
            interactionListener.onFacebookSignUp();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof SignUpInteractionListener) {
            interactionListener = (SignUpInteractionListener) context;
        } else {
            // Rejects a host without the interface at attach time, instead of leaving the listener
            // null and ignoring every tap.
            throw new RuntimeException(context.toString()
                    + " must implement " + SignUpInteractionListener.class.getName());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        interactionListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the bind in onCreateView; the binding throws IllegalStateException if it is
        // unbound twice.
        unbinder.unbind();
    }

    @Override
    protected BasePresenter createPresenter() {
        // Returns null because the screen has no presenter logic, only click forwarding.
        return null;
    }


    /**
     * A Interaction Listener Fragment to Activity communication
     */
    public interface SignUpInteractionListener {
        void onRadioFxSignUp();
        void onFacebookSignUp();
    }
}
