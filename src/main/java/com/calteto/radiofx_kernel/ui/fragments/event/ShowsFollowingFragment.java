/*
 * Lists every start time of the events the user follows, one row per start time, and keeps the
 * rows in step with stored reminders. On each resume it asks an EventsPresenter built with true
 * for events. onEventsFetched keeps only events that have a stored following record, maps each
 * event id to its owning station and expands each start time into a row. Detail and reminder taps
 * go to the host, which must implement FollowingEventsFragmentInteractionListener, while follow
 * toggles go straight to RealmManager. A listener on all reminders, registered from onStart to
 * onStop, redraws the rows whenever a reminder changes.
 */
package com.calteto.radiofx_kernel.ui.fragments.event;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.NavigationManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.apiResponseEvent.ApiResponseEvent;
import com.calteto.radiofx_kernel.model.apiResponseEventsList.Event;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.ui.activities.MainActivity;
import com.calteto.radiofx_kernel.ui.adapters.events.EventWrapper;
import com.calteto.radiofx_kernel.ui.adapters.events.ShowsFollowingAdapter;
import com.calteto.radiofx_kernel.ui.fragments.BaseFragment;
import com.calteto.radiofx_kernel.ui.presenters.EventsPresenter;
import com.calteto.radiofx_kernel.ui.views.EventsView;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * The upcoming times of the shows the user follows, from the presenter's following window. Rows
 * open details, set reminders through the host and toggle following.
 */
public class ShowsFollowingFragment extends BaseFragment<EventsPresenter> implements EventsView {

    /**
     * Filled in onEventsFetched and read by stationOf. Entries are added but never removed. A
     * value is null when the owner station is not stored, and that null is passed on to the
     * listener.
     */
    private final Map<Integer, UsersMetadata> eventStationMap = new HashMap<>();
    private ShowsFollowingAdapter adapter;
    private View emptyView;
    private RealmResults<EventReminder> reminders;
    /**
     * The lambda reads adapter when it runs. onStart registers it after onBindViews has created
     * the adapter.
     */
    private final RealmChangeListener<RealmResults<EventReminder>> remindersListener = results -> adapter.notifyDataSetChanged();
    private FollowingEventsFragmentInteractionListener listener;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_shows_following;
    }

    @Override
    public int getTitle() {
        return 0;
    }

    @Override
    protected EventsPresenter createPresenter() {
        return new EventsPresenter(true);
    }

    @Override
    protected void onBindViews() {
        emptyView = fragmentView.findViewById(R.id.work_in_progress);
        adapter = new ShowsFollowingAdapter(getContext(), eventStationMap);
        adapter.setEventClickListener(new ShowsFollowingAdapter.OnEventClickListener() {
            @Override
            public void onEventClick(EventWrapper eventWrapper) {
                listener.showEventDetails(eventWrapper, stationOf(eventWrapper));
            }

            @Override
            public void onReminderBellClicked(EventWrapper eventWrapper) {
                // A start time earlier than now, such as a 09:00 show checked at 10:00, gets a
                // toast instead of the reminder dialog.
                if (eventWrapper.getEventDate().before(new GregorianCalendar()))
                    Toast.makeText(getContext(), "Event already passed.", Toast.LENGTH_SHORT).show();
                else
                    listener.showReminderDialog(eventWrapper, stationOf(eventWrapper));
            }

            @Override
            public boolean onFollowClicked(EventWrapper eventWrapper) {
                // Signed-out users get a sign-in or sign-up prompt, and false is returned without
                // any write.
                if (!RealmManager.realmManager().isUserLoggedIn()) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.sign_in_to_shows_following)
                            .setPositiveButton(R.string.sign_in, (dialog, which) -> NavigationManager.getInstance().sendToSignIn(getContext(), "events"))
                            .setNegativeButton(R.string.sign_up, (dialog, which) -> NavigationManager.getInstance().sendToSignUp(getContext()))
                            .show();
                    return false;
                }
                UsersMetadata station = stationOf(eventWrapper);
                // Toggling needs the station. With no stored owner station, false is returned and
                // nothing is written.
                return station != null && RealmManager.realmManager().toggleEventFollowing(getContext(),
                        new EventFollowing.Builder().withEvent(eventWrapper.getEvent()).forStation(station).build());
            }
        });
        RecyclerView recyclerView = fragmentView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    private UsersMetadata stationOf(EventWrapper eventWrapper) {
        return eventStationMap.get(eventWrapper.getEvent().getId());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).hideSearchBar(true);
        // Reloading on every resume refreshes the list each time the screen returns.
        getPresenter().updateEvents(getContext(), null, null);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fresh query runs on each start. onStop removes the listener from this same result set,
        // so the two calls stay paired.
        reminders = RealmManager.realmManager().getAllEventReminders();
        reminders.addChangeListener(remindersListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        reminders.removeChangeListener(remindersListener);
    }

    @Override
    public void onEventsFetched(List<Event> events, GregorianCalendar weekFirstDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ");
        // The TreeSet orders rows by EventWrapper's own comparison and drops any two it treats as
        // equal.
        TreeSet<EventWrapper> wrappers = new TreeSet<>();
        for (Event event : events) {
            // Events with no following record are skipped before their station is looked up.
            if (RealmManager.realmManager().getEventFollowing(event.getId()) == null)
                continue;
            eventStationMap.put(event.getId(), RealmManager.realmManager().getStationById(event.getAttributes().getOwner()));
            for (String startTime : event.getAttributes().getStartTimes()) {
                try {
                    GregorianCalendar date = new GregorianCalendar();
                    date.setTime(format.parse(startTime));
                    wrappers.add(new EventWrapper(date, event));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        // The adapter is cleared first, so it shows only this fetch.
        adapter.clearEventWrappers();
        adapter.setEventWrappers(new ArrayList<>(wrappers));
        emptyView.setVisibility(wrappers.isEmpty() ? View.VISIBLE : View.GONE);
        hideLoader();
    }

    @Override
    public void onNextWeekEventsFetched(List<Event> events, GregorianCalendar weekFirstDate) {
    }

    @Override
    public void onInitialEventsListEmpty() {
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEventInfoFetched(ApiResponseEvent apiResponseEvent) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException at attach time if the host does not implement the
        // interface.
        listener = (FollowingEventsFragmentInteractionListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference keeps the fragment from holding the activity after detach.
        listener = null;
    }

    /**
     * Implemented by the home activities, which show details and the reminder dialog.
     */
    public interface FollowingEventsFragmentInteractionListener {
        void showEventDetails(EventWrapper event, UsersMetadata station);

        void showReminderDialog(EventWrapper event, UsersMetadata station);
    }
}
