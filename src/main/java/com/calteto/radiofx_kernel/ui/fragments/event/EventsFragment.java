/*
 * Shows a station's or a genre's events as a list of day sections with sticky date headers. The
 * list is kept in step with a pager of week strips and, for stations, with tag tabs that filter
 * it. The fragment reads a station id or a genre from its arguments and asks the presenter for the
 * first week on every resume, then for one more week each time a week page is selected. Each batch
 * of events goes through parseEvents and becomes day sections in EventsAdapter. Scrolling the list
 * moves the week pager, and picking a day or week scrolls the list; selectedDate,
 * selectedDayPosition and isTabClicked carry that state between callbacks. The host activity must
 * implement EventsFragmentInteractionListener, which receives detail and reminder requests.
 */
package com.calteto.radiofx_kernel.ui.fragments.event;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;
import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.NavigationManager;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.apiResponseEvent.ApiResponseEvent;
import com.calteto.radiofx_kernel.model.apiResponseEventsList.Event;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.ui.adapters.DividerItemDecoration;
import com.calteto.radiofx_kernel.ui.adapters.events.EventSection;
import com.calteto.radiofx_kernel.ui.adapters.events.EventWrapper;
import com.calteto.radiofx_kernel.ui.adapters.events.EventsAdapter;
import com.calteto.radiofx_kernel.ui.adapters.events.WeekPagerAdapter;
import com.calteto.radiofx_kernel.ui.customviews.WeekStrip;
import com.calteto.radiofx_kernel.ui.fragments.BaseFragment;
import com.calteto.radiofx_kernel.ui.fragments.WeekFragment;
import com.calteto.radiofx_kernel.ui.presenters.EventsPresenter;
import com.calteto.radiofx_kernel.ui.views.EventsView;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.zakariya.stickyheaders.StickyHeaderLayoutManager;

public class EventsFragment extends BaseFragment<EventsPresenter> implements EventsView {

    private static final String TAG = "EventsActivity";
    private static final String ARG_STATION = "com.calteto.radiofx_kernel.ARG_STATION";
    private static final String ARG_GENRE = "com.calteto.radiofx_kernel.genre";

    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @Nullable
    @BindView(R.id.weekStrip)
    WeekStrip weekStrip;
    @BindView(R.id.recyclerView)
    RecyclerView eventsRecyclerView;
    @BindView(R.id.weekList)
    ViewPager weekViewPager;
    @BindView(R.id.work_in_progress)
    View workInProgressView;
    @BindView(R.id.contentView)
    View contentView;

    /**
     * Titles already shown as tabs, so a tag seen in several weekly batches yields only one tab.
     * Tabs are added in this set's iteration order, not in the order of the add calls.
     */
    private Set<String> tabTitles = new ArraySet<>();
    private WeekPagerAdapter weekPagerAdapter;
    private boolean isInitialListFetched;
    /**
     * Set when a tab is picked and cleared by the filter listener once it has moved the pager, so
     * only filtering started by a tab jumps to the first remaining section.
     */
    private boolean isTabClicked;
    /**
     * Makes the white background and visibility of the tab bar apply only on the first addTabs
     * call.
     */
    private boolean isTabsEnabled;
    private EventsAdapter eventsAdapter;
    private final FragmentManager.OnBackStackChangedListener backStackListener = () -> eventsAdapter.notifyDataSetChanged();
    private StickyHeaderLayoutManager managerLayout;

    private int weekPagerIndex = 0;
    /**
     * Active tab filter; it is passed along with each later week so new sections are filtered the
     * same way.
     */
    private String currentTabTitle;

    private UsersMetadata station;
    private String genre;
    /**
     * The day shown as selected. It is set by the sticky header callback, by onDateSelected and by
     * user swipes, and is read when the pager is moved by code.
     */
    private GregorianCalendar selectedDate;
    /**
     * Position of the selected day within its week, kept so that a swipe to another week selects
     * the same weekday.
     */
    private int selectedDayPosition;
    public String stationName = "";
    /**
     * Redraws the list when the stored event reminders change, so bell icons stay current; it is
     * only created for a station.
     */
    private RealmChangeListener<RealmResults<EventReminder>> eventRemindersChangeListener;

