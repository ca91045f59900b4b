/*
 * Shows the sign-in screen and turns taps on its three buttons into calls on the host activity,
 * which must implement SignInInteractionListener. onAttach captures the host as the listener and
 * onDetach drops it, so clicks that land outside that window do nothing. onCreateView binds the
 * click handlers through ButterKnife and keeps the returned Unbinder, which onDestroyView
 * releases. The in-app button's label is built from the app name at that same point.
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

public class SignInFragment extends BaseFragment {
    private static final String TAG = "SignInFragment";

    private SignInInteractionListener interactionListener;
    private Unbinder unbinder;

    @Override
    protected BasePresenter createPresenter() {
        // No presenter is used; this screen only forwards clicks.
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_sign_in;
    }

    @Override
    public int getTitle() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        Button button = view.findViewById(R.id.signin_radiofx);
        // The sign_in_app string is a format template, and the app name is inserted into it as its
        // argument.
        button.setText(getString(R.string.sign_in_app, getString(R.string.app_name)));
        return view;
    }

    @OnClick(R.id.signin_radiofx)
    public void signInClick() {
        if (interactionListener != null) {
            interactionListener.onRadioFxSignIn();
        }
    }

    @OnClick(R.id.signin_facebook)
    public void signInFacebookClick() {
        if (interactionListener != null) {
            interactionListener.onFacebookSignIn();
        }
    }

    /**
     * Both Facebook views, signin_facebook and signin_facebook_button, lead to the same
     * onFacebookSignIn call.
     */
    @OnClick(R.id.signin_facebook_button)
    public void signInFacebookButtonClick() {
        if (interactionListener != null) {
            interactionListener.onFacebookSignIn();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof SignInInteractionListener) {
            interactionListener = (SignInInteractionListener) context;
        } else {
            // A host without the interface is rejected on attach; otherwise the listener would
            // stay null and every tap would be silently ignored.
            throw new RuntimeException(context.toString()
                    + " must implement " + SignInInteractionListener.class.getName());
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
        // Pairs with the bind in onCreateView; the SignInFragment_ViewBinding throws
        // IllegalStateException if unbind is called a second time.
        unbinder.unbind();
    }

    /**
     * A Interaction Listener Fragment to Activity communication
     */
    public interface SignInInteractionListener {
        void onRadioFxSignIn();
        void onFacebookSignIn();
    }
}
