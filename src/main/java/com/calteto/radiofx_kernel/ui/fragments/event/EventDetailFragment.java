/*
 * Shows one event's details: its title, its start times in local time, its description, tags and
 * hosts, plus a follow button and a reminder button. getInstance puts the event wrapper and the
 * station id into the arguments. onCreate reads them back and looks the station up by id,
 * onCreateView inflates and binds the views, and onActivityCreated fills them, so setUpData needs
 * both the event and the bound views. Following is toggled in RealmManager for logged-in users,
 * while others are offered sign-in or sign-up.
 */
package com.calteto.radiofx_kernel.ui.fragments.event;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.NavigationManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.apiResponseEventsList.Event;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.ui.adapters.events.EventWrapper;
import com.calteto.radiofx_kernel.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class EventDetailFragment extends Fragment {
    private static final String TAG = "EventDetailFragment";

    /**
     * Argument keys; the station travels only as its id and is looked up again in handleArgs.
     */
    public static final String ARG_STATION = "com.calteto.radiofx_kernel.ARG_STATION";
    public static final String ARG_EVENT = "com.calteto.radiofx_kernel.ARG_EVENT";

    private OnFragmentInteractionListener listener;

    private EventWrapper eventWrapper;
    private UsersMetadata station;

    private Unbinder binder;

    @BindView(R.id.event_name)
    TextView eventName;
    @BindView(R.id.event_time)
    TextView eventTime;
    @BindView(R.id.event_day)
    TextView eventDay;
    @BindView(R.id.event_description)
    TextView eventDescription;
    @BindView(R.id.event_tags)
    TextView eventTags;
    @BindView(R.id.event_hosts)
    TextView eventHosts;

    @BindView(R.id.button_follow)
    Button followBt;

    /**
     * The stored following record for this event, looked up in setUpData; null picks the
     * follow_show label.
     */
    EventFollowing eventFollowing;

    public static Fragment getInstance(EventWrapper eventWrapper, UsersMetadata station) {
        EventDetailFragment fragment = new EventDetailFragment();
        Bundle args = new Bundle();

        args.putParcelable(ARG_EVENT, eventWrapper);
        // A missing station is stored as an empty id, so the key is still present.
        args.putString(ARG_STATION, station != null ? station.getId() : "");

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and needs the arguments set by getInstance; a bundle without
        // ARG_EVENT throws IllegalStateException.
        handleArgs();
        super.onCreate(savedInstanceState);
    }

    private void handleArgs() {
        Bundle args = getArguments();

        if (!args.containsKey(ARG_EVENT)) {
            throw new IllegalStateException("No Event available");
        }

        this.eventWrapper = args.getParcelable(ARG_EVENT);
        // station can end up null; onFollowClick checks for that and then ignores the tap.
        this.station = RealmManager.realmManager().getStationById(args.getString(ARG_STATION));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_event_detail, container, false);
        // Kept so that onDestroyView can release the bound views.
        binder = ButterKnife.bind(this, v);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views were bound in onCreateView by this point, so setUpData can write to them.
        setUpData();
    }

    private void setUpData() {
        Event event = eventWrapper.getEvent();
        eventName.setText(event.getAttributes().getTitle());
        // With no start times, the no_events_planned text replaces the time list.
        if(event.getAttributes().getStartTimes().length == 0) {
            eventTime.setText(R.string.no_events_planned);
        }else {
            // Same form as EventsFragment parses: the zone offset comes with the time.
            SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ", Locale.getDefault());
            // Both formatters use the device's zone, so each parsed instant shows as local clock
            // time: a start at 18:00 with offset +0000 reads 20:00 on a device two hours ahead.
            dt.setTimeZone(Calendar.getInstance().getTimeZone());
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm - EE(MMM/dd)", Locale.getDefault());
            timeFormat.setTimeZone(Calendar.getInstance().getTimeZone());
            StringBuilder stringBuilder = new StringBuilder();
            // Each start time adds one line ending in a newline, so the text ends with a trailing
            // newline.
            for (String date : event.getAttributes().getStartTimes()) {
                Log.d(TAG, "Time: "+date);
                try {
                     stringBuilder.append(timeFormat.format(dt.parse(date)));
                     stringBuilder.append("\n");
                }catch (Exception ex) {
                     // unparseable start times are shown as received
                     ex.printStackTrace();
                    stringBuilder.append(date);
                    stringBuilder.append("\n");
                }
            }
            eventTime.setText(stringBuilder.toString());
        }
        eventDescription.setText(event.getAttributes().getDescription());
        // Tags are joined with five spaces and hosts with two.
        eventTags.setText(Utils.join("     ", event.getAttributes().getTags()));
        eventHosts.setText(TextUtils.join("  ", event.getAttributes().getHosts()));

        eventFollowing = RealmManager.realmManager().getEventFollowing(eventWrapper.getEvent().getId());
        followBt.setText(eventFollowing == null ? R.string.follow_show : R.string.stop_following);
    }

    /**
     * Returns the start-to-end range and the weekday name, where the end is the start plus the
     * event's duration in minutes; a start of 09:30 with duration 90 gives "09:30 AM - 11:00 AM".
     */
    private String[] getEventDayInfo() {
        GregorianCalendar eventStart = eventWrapper.getEventDate();

        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm aa");
        timeFormat.setTimeZone(Calendar.getInstance().getTimeZone());
        String startTime = timeFormat.format(eventStart.getTime());

        GregorianCalendar eventEnd = new GregorianCalendar();
        eventEnd.setTime(eventStart.getTime());

        // Calendar.add carries into hours and days, so 23:30 plus 60 minutes becomes 12:30 AM on
        // the next day.
        eventEnd.add(Calendar.MINUTE, eventWrapper.getEvent().getAttributes().getDuration());

        String fullTime = startTime + " - " + timeFormat.format(eventEnd.getTime());

        SimpleDateFormat eventDayFormat = new SimpleDateFormat("EEEE");
        String eventDay = eventDayFormat.format(eventStart.getTime());

        return new String[] {fullTime, eventDay};
    }

    @OnClick(R.id.button_set_alert)
    public void onClick() {
        GregorianCalendar cal = new GregorianCalendar();
        // A reminder is offered only when the event has a date that is not before now, and an
        // equal time counts as upcoming; the listener gets the wrapper with a null station.
        if(eventWrapper.getEventDate() != null && !eventWrapper.getEventDate().before(cal)) {
            listener.showReminderDialog(eventWrapper, null);
        }else{
            Toast.makeText(getContext(), "Event already passed.", Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.button_follow)
    public void onFollowClick() {
        if (RealmManager.realmManager().isUserLoggedIn()) {
            // Without a station no record can be built, so the tap does nothing and the label
            // stays.
            if (station == null) {
                return;
            }
            // A new record is built from the event and station on each tap, and RealmManager
            // decides whether to add or remove it.
            EventFollowing eventFollowing = new EventFollowing.Builder()
                    .withEvent(eventWrapper.getEvent())
                    .forStation(station)
                    .build();
            // A true result from the toggle is shown as stop_following, and false as follow_show.
            followBt.setText(RealmManager.realmManager().toggleEventFollowing(getContext(), eventFollowing) ? R.string.stop_following : R.string.follow_show);

        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            // The title and the message use the same string.
            alertDialog.setTitle(R.string.sign_in_to_shows_following)
                    .setMessage(getActivity().getString(R.string.sign_in_to_shows_following))
                    .setPositiveButton(R.string.sign_in, (dialog, which) -> {
                        NavigationManager.getInstance().sendToSignIn(getContext(), "null");
                    })
                    .setNegativeButton(R.string.sign_up, (dialog, which) -> {
                        NavigationManager.getInstance().sendToSignUp(getContext());
                    });

            AlertDialog alert = alertDialog.create();
            alert.show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other context fails at attach time.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so onClick needs the fragment to be attached.
        listener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the field references and the click listeners; a second unbind throws.
        binder.unbind();
    }

    /**
     * Implemented by the host activity to show the reminder dialog for an event.
     */
    public interface OnFragmentInteractionListener {
        void showReminderDialog(EventWrapper event, UsersMetadata station);
    }
}
