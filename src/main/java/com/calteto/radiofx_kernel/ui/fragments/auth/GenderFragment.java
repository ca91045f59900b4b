/*
 * A registration step that records the gender picked in a radio group and then shows the
 * phone-number screen. Both steps happen in nextButtonClick, and the view comes from the
 * superclass in onCreateView.
 */
package com.calteto.radiofx_kernel.ui.fragments.auth;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.NavigationManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.ui.fragments.BaseFragment;
import com.calteto.radiofx_kernel.ui.presenters.BasePresenter;

public class GenderFragment extends BaseFragment {

    @BindView(R.id.gender_radio)
    RadioGroup radioGroup;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return fragmentView;
    }

    @OnClick(R.id.next_button)
    public void nextButtonClick() {
        // Maps the checked button to the stored strings male or female. If nothing is checked (the
        // id is -1) or another button is checked, nothing is saved, but navigation still goes
        // ahead.
        final int selectedId = radioGroup.getCheckedRadioButtonId();
        if (selectedId == R.id.radio_male) {
            RealmManager.realmManager().saveRequestGender("male");
        } else if (selectedId == R.id.radio_female) {
            RealmManager.realmManager().saveRequestGender("female");
        }
        NavigationManager.getInstance().showPhoneNumberFragment(getActivity().getSupportFragmentManager());
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_gender;
    }

    @Override
    public int getTitle() {
        return 0;
    }
}
