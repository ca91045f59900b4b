/*
 * Collects a six-digit verification code from six digit boxes and sends it to
 * VerifyPhonePresenter, which reports success through sendToHomeScreen. Each box gets three
 * listeners: typing moves focus right (hiding the keyboard after the last box), deleting in an
 * empty box moves focus left, and focusing a box clears it. The next button joins the boxes' text
 * in list order and submits only a full six-character code.
 */
package com.calteto.radiofx_kernel.ui.fragments.auth;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.calteto.radiofx_kernel.DaggerCore;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.NavigationManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import com.calteto.radiofx_kernel.ui.fragments.BaseFragment;
import com.calteto.radiofx_kernel.ui.presenters.VerifyPhonePresenter;
import com.calteto.radiofx_kernel.ui.views.VerifyPhoneView;
import com.calteto.radiofx_kernel.utils.Utils;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.List;

import javax.inject.Inject;

public class PhoneVerifyFragment extends BaseFragment<VerifyPhonePresenter> implements VerifyPhoneView {

    @BindView(R.id.verify_phone_number)
    TextView infoText;

    @BindViews({R.id.digit_1, R.id.digit_2, R.id.digit_3, R.id.digit_4, R.id.digit_5, R.id.digit_6})
    List<EditText> digits;

    private DisposableObserver<EditText> disposable;
    private DisposableObserver<EditText> checkForEmptyDisposable;

    /**
     * Goes up when a box gets text and down when a box that held text is emptied.
     */
    private int filledCount = 0;
    @Inject
    GlobalAppToggle mGlobalAppToggle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to run here so that mGlobalAppToggle is set before sendToHomeScreen reads
        // it.
        DaggerCore.getComponent().inject(PhoneVerifyFragment.this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The phone comes from the stored registration request, which therefore has to exist
        // before this screen opens. infoText is used right after the base call, which must already
        // have bound it.
        String phone = Utils.getPrettyPhone(RealmManager.realmManager().getRequestUserRegistration().getData().getPhone());
        infoText.setText(String.format(getString(R.string.please_enter_the_code), phone));
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // fromIterable emits the six boxes synchronously, so every box has its listeners before
        // this method returns.
        disposable = Observable.fromIterable(digits).subscribeWith(new DisposableObserver<EditText>() {
            @Override
            public void onNext(EditText digit) {
                digit.addTextChangedListener(getTextWatcher(digit));
                digit.setOnKeyListener(getKeyListener(digit));
                digit.setOnFocusChangeListener(getFocusListener(digit));
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private View.OnFocusChangeListener getFocusListener(EditText digit) {
        return (v, hasFocus) -> {
            if (hasFocus) {
                // Clearing on focus lets the user retype a box by tapping it. It also fires the
                // text watcher, which lowers filledCount if the box held text.
                digit.setText("");
            }
        };
    }

    private View.OnKeyListener getKeyListener(EditText digit) {
        return (view, keyCode, keyEvent) -> {

            // Only non-up events count, so one press moves focus once. The move happens only when
            // the box is already empty: the first delete erases the digit, and the next one steps
            // back.
            if ((keyCode == KeyEvent.KEYCODE_DEL) && keyEvent.getAction() != KeyEvent.ACTION_UP) {
                if (((EditText) view).getText().toString().isEmpty()) {
                    TextView prevView = (TextView) digit.focusSearch(View.FOCUS_LEFT);
                    if (prevView != null) prevView.requestFocus();
                }
            }
            // Returning false leaves the key event to normal handling, so the delete still reaches
            // the field.
            return false;
        };
    }

    private TextWatcher getTextWatcher(EditText digit) {
        return new TextWatcher() {
            public boolean wasEmpty;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Records whether the box was empty before this edit, so clearing an already-empty
                // box does not lower filledCount.
                if (s.toString().isEmpty()) {
                    wasEmpty = true;
                } else {
                    wasEmpty = false;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().isEmpty()) {
                    // Moving focus right fires the next box's focus listener, which clears
                    // whatever it held.
                    filledCount++;
                    if (digit.getId() == R.id.digit_6) {
                        Utils.hideKeyboard(digit);
                    } else {
                        TextView nextView = (TextView) digit.focusSearch(View.FOCUS_RIGHT);
                        if (nextView != null) nextView.requestFocus();
                    }

                } else {
                    // For example, deleting "5": beforeTextChanged set wasEmpty to false, so
                    // filledCount drops by one, and wasEmpty is set so that a repeated clear is
                    // not counted again.
                    if (wasEmpty == false) {
                        filledCount--;
                        wasEmpty = true;
                    }
                }
            }
        };
    }

    @OnClick(R.id.next_button)
    public void nextButtonClick() {
        checkForEmptyDisposable = Observable.fromIterable(digits).subscribeWith(new DisposableObserver<EditText>() {
            String number = "";

            @Override
            public void onNext(EditText digit) {
                if (digit.getText().toString().isEmpty()) {
                    // Every empty box gets the error, not just the first, and is left out of
                    // number.
                    digit.setError("Please enter a number");
                } else {
                    number += digit.getText().toString();
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
                // Any empty box leaves the string shorter than six characters, so nothing is
                // submitted.
                if (number.length() != 6) return;
                getPresenter().submitVerifyNumber(getContext(), number);

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Either observer may still be null here; checkForEmptyDisposable stays null until the
        // next button is tapped.
        if (disposable != null && !disposable.isDisposed()) disposable.dispose();
        if (checkForEmptyDisposable != null && !checkForEmptyDisposable.isDisposed())
            checkForEmptyDisposable.dispose();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_phone_verify;
    }

    @Override
    public int getTitle() {
        return 0;
    }

    @Override
    protected VerifyPhonePresenter createPresenter() {
        return VerifyPhonePresenter.getInstance();
    }

    @Override
    public void sendToHomeScreen(String userId) {
        NavigationManager.getInstance().sendToHomeScreen(getContext(), userId, mGlobalAppToggle.isSingleStation());
    }

}
