/*
 * Feeds a sticky-header sectioned list with day sections of events, filtered by tag.
 * setEventSections and addEventsSections append sections to allSections, number them, and rebuild
 * what is shown under the current filter title. getFilter reruns the same filterSections step with
 * a new constraint. show keeps the shown state in step: shownEvents maps each shown section to its
 * kept events, and currentItems lists those sections in order. Every section and item lookup reads
 * both. sectionMap is a separate date-to-section index that callers fill.
 */
package com.calteto.radiofx_kernel.ui.adapters.events;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.apiResponseEventsList.Event;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.ui.fragments.event.EventReminder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.GregorianCalendar;

import org.zakariya.stickyheaders.SectioningAdapter;

/**
 * Day sections of events under sticky date headers. All sections are kept; the shown ones are those
 * left by the tag filter ("All" keeps everything), each with only its events carrying that tag.
 */
public class EventsAdapter extends SectioningAdapter implements Filterable {

    /**
     * A tag title that turns filtering off, just as a null or empty title does.
     */
    private static final String ALL = "All";

    private final Context context;
    /**
     * When non-null, each row shows its event owner's station school, looked up in Realm, instead
     * of the fixed name.
     */
    private final String genre;
    /**
     * The station text put on every row while genre is null.
     */
    private String name;
    private OnEventClickListener eventClickListener;
    private OnFilterListener filterListener;

    /**
     * Every section added since the last setEventSections, in order of addition. Filtering always
     * starts from this list, never from what is shown.
     */
    private final List<EventSection> allSections = new ArrayList<>();
    private List<EventSection> currentItems = new ArrayList<>();
    /**
     * Only sections with at least one kept event are keys, so lookups for entries of currentItems
     * always find a list.
     */
    private Map<EventSection, List<EventWrapper>> shownEvents = new HashMap<>();
    /**
     * Keyed by epoch milliseconds, so a lookup hits only for a calendar at the exact same instant,
     * such as the same local midnight.
     */
    private final Map<Long, EventSection> sectionMap = new HashMap<>();
    private String filterTitle;

    public EventsAdapter(Context context, String genre) {
        this.context = context;
        this.genre = genre;
    }

