/*
 * A registration step that collects a birth date through a date-picker dialog. When the user
 * presses next, it stores the date as text through RealmManager and moves on to the gender screen.
 * setDatePicker, run from onViewCreated, creates the calendar shared by the dialog and
 * updateLabel: the dialog opens at the calendar's current date, the picked date is written back to
 * the calendar, and updateLabel formats it into the EditText. Any non-empty text clears the error
 * that nextButtonClick shows for a missing date.
 */
package com.calteto.radiofx_kernel.ui.fragments.auth;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputLayout;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.NavigationManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.rest.requests.RequestUserRegistration;
import com.calteto.radiofx_kernel.ui.fragments.BaseFragment;
import com.calteto.radiofx_kernel.ui.presenters.BasePresenter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class BirthdayFragment extends BaseFragment {

    @BindView(R.id.date_picker)
    EditText datePicker;

    @BindView(R.id.date_picker_c)
    TextInputLayout datePickerC;

    private Calendar myCalendar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Returns the view that the superclass call left in fragmentView; this class inflates
        // nothing itself.
        return fragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reads the in-progress registration request from RealmManager; here its first and last
        // name are only logged.
        RequestUserRegistration userData = RealmManager.realmManager().getRequestUserRegistration();

        Log.d("Invite", userData.getData().getAttributes().getFirstName() + " " + userData.getData().getAttributes().getLastName());

        setDatePicker();
    }

    @OnClick(R.id.next_button)
    public void nextButtonClick() {
        // An empty field, or the literal "Birthday", means no date was picked.
        if (datePicker.getText().toString().isEmpty() || datePicker.getText().toString().equalsIgnoreCase("Birthday")) {
            datePickerC.setErrorEnabled(true);
            // The error stays visible until the text watcher sees non-empty text.
            datePickerC.setError(getString(R.string.field_cant_be_empty));
        } else {
            final String birthDay = datePicker.getText().toString();

            // Saves the text exactly as shown; when it was set by the picker, it has the
            // yyyy-MM-dd form produced by updateLabel.
            RealmManager.realmManager().saveRequestBirthday(birthDay);

            NavigationManager.getInstance().showGenderFragment(getActivity().getSupportFragmentManager());
        }

    }

    private void setDatePicker() {
        // Starts at the current date, so the first dialog opens on today; after a pick, the next
        // dialog reopens on the chosen date.
        myCalendar = Calendar.getInstance();

        // The month arrives zero-based, the same convention as Calendar.MONTH, so it is stored
        // unchanged.
        DatePickerDialog.OnDateSetListener dateSetListener = (view, year, monthOfYear, dayOfMonth) -> {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        };

        datePicker.requestFocus();

        // Each click builds a new dialog, seeded from the calendar's current year, month and day.
        datePicker.setOnClickListener(v -> new DatePickerDialog(
                v.getContext(), R.style.dialog_date_picker, dateSetListener, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show());
        datePicker.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This only turns the error off; emptying the field does not turn it back on, and
                // the check happens again on the next press.
                if (!s.toString().isEmpty()){
                    datePickerC.setErrorEnabled(false);
                }
            }
        });
    }

    private void updateLabel() {
        // For year 1999, monthOfYear 0 and dayOfMonth 5, the calendar formats as 1999-01-05. The
        // fixed Locale.US keeps this output the same whatever the device locale is.
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);

        datePicker.setText(sdf.format(myCalendar.getTime()));
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_birthday;
    }

    @Override
    public int getTitle() {
        return 0;
    }
}
