/*
 * Requests a temporary password for a phone number. On submit it validates the number with
 * PhoneInputLayout and passes it to RequestTempPasswordPresenter, which reports back through
 * sendToVerify to open the screen where that password is used. When the fragment is created
 * through newInstance with a number, the number is filled in and submitted as soon as the view
 * exists.
 */
package com.calteto.radiofx_kernel.ui.fragments.auth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.lamudi.phonefield.PhoneInputLayout;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.NavigationManager;
import com.calteto.radiofx_kernel.ui.fragments.BaseFragment;
import com.calteto.radiofx_kernel.ui.presenters.RequestTempPasswordPresenter;
import com.calteto.radiofx_kernel.ui.views.RequestTempPasswordView;

public class RequestTempPasswordFragment extends BaseFragment<RequestTempPasswordPresenter> implements RequestTempPasswordView {

    /**
     * Argument key for the prefilled number: newInstance writes it, and onViewCreated reads it and
     * then removes it.
     */
    private static final String PHONE_NUMBERS = "phone_numbers";
    @BindView(R.id.phone_number_c)
    PhoneInputLayout phoneNumberC;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_login;
    }

    @Override
    public int getTitle() {
        return 0;
    }

    /**
     * Use this rather than the bare constructor when the number should be filled in and submitted
     * automatically.
     */
    public static RequestTempPasswordFragment newInstance(String phoneNumber) {
        Bundle args = new Bundle();
        args.putString(PHONE_NUMBERS, phoneNumber);
        RequestTempPasswordFragment fragment = new RequestTempPasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return fragmentView;
    }

    @OnClick(R.id.next_button)
    public void nextButtonClick() {
        // An invalid number, typed or prefilled, shows the error and stops before the presenter is
        // called.
        if (!phoneNumberC.isValid()) {
            phoneNumberC.setError(getString(R.string.invalid_phone_number));
            return;
        }
        // The number goes to the presenter as the layout returns it, without stripping non-digits.
        String phoneNumber = phoneNumberC.getPhoneNumber();
        getPresenter().requestTempPassword(getContext(), phoneNumber);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When a number was passed in, it is filled in and submitted at once, with no user tap; an
        // invalid number just shows the error instead. That happens once: the number is then taken
        // out of the arguments, so a recreated view (back from the next step) waits for the user.
        if (getArguments() != null && getArguments().containsKey(PHONE_NUMBERS)) {
            String phoneNumber = getArguments().getString(PHONE_NUMBERS);
            getArguments().remove(PHONE_NUMBERS);
            phoneNumberC.setPhoneNumber(phoneNumber);
            nextButtonClick();
        } else {
            // Only the manual-entry path sets a default country.
            phoneNumberC.setDefaultCountry("us");
        }
    }

    @Override
    protected RequestTempPasswordPresenter createPresenter() {
        return RequestTempPasswordPresenter.getInstance();
    }

    @Override
    public void sendToVerify(String phoneNumber) {
        // Navigates with the fragment manager this fragment belongs to and passes the same number
        // on to the next screen.
        NavigationManager.getInstance().showUseTempPasswordFragment(getFragmentManager(), phoneNumber);
    }

}
