/*
 * Pages through weeks by their start dates and builds each page as a WeekFragment from its date.
 * instantiateItem and destroyItem track the live page objects by position in a sparse array, so
 * getItemAtPosition can reach the fragment the pager currently holds. addWeekStartDate appends a
 * week and notifies the pager, so weeks are only ever added at the end.
 */
package com.calteto.radiofx_kernel.ui.adapters.events;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.calteto.radiofx_kernel.ui.fragments.WeekFragment;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * One WeekFragment page per fetched week; keeps the pages it has created so they can be reached by
 * position (null while a page is not created).
 */
public class WeekPagerAdapter extends FragmentStatePagerAdapter {

    private final List<GregorianCalendar> weekStartDates = new ArrayList<>();
    private final SparseArray<WeekFragment> pages = new SparseArray<>();

    public WeekPagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        return WeekFragment.getInstance(weekStartDates.get(position));
    }

    @Override
    public int getCount() {
        return weekStartDates.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // super may hand back a page restored from saved state instead of calling getItem, so
        // recording here covers both cases.
        WeekFragment page = (WeekFragment) super.instantiateItem(container, position);
        pages.put(position, page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Forgotten before super removes it, so the array never holds a page the pager has
        // dropped.
        pages.remove(position);
        super.destroyItem(container, position, object);
    }

    public WeekFragment getItemAtPosition(int position) {
        return pages.get(position);
    }

    public void addWeekStartDate(GregorianCalendar weekStartDate) {
        weekStartDates.add(weekStartDate);
        notifyDataSetChanged();
    }
}
