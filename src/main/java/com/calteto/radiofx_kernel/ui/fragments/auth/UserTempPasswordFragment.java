/*
 * Collects a six-digit code sent to a phone number, one character per EditText, and hands it to
 * UserTempPasswordPresenter. getInstance stores the number in the arguments, onCreateView reads it
 * into phone for the prompt, and onViewCreated attaches a text watcher, key listener and focus
 * listener to each digit field. These listeners share filledCount: the watcher moves focus right
 * after each entry, Delete in an empty field moves it left, and reaching six filled swaps the
 * resend button for submit. A 60-second timer keeps resending disabled until it runs out, and it
 * restarts whenever the presenter reports a new code.
 */
package com.calteto.radiofx_kernel.ui.fragments.auth;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;

import com.calteto.radiofx_kernel.DaggerCore;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.toggles.GlobalAppToggle;
import com.calteto.radiofx_kernel.ui.fragments.BaseFragment;
import com.calteto.radiofx_kernel.ui.presenters.UserTempPasswordPresenter;
import com.calteto.radiofx_kernel.ui.views.UserTempPasswordView;
import com.calteto.radiofx_kernel.utils.Utils;

import io.reactivex.Observable;
import io.reactivex.observers.DisposableObserver;

import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

public class UserTempPasswordFragment extends BaseFragment<UserTempPasswordPresenter> implements UserTempPasswordView {
    /**
     * Bundle key under which getInstance stores the phone number that handleArgs reads back.
     */
    private static final String PHONE_NUMBER = "PHONE_NUMBER";

    @BindView(R.id.verify_phone_number) TextView infoText;
    @BindView(R.id.send_code_again_button) Button sendCodeAgainButton;
    @BindView(R.id.submit_button) Button submitButton;
    @BindViews({ R.id.digit_1, R.id.digit_2, R.id.digit_3, R.id.digit_4, R.id.digit_5, R.id.digit_6 })
    List<EditText> digits;

    /**
     * Running count of digit fields holding text, raised and lowered only by the text watchers;
     * six means the code is complete.
     */
    private int filledCount = 0;

    private String phone;
    private DisposableObserver<EditText> disposable;
    private DisposableObserver<EditText> checkForEmptyDisposable;
    @Inject GlobalAppToggle mGlobalAppToggle;
    /**
     * Held so onDestroyView can cancel the cooldown; each call to initSendNewCodeButton assigns a
     * new timer here.
     */
    private CountDownTimer countDownTimer;

