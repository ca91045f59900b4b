/*
 * Builds a horizontal row of seven equal-width day labels from a start date and tracks one
 * selected index among them. setUp must run before any date lookup, because dateAt clones
 * weekStart. setUp rebuilds the children, and each child's click handler selects its own position
 * and then reports the date to the listener. Selection can also be set from a date, which is
 * mapped to the cell whose day contains it.
 */
package com.calteto.radiofx_kernel.ui.customviews;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calteto.radiofx_kernel.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Seven day cells starting at the week's first day; one cell is shown selected and a tap reports
 * that day's date and its position in the week.
 */
public class WeekStrip extends LinearLayout {

    public interface OnDateClickListener {
        void onDateClicked(GregorianCalendar date, int position);
    }

    private GregorianCalendar weekStart;
    private int selectedIndex;
    private OnDateClickListener clickListener;

    public WeekStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setUp(GregorianCalendar start) {
        // Only year, month and day are copied, so each cell's date starts at midnight. The
        // caller's calendar is not kept.
        weekStart = new GregorianCalendar(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DATE));
        removeAllViews();
        // The pattern gives a two-line label, the short weekday above the day of month, such as
        // "Mon" over "5" in an English locale.
        SimpleDateFormat format = new SimpleDateFormat("EEE\nd", Locale.getDefault());
        for (int i = 0; i < 7; i++) {
            final int position = i;
            TextView day = new TextView(getContext());
            day.setGravity(Gravity.CENTER);
            day.setText(format.format(dateAt(i).getTime()));
            day.setOnClickListener(v -> {
                // Selection is updated before the listener runs, so getSelectedDate in the call
                // already returns this cell's date.
                setupSelectedView(position);
                if (clickListener != null)
                    clickListener.onDateClicked(getSelectedDate(), position);
            });
            // A width of 0 with weight 1 splits the row into seven equal parts.
            addView(day, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // The previous index is reapplied to the new cells, so rebuilding for another week keeps
        // the same position highlighted. On the first setup that index is 0.
        setupSelectedView(selectedIndex);
    }

    public void setClickListener(OnDateClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setupSelectedView(int index) {
        // An index outside 0-6 highlights no cell, yet getSelectedDate still returns weekStart
        // plus that many days.
        selectedIndex = index;
        for (int i = 0; i < getChildCount(); i++) {
            TextView day = (TextView) getChildAt(i);
            boolean selected = i == index;
            day.setBackgroundColor(selected ? ContextCompat.getColor(getContext(), R.color.colorAccent) : Color.TRANSPARENT);
            day.setTextColor(selected ? Color.WHITE : Color.DKGRAY);
        }
    }

    public void setupSelectedView(GregorianCalendar date) {
        if (weekStart == null || date == null)
            return;
        for (int i = 0; i < 7; i++) {
            // A cell matches when the date is on or after its midnight and before the next day's
            // midnight. With a Monday start, Wednesday 14:00 falls in index 2. A date outside the
            // seven days changes nothing.
            if (!date.before(dateAt(i)) && date.before(dateAt(i + 1))) {
                setupSelectedView(i);
                return;
            }
        }
    }

    public GregorianCalendar getSelectedDate() {
        return dateAt(selectedIndex);
    }

    private GregorianCalendar dateAt(int index) {
        // The clone keeps add from moving weekStart itself.
        GregorianCalendar date = (GregorianCalendar) weekStart.clone();
        date.add(Calendar.DATE, index);
        return date;
    }
}
