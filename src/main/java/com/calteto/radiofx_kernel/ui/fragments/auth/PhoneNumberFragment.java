/*
 * Takes the user's phone number during registration. On submit it checks the number with
 * PhoneInputLayout, stores its digits through RealmManager and asks PhoneNumberPresenter to start
 * registration. The presenter answers through the PhoneNumberView callbacks: sendToVerify goes to
 * phone verification, and sendToLogin goes to the temporary-password screen with the number
 * prefilled.
 */
package com.calteto.radiofx_kernel.ui.fragments.auth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.lamudi.phonefield.Countries;
import com.lamudi.phonefield.PhoneInputLayout;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.NavigationManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.ui.fragments.BaseFragment;
import com.calteto.radiofx_kernel.ui.presenters.PhoneNumberPresenter;
import com.calteto.radiofx_kernel.ui.views.PhoneNumberView;
import com.calteto.radiofx_kernel.utils.Utils;

public class PhoneNumberFragment extends BaseFragment<PhoneNumberPresenter> implements PhoneNumberView {

    @BindView(R.id.phone_number_c)
    PhoneInputLayout phoneNumberC;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_phone;
    }

    @Override
    public int getTitle() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return fragmentView;
    }

    @OnClick(R.id.next_button)
    public void nextButtonClick() {
        // An invalid number shows the error and stops here, so nothing is stored and the presenter
        // is not called.
        if (!phoneNumberC.isValid()) {
            phoneNumberC.setError(getString(R.string.invalid_phone_number));
            return;
        }
        // The spinner's selected position is used as an index into Countries.COUNTRIES, so this is
        // the digit count of the chosen country's dial code; for example, 44 gives 2.
        int dialCodeSize = String.valueOf(Countries.COUNTRIES.get(phoneNumberC.getSpinner().getSelectedItemPosition()).getDialCode()).length();
        // Non-digit characters are stripped before saving. The save comes before the presenter
        // call, which is given no number of its own.
        String phoneNumber = Utils.onlyDigits(phoneNumberC.getPhoneNumber());
        RealmManager.realmManager().saveRequestPhoneNumber(phoneNumber);
        getPresenter().requestUserRegistration(getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Preselects the US entry in the country picker.
        phoneNumberC.setDefaultCountry("us");
    }

    @Override
    protected PhoneNumberPresenter createPresenter() {
        return PhoneNumberPresenter.newInstance();
    }

    @Override
    public void sendToVerify() {
        NavigationManager.getInstance().showVerifyPhoneFragment(getActivity().getSupportFragmentManager());
    }

    @Override
    public void sendToLogin() {
        // Hands over the number as the layout returns it, not reduced to digits.
        // RequestTempPasswordFragment fills it in and submits it at once.
        String phoneNumber = phoneNumberC.getPhoneNumber();
        NavigationManager.getInstance().showRequestTempPasswordFragment(getActivity().getSupportFragmentManager(), phoneNumber);
    }

}