    public void setEventClickListener(OnEventClickListener eventClickListener) {
        this.eventClickListener = eventClickListener;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFilterListener(OnFilterListener filterListener) {
        this.filterListener = filterListener;
    }

    public List<EventSection> getCurrentItems() {
        return currentItems;
    }

    public EventSection getSectionForDate(GregorianCalendar date) {
        return date == null ? null : sectionMap.get(date.getTimeInMillis());
    }

    public void addDateToSectionMap(GregorianCalendar date, EventSection section) {
        sectionMap.put(date.getTimeInMillis(), section);
    }

    /**
     * Adapter position of the header of the section with this list index: the items of the shown
     * sections before it plus two slots (header and ghost header) per section.
     */
    public int getSectionIndex(int listIndex) {
        int position = 0;
        for (EventSection section : currentItems) {
            if (section.getListIndex() == listIndex)
                break;
            // With shown sections of 3 and 1 kept events before the target, the position is 3+2 +
            // 1+2 = 8. A list index that is not shown yields the total past the last section.
            position += shownEvents.get(section).size() + 2;
        }
        return position;
    }

    public void setEventSections(List<EventSection> sections) {
        // Cleared first so list indices restart at 0. sectionMap is left untouched.
        allSections.clear();
        addEventsSections(sections, filterTitle);
    }

    public void addEventsSections(List<EventSection> sections, String tabTitle) {
        if (sections != null) {
            for (EventSection section : sections) {
                // numbered over all sections, so indices stay unique while a filter hides some
                section.setListIndex(allSections.size());
                allSections.add(section);
            }
        }
        // Stored as the active filter, so a later setEventSections reapplies it.
        filterTitle = tabTitle;
        show(filterSections(allSections, tabTitle));
    }

    private static Map<EventSection, List<EventWrapper>> filterSections(List<EventSection> sections, CharSequence title) {
        // A linked map keeps sections in allSections order, which becomes the display order.
        Map<EventSection, List<EventWrapper>> result = new LinkedHashMap<>();
        for (EventSection section : sections) {
            List<EventWrapper> events = new ArrayList<>();
            for (EventWrapper wrapper : section.getEvents()) {
                // Otherwise an event stays only if its tags array holds exactly the title text,
                // case-sensitive.
                if (title == null || title.length() == 0 || ALL.contentEquals(title)
                        || Arrays.asList(wrapper.getEvent().getAttributes().getTags()).contains(title.toString()))
                    events.add(wrapper);
            }
            // Days left with no matching events are dropped, so a tag found on two days shows two
            // headers.
            if (!events.isEmpty())
                result.put(section, events);
        }
        return result;
    }

    private void show(Map<EventSection, List<EventWrapper>> sections) {
        shownEvents = sections;
        currentItems = new ArrayList<>(sections.keySet());
        // A full refresh, since both the set of sections and their sizes may change.
        notifyAllSectionsDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // Works on a copy because Filter runs this step on a worker thread while sections
                // can still be added on the main thread.
                results.values = filterSections(new ArrayList<>(allSections), constraint);
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Saving the constraint as the title makes later additions use the same tag.
                filterTitle = constraint == null ? null : constraint.toString();
                show((Map<EventSection, List<EventWrapper>>) results.values);
                // The listener is told only after the new sections are shown.
                if (filterListener != null)
                    filterListener.onFilterComplete();
            }
        };
    }

    @Override
    public int getNumberOfSections() {
        return currentItems.size();
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        return shownEvents.get(currentItems.get(sectionIndex)).size();
    }

    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        return true;
    }

    @Override
    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        return new EventViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_event_list_item, parent, false));
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        return new DateViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_event_list_separator, parent, false));
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType) {
        EventWrapper wrapper = shownEvents.get(currentItems.get(sectionIndex)).get(itemIndex);
        Event event = wrapper.getEvent();
        EventViewHolder holder = (EventViewHolder) viewHolder;
        holder.wrapper = wrapper;
        // Shows this occurrence's own start time as 24-hour hours and minutes in the default
        // locale.
        holder.time.setText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(wrapper.getEventDate().getTime()));
        holder.name.setText(event.getAttributes().getTitle());
        String stationText = name;
        if (genre != null) {
            // The event's owner id is used as the station id; an unknown station leaves the label
            // empty.
            UsersMetadata station = RealmManager.realmManager().getStationById(event.getAttributes().getOwner());
            stationText = station != null ? station.getAttributes().getStationSchool() : "";
        }
        holder.station.setText(stationText);
        holder.reminder.setImageResource(isReminderSet(wrapper) ? R.drawable.bell_active : R.drawable.bell_passive);
        holder.follow.setImageResource(RealmManager.realmManager().getEventFollowing(event.getId()) != null
                ? R.drawable.checkmark_selected : R.drawable.checkmark_white);
    }

    /**
     * A repeating reminder marks every occurrence after its time. A one-off reminder marks only
     * the occurrence at exactly its actual time, so a reminder for Monday 18:00 lights Monday's
     * row but not Tuesday's 18:00 row.
     */
    private static boolean isReminderSet(EventWrapper wrapper) {
        EventReminder reminder = RealmManager.realmManager().getEventReminder(String.valueOf(wrapper.getEvent().getId()));
        if (reminder == null)
            return false;
        long occurrence = wrapper.getEventDate().getTimeInMillis();
        return reminder.isRepeating() ? reminder.getTime() < occurrence : reminder.getActualTime() == occurrence;
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerType) {
        ((DateViewHolder) viewHolder).sectionName.setText(new SimpleDateFormat("EEEE, MMM d", Locale.getDefault())
                .format(currentItems.get(sectionIndex).getDate().getTime()));
    }

    private class EventViewHolder extends ItemViewHolder {
        final TextView time, name, station;
        final ImageView reminder, follow;
        EventWrapper wrapper;

        EventViewHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.event_time);
            name = itemView.findViewById(R.id.event_name);
            station = itemView.findViewById(R.id.event_station);
            reminder = itemView.findViewById(R.id.reminder);
            follow = itemView.findViewById(R.id.follow_iv);
            // The listeners read the holder's wrapper field at click time, so a recycled holder
            // reports the event it shows now. eventClickListener must be set before any tap.
            itemView.setOnClickListener(v -> eventClickListener.onEventClick(wrapper));
            reminder.setOnClickListener(v -> eventClickListener.onReminderBellClicked(wrapper, reminder));
            // The icon takes the follow state returned by the listener, without rebinding the row.
            follow.setOnClickListener(v -> follow.setImageResource(eventClickListener.onFollowClicked(wrapper)
                    ? R.drawable.checkmark_selected : R.drawable.checkmark_white));
        }
    }

    private static class DateViewHolder extends HeaderViewHolder {
        final TextView sectionName;

        DateViewHolder(View itemView) {
            super(itemView);
            sectionName = itemView.findViewById(R.id.section_name);
        }
    }

    /**
     * onFollowClicked returns the new follow state, which picks the checkmark icon.
     */
    public interface OnEventClickListener {
        void onEventClick(EventWrapper event);

        void onReminderBellClicked(EventWrapper event, ImageView viewClicked);

        boolean onFollowClicked(EventWrapper event);
    }

    public interface OnFilterListener {
        void onFilterComplete();
    }
}
