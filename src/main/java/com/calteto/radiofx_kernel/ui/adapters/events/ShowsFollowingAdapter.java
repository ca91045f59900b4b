/*
 * Shows followed events in a RecyclerView, one row per EventWrapper, with station logo and name,
 * event title, a reminder bell and a follow checkmark. Callers fill the list through
 * setEventWrappers, which appends, de-duplicates and notifies. They must set an
 * OnEventClickListener before rows are created, because each view holder copies the listener when
 * it is built. On every bind, onBindViewHolder reads station, reminder and following records from
 * RealmManager to choose the icons. The holder's click methods forward row, bell and checkmark
 * taps, with the row's EventWrapper, to that listener.
 */
package com.calteto.radiofx_kernel.ui.adapters.events;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.apiResponseEventsList.Attribute;
import com.calteto.radiofx_kernel.model.apiResponseEventsList.Event;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.ui.fragments.event.EventFollowing;
import com.calteto.radiofx_kernel.ui.fragments.event.EventReminder;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShowsFollowingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "ShowsFollowingAdapter";

    private Context context;
    private List<EventWrapper> eventList;
    private OnEventClickListener clickListener;

    private Map<Integer, UsersMetadata> eventStationMap;

    public ShowsFollowingAdapter(Context context, Map<Integer, UsersMetadata> eventStationMap) {
        this.context = context;
        this.eventList = new ArrayList<>();
        this.eventStationMap = eventStationMap;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the item layout's layout params are applied.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_event_following_list_item, viewGroup, false);

        // The listener is captured here, so a listener set later with setEventClickListener never
        // reaches holders created before it.
        return new EventFollowingViewHolder(itemView, clickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        EventWrapper eventWrapper = eventList.get(i);
        Event event = eventWrapper.getEvent();
        // The station is looked up by the event owner's email, not from eventStationMap. If none
        // is found the row is still bound to this event, with no station logo or name.
        UsersMetadata station = RealmManager.realmManager().getStationByEmail(event.getOwner());

        EventFollowingViewHolder eventFollowingViewHolder = (EventFollowingViewHolder) viewHolder;
        // The holder keeps the wrapper so its click methods report the event currently bound, not
        // the one the holder was first used for.
        eventFollowingViewHolder.setEventWrapper(eventWrapper);

        // The logo is fitted and then given a 45 pixel corner radius; when no station is found, a
        // null model is loaded.
        Glide.with(context)
                .load(station != null ? station.getAttributes().getStationLogo() : null)
                .apply(RequestOptions.fitCenterTransform())
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(45)))
                .into(eventFollowingViewHolder.stationLogoIV);

        eventFollowingViewHolder.eventStation.setText(station != null ? station.getAttributes().getStationSchool() : null);
        eventFollowingViewHolder.eventName.setText(event.getAttributes().getTitle());

        Log.d(TAG, "----------- EVENT START ----------------");
        Log.d(TAG, "EventWrapper: " + eventWrapper.getEventDate());
        Log.d(TAG, "Event: " + event.getId() + " - " + event.getType());
        Attribute attribute = event.getAttributes();
        Log.d(TAG, "EventAttributes: " + attribute.getTitle() + " - " + attribute.getDescription() + " - "
                + attribute.getRrule() + " - " + attribute.getDuration());

        Log.d(TAG, "----------- EVENT END ------------------");

        // The bell is active only when a reminder record exists for this event id and also matches
        // this row's occurrence date.
        boolean isReminderSet = false;
        EventReminder eventReminder = RealmManager.realmManager().getEventReminder(String.valueOf(event.getId()));
        if(eventReminder != null) {
            // A repeating reminder counts for every occurrence after its start. For example, a
            // reminder time of Monday 9:00 and a row dated Tuesday 10:00 make before() true, so
            // the bell is active. A row dated earlier than the reminder shows the passive bell.
            if (eventReminder.isRepeating()) {
                GregorianCalendar startCalendar = new GregorianCalendar();
                startCalendar.setTimeInMillis(eventReminder.getTime());
                isReminderSet = startCalendar.before(eventWrapper.getEventDate());
            } else {
                // A one-off reminder is compared with equals on its actual time, so it lights the
                // bell only for the occurrence at exactly that instant; the event's other
                // occurrences show the passive bell.
                GregorianCalendar startCalendar = new GregorianCalendar();
                startCalendar.setTimeInMillis(eventReminder.getActualTime());
                isReminderSet = startCalendar.equals(eventWrapper.getEventDate());
            }
        }

        eventFollowingViewHolder.reminder.setImageResource(isReminderSet ? R.drawable.bell_active : R.drawable.bell_passive);

        // No following record means not followed, shown with the white checkmark; any record shows
        // the selected checkmark.
        EventFollowing eventFollowing = RealmManager.realmManager().getEventFollowing(eventWrapper.getEvent().getId());
        eventFollowingViewHolder.followIV.setImageResource(eventFollowing == null ? R.drawable.checkmark_white : R.drawable.checkmark_selected);
    }

    @Override
    public int getItemCount() {
        if (eventList == null) {
            return 0;
        }

        return eventList.size();
    }

    public void setEventWrappers(List<EventWrapper> eventWrappers) {
        // New wrappers are appended and then passed through a LinkedHashSet, which drops any
        // wrapper equal to an earlier one and keeps first-seen order. For example, [A,B] plus
        // [B,C] becomes [A,B,C]. Equality is whatever EventWrapper's equals and hashCode define.
        eventList.addAll(eventWrappers);
        Set<EventWrapper> eventWrapperSet = new LinkedHashSet<EventWrapper>(eventList);

        // eventList is replaced by a fresh list, so the caller's list and the old list are not
        // held afterwards.
        eventList = new ArrayList<>(eventWrapperSet);

        notifyDataSetChanged();
    }

    /**
     * Empties the list in place without notifying; a following setEventWrappers call refills and
     * notifies, so clear then set replaces the contents instead of appending to them.
     */
    public void clearEventWrappers() {
        eventList.clear();
    }

    public void setEventClickListener(OnEventClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Holds the five bound views of one row plus the wrapper and listener that its click handlers
     * use.
     */
    static class EventFollowingViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.event_name)
        TextView eventName;

        @BindView(R.id.event_station)
        TextView eventStation;

        @BindView(R.id.reminder)
        ImageView reminder;

        @BindView(R.id.follow_iv)
        ImageView followIV;

        @BindView(R.id.station_logo_iv)
        ImageView stationLogoIV;

        private EventWrapper eventWrapper;
        private OnEventClickListener clickListener;

        EventFollowingViewHolder(@NonNull View itemView, OnEventClickListener clickListener) {
            super(itemView);
            // bind fills the @BindView fields and wires the @OnClick methods; the row layout must
            // contain every listed id, or binding throws.
            ButterKnife.bind(this, itemView);
            
            this.clickListener = clickListener;
        }

        void setEventWrapper(EventWrapper eventWrapper) {
            this.eventWrapper = eventWrapper;
        }

        /**
         * Each handler passes the wrapper last set by setEventWrapper to the listener given at
         * construction.
         */
        @OnClick(R.id.rootView)
        public void onRootViewClicked() {
            this.clickListener.onEventClick(this.eventWrapper);
        }

        @OnClick(R.id.reminder)
        public void onReminderBellClicked() {
            this.clickListener.onReminderBellClicked(this.eventWrapper);
        }

        @OnClick(R.id.follow_iv)
        public void onFollowClicked() {
            // The listener returns the follow state after the tap, true meaning followed, and the
            // checkmark switches at once without rebinding the row.
            this.followIV.setImageResource(this.clickListener.onFollowClicked(this.eventWrapper) ? R.drawable.checkmark_selected : R.drawable.checkmark_white);
        }
    }

    /**
     * onFollowClicked must return the new follow state, because the holder sets the checkmark icon
     * from that value.
     */
    public interface OnEventClickListener {
        void onEventClick(EventWrapper eventWrapper);
        void onReminderBellClicked(EventWrapper eventWrapper);
        boolean onFollowClicked(EventWrapper eventWrapper);
    }
}
