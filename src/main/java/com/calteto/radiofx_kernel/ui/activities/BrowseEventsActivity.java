/*
 * Hosts a genre's event list and the screens opened from it. Picking a day in the week strip is
 * forwarded to the list, and tapping a show swaps in its detail page on the back stack. The bell
 * opens a reminder dialog whose choice is saved through RealmManager and mirrored as an alarm by
 * AlarmHelper. When a callback passes no station, the event's owner station is looked up instead.
 */
package com.calteto.radiofx_kernel.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.PopupUtils;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.apiResponseEventsList.Event;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.ui.adapters.events.EventWrapper;
import com.calteto.radiofx_kernel.ui.fragments.WeekFragment;
import com.calteto.radiofx_kernel.ui.fragments.event.EventDetailFragment;
import com.calteto.radiofx_kernel.ui.fragments.event.EventReminder;
import com.calteto.radiofx_kernel.ui.fragments.event.EventsFragment;
import com.calteto.radiofx_kernel.ui.presenters.BasePresenter;
import com.calteto.radiofx_kernel.utils.AlarmHelper;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * A genre's schedule across stations (extras "genre", a tag id, and "title"), with show details
 * and reminders.
 */
public class BrowseEventsActivity extends BaseActivity<BasePresenter> implements
        EventsFragment.EventsFragmentInteractionListener, WeekFragment.OnFragmentInteractionListener,
        EventDetailFragment.OnFragmentInteractionListener {

    /**
     * The list in the container; onDateSelected forwards to it, so onCreate must set it before any
     * week-strip callback can arrive.
     */
    private EventsFragment mEventsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getIntent().getStringExtra("title"));
        // Only a fresh start adds the list; on recreation the fragment manager restores it, and
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            mEventsFragment = (EventsFragment) EventsFragment.newInstanceFromGenre(getIntent().getStringExtra("genre"));
            mFragmentManager.beginTransaction().add(R.id.fragment_container, mEventsFragment).commit();
        } else {
            mEventsFragment = (EventsFragment) mFragmentManager.findFragmentById(R.id.fragment_container);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_browse_events;
    }

    @Override
    protected BasePresenter createPresenter() {
        // No presenter: this screen only hosts fragments and saves reminders itself.
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like back, so an open detail page is popped before the
        // activity closes.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDateSelected(GregorianCalendar date, int position) {
        mEventsFragment.onDateSelected(date, position);
    }

    @Override
    public void showEventDetails(EventWrapper event, UsersMetadata station) {
        // Replacing rather than adding hides the list, and the back-stack entry lets back return
        // to it; a null station is resolved from the event's owner id.
        mFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, EventDetailFragment.getInstance(event, station != null ? station : ownerOf(event)))
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void showReminderDialog(EventWrapper event, UsersMetadata station) {
        showReminderDialog(event, station, null);
    }

    @Override
    public void showReminderDialog(EventWrapper eventWrapper, UsersMetadata station, ImageView viewClicked) {
        Event event = eventWrapper.getEvent();
        // Events here can belong to any station, so the owner is looked up when the caller gives
        // none; if that lookup is null too, the reminder gets an empty station name.
        UsersMetadata owner = station != null ? station : ownerOf(eventWrapper);
        // The dialog shows day, month and time, e.g. 5 March at 18:30 becomes "05.03 18:30".
        String date = new SimpleDateFormat("dd.MM HH:mm", Locale.getDefault()).format(eventWrapper.getEventDate().getTime());
        PopupUtils.showReminderDialog(this, event.getAttributes().getTitle(), date, (advance, repeat) -> {
            String eventId = String.valueOf(event.getId());
            // An advance of 0 means the reminder was switched off, so the stored reminder and its
            // alarm are removed by event id; any other value stores the reminder and schedules its
            // alarm, repeating when repeat is non-zero.
            if (advance != 0) {
                EventReminder reminder = new EventReminder.Builder()
                        .atTime(eventWrapper.getEventDate())
                        .inAdvance(advance)
                        .withEvent(event)
                        .shouldRepeat(repeat != 0)
                        .forStation(owner != null ? owner.getAttributes().getStationName() : "")
                        .build();
                RealmManager.realmManager().saveEventReminder(reminder);
                AlarmHelper.setAlarm(this, reminder);
            } else {
                RealmManager.realmManager().deleteEventReminder(eventId);
                AlarmHelper.deleteAlarm(this, eventId);
            }
            // When the caller passed its bell icon, the icon is switched to match the new reminder
            // state.
            if (viewClicked != null)
                viewClicked.setImageResource(advance != 0 ? R.drawable.bell_active : R.drawable.bell_passive);
        });
    }

    /**
     * Finds the station in the local store by the event's owner id; callers treat a null result as
     * no station.
     */
    private UsersMetadata ownerOf(EventWrapper event) {
        return RealmManager.realmManager().getStationById(event.getEvent().getAttributes().getOwner());
    }
}
