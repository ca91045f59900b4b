/*
 * Collects a first and last name during registration. Tapping the next button checks that neither
 * field is empty, stores both names through RealmManager and moves on to the birthday step. Each
 * field's TextInputLayout shows an error when its field is empty at submit time. A text watcher
 * hides that error as soon as the field holds text again. The fragment has no presenter of its
 * own.
 */
package com.calteto.radiofx_kernel.ui.fragments.auth;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputLayout;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.NavigationManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.ui.fragments.BaseFragment;
import com.calteto.radiofx_kernel.ui.presenters.BasePresenter;

public class NameFragment extends BaseFragment {

    @BindView(R.id.first_name_l)
    TextInputLayout firstNameC;

    @BindView(R.id.last_name_l)
    TextInputLayout lastNameC;

    @BindView(R.id.first_name)
    EditText firstName;

    @BindView(R.id.last_name)
    EditText lastName;

    @BindView(R.id.tems_privacy)
    TextView terms;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The terms string is HTML. LinkMovementMethod is what makes its links respond to taps;
        // without it the links render but do nothing.
        terms.setText(Html.fromHtml(getString(R.string.terms_conds)));
        terms.setMovementMethod(LinkMovementMethod.getInstance());
        setTextWatchers();
    }

    @OnClick(R.id.next_button)
    public void nextButtonClick() {
        // Both fields are checked before the early return so both errors can show at once. For
        // example, first "Ann" and last "" hides the first-name error, shows the last-name error
        // and saves nothing.
        boolean haveError = false;
        // Only an empty string fails here, so a name made only of spaces passes.
        if (firstName.getText().toString().isEmpty()) {
            firstNameC.setErrorEnabled(true);
            firstNameC.setError(getString(R.string.field_cant_be_empty));
            haveError = true;
        } else {
            firstNameC.setErrorEnabled(false);
        }

        if (lastName.getText().toString().isEmpty()) {
            lastNameC.setErrorEnabled(true);
            lastNameC.setError(getString(R.string.field_cant_be_empty));
            haveError = true;
        } else {
            lastNameC.setErrorEnabled(false);
        }

        if (haveError) return;

        // The names are saved exactly as typed, and only after both checks pass; then navigation
        // moves to the birthday step.
        RealmManager.realmManager().saveRequestNames(firstName.getText().toString(), lastName.getText().toString());
        NavigationManager.getInstance().showBirthDayFragment(getActivity().getSupportFragmentManager());
    }

    @Override
    protected BasePresenter createPresenter() {
        // There is no presenter, so the validation and saving all happen in this fragment.
        return null;
    }

    @Override
    public int getTitle() {
        return 0;
    }

    private void setTextWatchers() {
        firstName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This only hides the error. An emptied field shows its error again only on the
                // next submit.
                if (!s.toString().isEmpty()) firstNameC.setErrorEnabled(false);
            }
        });
        lastName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().isEmpty()) lastNameC.setErrorEnabled(false);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_registration;
    }

}