    //region Lifecycle -----------------------------------------------------------------------------
    public static Fragment newInstance(String stationId) {
        // Builds the fragment for one station; handleArgs later loads that station from Realm by
        // this id.
        Fragment fragment = new EventsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_STATION, stationId);
        fragment.setArguments(args);
        return fragment;
    }

    public static Fragment newInstanceFromGenre(final String genre) {
        // Builds the fragment for one genre; in this mode the tag tab bar is never set up or
        // shown.
        Fragment fragment = new EventsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_GENRE, genre);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are read before super.onCreate, so station and genre are already set when the
        // base class runs.
        handleArgs();
        super.onCreate(savedInstanceState);
        // Keeps this instance and its fields across configuration changes instead of recreating
        // it.
        setRetainInstance(true);
        // Redraws every row on each back stack change, such as when a screen pushed over this one
        // is popped, until onDestroy removes the listener.
        getFragmentManager().addOnBackStackChangedListener(backStackListener);
    }

    @Override
    public void onDestroy() {
        getFragmentManager().removeOnBackStackChangedListener(backStackListener);
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_events;
    }

    @Override
    protected EventsPresenter createPresenter() {
        return new EventsPresenter();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A station's id is sent without a genre; otherwise the genre is sent with no station id.
        // Tabs, list and pager are rebuilt after this request on every resume.
        if (station == null)
            getPresenter().updateEvents(getContext(), null, genre);
        else
            getPresenter().updateEvents(getContext(), station.getId(), null);
        if (genre == null)
            setUpTabLayout();
        setUpEventsRecyclerView();
        setUpWeekViewPager();
    }

    /**
     * A station id wins over a genre. With neither, only an error is logged and both stay null, so
     * onResume requests events with no station and no genre.
     */
    private void handleArgs() {
        Bundle argsBundle = getArguments();
        if (argsBundle.containsKey(ARG_STATION)) {
            station = RealmManager.realmManager().getStationById(argsBundle.getString(ARG_STATION));
            // The school name is later handed to the adapter through setName.
            stationName = station.getAttributes().getStationSchool();
        } else if (argsBundle.containsKey(ARG_GENRE)) {
            genre = argsBundle.getString(ARG_GENRE);
        } else {
            Log.e(TAG, "No station provided");
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        //bind up the realm change listener
        if (station != null) {
            eventRemindersChangeListener = eventReminders -> {
                Log.d(TAG, "eventRemindersChangeListener fired did the bell change??");
                if (eventsAdapter != null) {
                    eventsAdapter.notifyDataSetChanged();
                }
            };

            //create a test event reminder to fire this listener
            if (RealmManager.realmManager().getAllEventReminders().size() == 0) {
                final EventReminder newReminder = new EventReminder.Builder()
                        .forStation(station.getAttributes().getStationName())
                        .atTime(new GregorianCalendar())
                        .inAdvance(1)
                        .shouldRepeat(false)
                        .build();
                RealmManager.realmManager().saveEventReminder(newReminder);
                // The listener is registered between the save and the delete, so the delete
                // happens after it is in place.
                RealmManager.realmManager().getAllEventReminders().addChangeListener(eventRemindersChangeListener);
                RealmManager.realmManager().deleteEventReminder(newReminder.getEventId());
            } else {
                //bind the listener
                RealmManager.realmManager().getAllEventReminders().addChangeListener(eventRemindersChangeListener);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (eventRemindersChangeListener != null) {
            // Removes the listener added in onStart, so reminder changes are not delivered while
            // the fragment is stopped.
            RealmManager.realmManager().getAllEventReminders().removeChangeListener(eventRemindersChangeListener);
        }
    }
    //endregion

    //region Set up  -------------------------------------------------------------------------------
    private void setUpTabLayout() {
        // A resume rebuilds the tabs, so the earlier tabs and their listener go first.
        tabLayout.removeAllTabs();
        tabLayout.clearOnTabSelectedListeners();
        //make sure all tab is present
        tabTitles.add("All");
        tabTitles.add("Music");
        tabTitles.add("General");

        // All, Music and General are always present; the tabs for further tags come later through
        // addTabs.
        for (String tabTitle : tabTitles) {
            TabLayout.Tab newTab = tabLayout.newTab();
            newTab.setText(tabTitle);
            tabLayout.addTab(newTab);
        }

        // The first tab is treated as the active filter until the user picks another.
        currentTabTitle = "All";

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Marks this filter as tab-driven, so onFilterComplete moves the pager to the
                // first section that passes the filter.
                isTabClicked = true;
                currentTabTitle = tab.getText().toString();
                eventsAdapter.getFilter().filter(currentTabTitle);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Adds one tab for each tag not yet shown, with a day-name content description. The first call
     * shows the bar even if the set brings no new tags; in genre mode nothing happens.
     */
    private void addTabs(Set<String> tabTitleSet) {
        if (genre == null) {
            for (String tabTitle : tabTitleSet) {
                if (!tabTitles.contains(tabTitle)) {
                    TabLayout.Tab newTab = tabLayout.newTab();
                    newTab.setText(tabTitle);
                    newTab.setContentDescription(getTabDescription(tabTitle));
                    tabLayout.addTab(newTab);
                    tabTitles.add(tabTitle);
                }
            }

            if (!isTabsEnabled) {
                tabLayout.setBackgroundColor(Color.WHITE);
                tabLayout.setVisibility(View.VISIBLE);
                isTabsEnabled = true;
            }
        }
    }

    @StringRes
    private int getTabDescription(String tabTitle) {
        // The first three-letter day prefix found anywhere in the title, in lower or capital case,
        // wins, checked from Sunday to Friday. For example, Tuesday Talk maps to tuesday, and a
        // title with no day prefix, such as Rock, falls through to saturday.
        if (tabTitle.contains("sun") || tabTitle.contains("Sun"))
            return R.string.sunday;
        else if (tabTitle.contains("mon") || tabTitle.contains("Mon"))
            return R.string.monday;
        else if (tabTitle.contains("tue") || tabTitle.contains("Tue"))
            return R.string.tuesday;
        else if (tabTitle.contains("wed") || tabTitle.contains("Wed"))
            return R.string.wednesday;
        else if (tabTitle.contains("thu") || tabTitle.contains("Thu"))
            return R.string.thursday;
        else if (tabTitle.contains("fri") || tabTitle.contains("Fri"))
            return R.string.friday;
        else
            return R.string.saturday;
    }

    private void setUpEventsRecyclerView() {
        final Drawable divider = ContextCompat.getDrawable(getContext(), R.drawable.divider);
        // Tints the divider drawable with a fixed color before it is used for every row.
        divider.setColorFilter(Color.parseColor("#444655"), PorterDuff.Mode.SRC_IN);
        // A resume rebuilds the list, so the divider of an earlier resume is removed first.
        while (eventsRecyclerView.getItemDecorationCount() > 0) {
            eventsRecyclerView.removeItemDecorationAt(0);
        }
        eventsRecyclerView.addItemDecoration(new DividerItemDecoration(divider));
        eventsRecyclerView.setHasFixedSize(true);
        managerLayout = new StickyHeaderLayoutManager();
        managerLayout.setHeaderPositionChangedCallback((sectionIndex, header, oldPosition, newPosition) -> {
            // When a section header becomes sticky at the top, that section's day becomes the
            // selected date and the pager moves to its week. That week's strip then highlights the
            // day, unless the pager has not created the fragment yet.
            if (newPosition.equals(StickyHeaderLayoutManager.HeaderPosition.STICKY)) {
                EventSection section = eventsAdapter.getCurrentItems().get(sectionIndex);
                selectedDate = section.getDate();
                int weekIndex = section.getWeekIndex();
                weekViewPager.setCurrentItem(weekIndex);

                selectedDayPosition = section.getDateIndexInWeek();

                WeekFragment weekFragment = weekPagerAdapter.getItemAtPosition(weekIndex);
                if (weekFragment != null) {
                    weekFragment.setSelectedIndex(section.getDateIndexInWeek());
                }
            }
        });

        eventsRecyclerView.setLayoutManager(managerLayout);
        // The adapter receives the genre, which may be null in station mode.
        eventsAdapter = new EventsAdapter(getContext(), genre);
        eventsAdapter.setEventClickListener(new EventsAdapter.OnEventClickListener() {
            @Override
            public void onEventClick(EventWrapper event) {
                // Detail requests from this list always pass a null station to the host.
                listener.showEventDetails(event, null);
            }

            @Override
            public void onReminderBellClicked(EventWrapper event, ImageView viewClicked) {
                GregorianCalendar currentTime = new GregorianCalendar();
                // Reminders can only be set for events that have not started yet, compared against
                // the current time.
                if (event.getEventDate().before(currentTime)) {
                    Toast.makeText(getContext(), "Event already passed.", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    listener.showReminderDialog(event, null, viewClicked);
                }
            }

            @Override
            public boolean onFollowClicked(EventWrapper event) {

                if (RealmManager.realmManager().isUserLoggedIn()) {
                    boolean followState;
                    if (station != null) {
                        followState = RealmManager.realmManager().toggleEventFollowing(getContext(), new EventFollowing.Builder()
                                .withEvent(event.getEvent())
                                .forStation(station)
                                .build());
                    } else {
                        UsersMetadata user = RealmManager.realmManager().getStationById(event.getEvent().getAttributes().getOwner());
                        if (user == null)
                            return false;

                        followState = RealmManager.realmManager().toggleEventFollowing(getContext(), new EventFollowing.Builder()
                                .withEvent(event.getEvent())
                                .forStation(user)
                                .build());
                    }
                    return followState;

                } else {
                    // Users who are not logged in get a sign-in or sign-up choice, and the follow
                    // state stays false.
                    final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

                    dialogBuilder.setTitle(R.string.sign_in_to_shows_following)
                            .setMessage(getActivity().getString(R.string.sign_in_to_shows_following))
                            .setPositiveButton(R.string.sign_in, (dialog, which) -> NavigationManager.getInstance().sendToSignIn(getContext(), "events"))
                            .setNegativeButton(R.string.sign_up, (dialog, which) -> NavigationManager.getInstance().sendToSignUp(getContext()));

                    AlertDialog dialog = dialogBuilder.create();
                    dialog.show();

                    return false;
                }

            }
        });
        eventsAdapter.setName(stationName);
        eventsAdapter.setFilterListener(new EventsAdapter.OnFilterListener() {
            @Override
            public void onFilterComplete() {
                // Works only after a tab change. If the filtered list is empty, or the first
                // section's week fragment does not exist yet, isTabClicked stays set, so the next
                // filter completion tries again.
                if (isTabClicked) {
                    if (eventsAdapter.getCurrentItems().size() > 0) {
                        EventSection section = eventsAdapter.getCurrentItems().get(0);
                        int weekIndex = section.getWeekIndex();
                        weekViewPager.setCurrentItem(weekIndex);

                        WeekFragment weekFragment = weekPagerAdapter.getItemAtPosition(weekIndex);
                        if (weekFragment == null)
                            return;

                        weekFragment.setSelectedIndex(section.getDateIndexInWeek());

                        // Scrolls the list to its top so the first filtered section is shown under
                        // its header.
                        managerLayout.scrollToPosition(0);
                        isTabClicked = false;
                    }
                }
            }
        });
        eventsRecyclerView.setAdapter(eventsAdapter);
    }

    /**
     * The page listener tells user swipes apart from pager moves made by code through the scroll
     * state sequence it sees.
     */
    private void setUpWeekViewPager() {
        weekPagerAdapter = new WeekPagerAdapter(getChildFragmentManager());
        weekViewPager.setAdapter(weekPagerAdapter);
        weekViewPager.clearOnPageChangeListeners();
        weekViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private int previousState = ViewPager.SCROLL_STATE_IDLE;
            private boolean userScroll = false;

            @Override
            public void onPageSelected(int position) {
                weekPagerIndex = position;
                WeekFragment weekFragment = weekPagerAdapter.getItemAtPosition(position);
                // On a swipe, the same weekday is selected in the new week and the list scrolls to
                // that day's section. A day with no events, or one hidden by the current filter,
                // only shows a message.
                if (userScroll) {
                    weekFragment.setSelectedIndex(selectedDayPosition);
                    selectedDate = weekFragment.getSelectedDate();
                    EventSection eventSection = eventsAdapter.getSectionForDate(selectedDate);
                    if (eventsAdapter.getCurrentItems().contains(eventSection)) {
                        managerLayout.scrollToPosition(eventsAdapter.getSectionIndex(eventSection.getListIndex()));
                    } else
                        showShortMessage("No Events found for selected date");
                } else {
                    // A move made by code comes from the sticky header callback, which already set
                    // selectedDate.
                    weekFragment.setSelectedDate(selectedDate);
                }

                //Ask the presenter for the events of the week after the selected page
                getPresenter().fetchNextWeek(getContext(),
                        station == null ? null : station.getId(),
                        genre,
                        position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // DRAGGING followed by SETTLING marks a finger swipe, and SETTLING followed by
                // IDLE ends it. A setCurrentItem call never passes through DRAGGING, so userScroll
                // stays false for moves made by code.
                if (previousState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_SETTLING) {
                    userScroll = true;
                } else if (previousState == ViewPager.SCROLL_STATE_SETTLING && state == ViewPager.SCROLL_STATE_IDLE) {
                    userScroll = false;
                }
                previousState = state;
            }
        });
    }

    /**
     * Selects a tapped day and scrolls to its section. The index is stored as selectedDayPosition,
     * so a later swipe selects the same weekday. A day with no section, or one filtered out by the
     * current tab, only shows a message.
     */
    public void onDateSelected(GregorianCalendar date, int index) {
        selectedDate = date;
        EventSection eventSection = eventsAdapter.getSectionForDate(date);
        if (eventSection != null) {
            if (eventsAdapter.getCurrentItems().contains(eventSection)) {
                int dataIndex = eventsAdapter.getSectionIndex(eventSection.getListIndex());
                managerLayout.scrollToPosition(dataIndex);
            } else
                showShortMessage("No events available for the selected date");
        } else
            showShortMessage("No events available for the selected date");

        selectedDayPosition = index;
    }
    //endregion

    //region Events list ---------------------------------------------------------------------------
    @Override
    public void onInitialEventsListEmpty() {
        // Swaps the content for the work-in-progress view when the first week has no events.
        contentView.setVisibility(View.GONE);
        workInProgressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEventsFetched(List<Event> eventsList, GregorianCalendar weekFirstDate) {
        List<EventSection> eventSectionList = null;
        try {
            eventSectionList = parseEvents(eventsList, weekFirstDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // parseEvents has already stamped the sections with weekPagerAdapter.getCount(), read
        // before this call, so the first week's sections carry week index 0.
        weekPagerAdapter.addWeekStartDate(weekFirstDate);

        WeekFragment weekFragment = weekPagerAdapter.getItemAtPosition(0);
        // Highlights the first day that has events on the first week page, if that page already
        // exists.
        if (weekFragment != null && eventSectionList != null && eventSectionList.get(0) != null)
            weekFragment.setSelectedIndex(eventSectionList.get(0).getDateIndexInWeek());

        eventsAdapter.setEventSections(eventSectionList);
        isInitialListFetched = true;
    }

    @Override
    public void onNextWeekEventsFetched(List<Event> eventsList, GregorianCalendar weekFirstDate) {
        List<EventSection> eventSectionList = null;
        try {
            eventSectionList = parseEvents(eventsList, weekFirstDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        weekPagerAdapter.addWeekStartDate(weekFirstDate);
        // Later weeks are appended under the current tab filter, so they match what the list
        // already shows.
        eventsAdapter.addEventsSections(eventSectionList, currentTabTitle);
    }

    @Override
    public void onEventInfoFetched(ApiResponseEvent apiResponseEvent) {
    }

    /**
     * Groups the events by the day of their start times into one section per day of the week
     * starting at the given date, and adds tabs for any new event tags.
     */
    private List<EventSection> parseEvents(List<Event> eventsList, GregorianCalendar weekFirstDate)
            throws ParseException {

        Map<GregorianCalendar, Set<EventWrapper>> eventsMap =
                new ArrayMap<>();

        final Set<String> tagsSet = new ArraySet<>();

        for (Event event : eventsList) {
            Set<EventWrapper> dateSet;
            // Start times carry a zone offset; the parsed instant is then placed in a calendar in
            // the device zone.
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ");
            // An event with several start times gets one wrapper per start time, possibly on
            // several days.
            for (String startTime : event.getAttributes().getStartTimes()) {
                sdf.setTimeZone(Calendar.getInstance().getTimeZone());

                Date date = sdf.parse(startTime);
                GregorianCalendar eventTime = new GregorianCalendar();
                eventTime.setTime(date);

                // Truncating to local midnight gives all start times on one local day the same
                // key. For example, starts at 09:00 and 20:30 on the same day both land in one set
                // of two wrappers.
                GregorianCalendar eventDate = new GregorianCalendar();
                eventDate.setTime(eventTime.getTime());
                eventDate.set(Calendar.HOUR_OF_DAY, 0);
                eventDate.set(Calendar.MINUTE, 0);
                eventDate.set(Calendar.SECOND, 0);
                eventDate.set(Calendar.MILLISECOND, 0);

                dateSet = eventsMap.get(eventDate);
                if (dateSet == null) {
                    // The TreeSet orders wrappers by EventWrapper's natural ordering, and wrappers
                    // that compare equal collapse into one.
                    dateSet = new TreeSet<>();
                }
                dateSet.add(new EventWrapper(eventTime, event));
                if (!eventsMap.containsKey(eventDate))
                    eventsMap.put(eventDate, dateSet);
            }
            Collections.addAll(tagsSet, event.getAttributes().getTags());
        }

        // Tabs for this batch's tags are added before its sections are built.
        addTabs(tagsSet);

        Set<GregorianCalendar> dates = eventsMap.keySet();
        List<EventSection> eventSections = new ArrayList<>(dates.size());
        SparseArray<EventSection> dateMap = new SparseArray<>(7);

        // Sections already in the adapter offset the list indices, so numbering continues across
        // weeks. With 4 existing sections and events on days 1 and 3, the new sections get list
        // indices 4 and 5.
        int existingSectionCount = eventsAdapter.getNumberOfSections();
        Set<EventWrapper> dayEvents;

        int sectionIndex = 0;
        // Only the seven days starting at weekFirstDate are looked up, so start times outside that
        // week are dropped. Keys are local midnights, so a lookup only matches when weekFirstDate
        // is itself a local midnight.
        for (int dateIndex = 0; dateIndex < 7; dateIndex++) {
            GregorianCalendar thisDate = new GregorianCalendar();
            thisDate.setTime(weekFirstDate.getTime());
            thisDate.add(Calendar.DATE, dateIndex);
            dayEvents = eventsMap.get(thisDate);
            if (dayEvents != null && dayEvents.size() > 0) {
                EventSection eventSection =
                        new EventSection(thisDate, new ArrayList<>(dayEvents));
                eventSection.setListIndex(sectionIndex + existingSectionCount);
                eventSection.setDateIndexInWeek(dateIndex);
                // The pager count read here comes before onEventsFetched or
                // onNextWeekEventsFetched registers this week, so it equals the index of this
                // week's page.
                eventSection.setWeekIndex(weekPagerAdapter.getCount());

                // Registers the day with the adapter so getSectionForDate can find it later.
                eventsAdapter.addDateToSectionMap(thisDate, eventSection);

                eventSections.add(eventSection);
                dateMap.put(dateIndex, eventSection);
                sectionIndex++;
            }
        }

        return eventSections;
    }
    //endregion

    //region Interaction listener initialization ---------------------------------------------------
    private EventsFragmentInteractionListener listener;

    //endregion

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails immediately with a
        // RuntimeException.
        if (context instanceof EventsFragmentInteractionListener)
            listener = (EventsFragmentInteractionListener) context;
        else
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach, so the host is not held after it is gone.
        listener = null;
    }

    @Override
    public int getTitle() {
        return 0;
    }

    /**
     * Implemented by the host activity. This fragment always passes a null station in both calls.
     */
    public interface EventsFragmentInteractionListener {
        void showEventDetails(EventWrapper event, UsersMetadata station);

        void showReminderDialog(EventWrapper event, UsersMetadata station, ImageView
                viewClicked);
    }
}
