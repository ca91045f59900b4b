/*
 * Shows a WeekStrip that begins at a given date and reports taps on a day to the hosting activity.
 * A caller builds it through getInstance, which stores the start date in the arguments bundle.
 * onCreate reads the date back, and onActivityCreated hands it to the strip and routes taps to the
 * host's onDateSelected. The host must implement OnFragmentInteractionListener or attaching fails.
 * The selection setters and getter pass straight through to the strip, so they need the strip to
 * be bound.
 */
package com.calteto.radiofx_kernel.ui.fragments;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.ui.customviews.WeekStrip;
import com.calteto.radiofx_kernel.ui.presenters.BasePresenter;

import java.util.GregorianCalendar;

public class WeekFragment extends BaseFragment {

    /**
     * Callback the host activity implements; it receives the tapped date and its position in the
     * strip.
     */
    public interface OnFragmentInteractionListener {
        void onDateSelected(GregorianCalendar date, int position);
    }

    private static final String TAG = WeekFragment.class.getSimpleName();

    @BindView(R.id.weekStrip)
    WeekStrip weekStrip;

    private static final String ARG_START_TIME = "com.calteto.radiofx_kernel.START_TIME";

    private GregorianCalendar startTime;

    private OnFragmentInteractionListener listener;

    /**
     * Keeping the date in the arguments rather than only in a field lets it come back when the
     * system recreates the fragment, because arguments are restored along with it.
     */
    public static Fragment getInstance(GregorianCalendar startTime) {
        WeekFragment fragment = new WeekFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_START_TIME, startTime);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built by getInstance; otherwise getArguments() returns null and
        // this line throws.
        startTime = (GregorianCalendar) getArguments().getSerializable(ARG_START_TIME);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        weekStrip.setUp(startTime);
        // The lambda reads listener at tap time, so each tap goes to whatever host is attached at
        // that moment.
        weekStrip.setClickListener((date, position) -> listener.onDateSelected(date, position));
    }

    public void setSelectedIndex(int index) {
        weekStrip.setupSelectedView(index);
    }

    public void setSelectedDate(GregorianCalendar date) {
        weekStrip.setupSelectedView(date);
    }

    public GregorianCalendar getSelectedDate() {
        return weekStrip.getSelectedDate();
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_week_strip;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public int getTitle() {
        return 0;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checking the host when it attaches makes a wrong host fail at once rather than on the
        // first tap.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() +
                    " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the detached activity from being held by this fragment.
        listener = null;
    }
}