    /**
     * Use this factory so the phone number travels in the arguments and is available again when
     * the fragment is recreated.
     */
    public static UserTempPasswordFragment getInstance(String phoneNumber) {
        UserTempPasswordFragment f = new UserTempPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PHONE_NUMBER, phoneNumber);
        f.setArguments(bundle);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @Inject field mGlobalAppToggle from the app's Dagger component.
        DaggerCore.getComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // phone must be read before the prompt text below is formatted with it.
        handleArgs();
        super.onCreateView(inflater, container, savedInstanceState);
        infoText.setText(String.format(getString(R.string.please_enter_the_code), this.phone));
        // Entry starts at the first box, since digits is in digit_1 to digit_6 order.
        digits.get(0).requestFocus();
        return fragmentView;
    }

    @Override protected UserTempPasswordPresenter createPresenter() {
        return UserTempPasswordPresenter.getInstance();
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initSendNewCodeButton();
        Utils.showKeyboard(view);


        // fromIterable emits the six fields synchronously, so every listener is attached before
        // this statement returns.
        disposable =
                Observable.fromIterable(digits).subscribeWith(new DisposableObserver<EditText>() {
                    @Override public void onNext(EditText digit) {
                        digit.addTextChangedListener(getTextWatcher(digit));
                        digit.setOnKeyListener(getKeyListener(digit));
                        digit.setOnFocusChangeListener(getFocusListener(digit));
                    }

                    @Override public void onError(Throwable e) {
                    }

                    @Override public void onComplete() {
                    }
                });

    }

    @Override public int getLayoutId() {
        return R.layout.fragment_use_temp_password;
    }

    @Override public int getTitle() {
        return 0;
    }

    private void handleArgs() {
        this.phone = getArguments().getString(PHONE_NUMBER);
    }

    private View.OnFocusChangeListener getFocusListener(EditText digit) {
        return (v, hasFocus) -> {
            if (hasFocus) {
                // Clearing on focus lets a tap on a filled box overwrite it; the watcher then sees
                // the text go empty and lowers filledCount.
                digit.setText("");
            }
        };
    }

    // Delete in an empty field moves focus to the previous digit.
    private View.OnKeyListener getKeyListener(EditText digit) {
        return (v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                // Acts on the key-down event only, so one press moves focus once; returning false
                // lets the field still handle Delete itself.
                if (event.getAction() != KeyEvent.ACTION_UP && ((EditText) v).getText()
                        .toString()
                        .isEmpty()) {
                    TextView previousView = (TextView) digit.focusSearch(View.FOCUS_LEFT);
                    if (previousView != null) {
                        previousView.requestFocus();
                    }
                }
            }
            return false;
        };
    }

    private void initSendNewCodeButton() {
        // Greys out and disables resending until the timer below finishes.
        sendCodeAgainButton.setEnabled(false);
        sendCodeAgainButton.setBackgroundColor(ContextCompat.getColor(getContext(),
                R.color.fx_disable_gray));
        sendCodeAgainButton.setTextColor(ContextCompat.getColor(getContext(), R.color.fx_light_gray));
        // 60000 ms in 1000 ms ticks: the label counts 0:59 down to 0:00, two digits each.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Example: 42,300 ms left gives 42 whole seconds and the label 0:42; Locale.US
                // keeps the digits ASCII whatever the device locale.
                sendCodeAgainButton.setText(String.format(UserTempPasswordFragment.this.getString(R.string.send_code_again), String.format(Locale.US, "0:%02d", millisUntilFinished / 1000)));
            }

            @Override
            public void onFinish() {
                // Only now does resending become possible, with a blue background and the label
                // without a countdown.
                sendCodeAgainButton.setEnabled(true);
                sendCodeAgainButton.setText(UserTempPasswordFragment.this.getString(R.string.send_code_again_no_timer));
                sendCodeAgainButton.setBackgroundColor(ContextCompat.getColor(UserTempPasswordFragment.this.getContext(),
                        R.color.fx_havelock_blue));

            }
        };

        countDownTimer.start();
    }

    // Tracks how many digits are filled and advances focus to the next one.
    private TextWatcher getTextWatcher(EditText digit) {
        return new TextWatcher() {
            // Per-field flag set before each edit, so afterTextChanged can tell a deletion from a
            // change to a field that was already empty.
            boolean wasEmpty;

            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (s.toString().isEmpty()) {
                    wasEmpty = true;
                } else {
                    wasEmpty = false;
                }
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override public void afterTextChanged(Editable s) {
                if (!s.toString().isEmpty()) {
                    // Any non-empty result counts; for example, typing 7 into an empty box takes
                    // filledCount from 3 to 4.
                    filledCount++;
                    // The last box closes the keyboard instead of looking for a field to its
                    // right.
                    if (digit.getId() == R.id.digit_6) {
                        Utils.hideKeyboard(digit);
                    } else {
                        TextView nextView = (TextView) digit.focusSearch(View.FOCUS_RIGHT);
                        nextView.requestFocus();
                    }
                } else {
                    // Decrements only on a real non-empty to empty change; for example, focus
                    // clearing a filled box takes 6 to 5. wasEmpty is reset so a second empty
                    // notification does not count again.
                    if (!wasEmpty) {
                        filledCount = filledCount - 1;
                        wasEmpty = true;
                    }
                }

                // Submit and resend never show together: six filled shows submit, and anything
                // else shows resend.
                if (filledCount == 6) {
                    sendCodeAgainButton.setVisibility(View.GONE);
                    submitButton.setVisibility(View.VISIBLE);
                } else {
                    sendCodeAgainButton.setVisibility(View.VISIBLE);
                    submitButton.setVisibility(View.GONE);
                }
            }
        };
    }

    @OnClick(R.id.submit_button) public void nextButtonClick() {
        // Walks the fields in order, marking empty ones with an error and concatenating the rest.
        checkForEmptyDisposable =
                Observable.fromIterable(digits).subscribeWith(new DisposableObserver<EditText>() {
                    public String number = "";

                    @Override public void onNext(EditText digit) {
                        if (digit.getText().toString().isEmpty()) {
                            digit.setError("Please enter a number");
                        } else {
                            number += digit.getText().toString();
                        }
                    }

                    @Override public void onError(Throwable e) {
                    }

                    @Override public void onComplete() {
                        // Example: boxes 1, 2, 3, empty, 5, 6 give 12356, which has length 5, so
                        // nothing is sent and box four keeps its error.
                        if (number.length() != 6) {
                            return;
                        }
                        // The phone is passed through Utils.onlyDigits here, whereas
                        // sendCodeAgainClick passes phone as stored.
                        getPresenter().useCode(getContext(),
                                Utils.onlyDigits(UserTempPasswordFragment.this.phone), number);
                    }
                });
    }

    @OnClick(R.id.send_code_again_button) public void sendCodeAgainClick() {
        getPresenter().requestTempPassword(getContext(), this.phone);
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Disposes both digit subscriptions and cancels the cooldown, so the timer's callbacks
        // stop touching the button once the view is gone.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        if (checkForEmptyDisposable != null && !checkForEmptyDisposable.isDisposed()) {
            checkForEmptyDisposable.dispose();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override public void sendToHomeScreen(String phoneNumber) {
        // Sets RESULT_OK on the host activity and finishes it, ending the flow.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override public void onNewCodeSent() {
        // A fresh code restarts the 60-second cooldown and disables resending again.
        initSendNewCodeButton();
    }
}
