/*
 * Pages through an events list one date window at a time and hands each non-empty window to the
 * attached EventsView. updateEvents resets the window to midnight and calls fetchEventsList, which
 * requests the first window. On success, unless in following mode, it advances the shared
 * startDate past that window and chains straight into fetchNextEventsList for the next week. Later
 * weeks are pulled only when the view calls fetchNextWeek with the index it has reached. The
 * loading flag blocks overlapping requests, and emptyCount stops the search after four empty
 * windows in a row.
 */
package com.calteto.radiofx_kernel.ui.presenters;

import android.content.Context;
import android.util.Log;

import com.calteto.radiofx_kernel.model.apiResponseEvent.ApiResponseEvent;
import com.calteto.radiofx_kernel.model.apiResponseEventsList.ApiResponseEventsList;
import com.calteto.radiofx_kernel.model.apiResponseEventsList.Event;
import com.calteto.radiofx_kernel.rest.ApiManager;
import com.calteto.radiofx_kernel.ui.views.EventsView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import retrofit2.Response;

public class EventsPresenter extends BasePresenter<EventsView> {

    /**
     * Start of the next window to request; each successful paging response moves it to that
     * window's end, so the weeks follow each other without a gap.
     */
    private GregorianCalendar startDate = new GregorianCalendar();
    private Disposable disposable;
    private Disposable nextDisposable;

    /**
     * Cleared after four consecutive empty windows; while false every fetch method returns at
     * once, and only a non-empty response sets it back to true.
     */
    private boolean shouldFetchNext = true;
    /**
     * Single in-flight guard shared by all three fetch methods; any response or error clears it so
     * the next call can proceed.
     */
    private boolean loading;
    /**
     * Counts consecutive empty windows across both fetch paths and is reset to zero whenever a
     * window has events.
     */
    private int emptyCount;
    /**
     * Number of follow-on weeks delivered since the last non-empty first window; fetchNextWeek
     * compares it with the view's index.
     */
    private int fetchedIndex;
    private static final String TAG = "EventsPresenter";

    /**
     * When true, the first window spans 13 days instead of 7, startDate stays where it is,
     * and no follow-on week is chained.
     */
    boolean showFollowing = false;

    public EventsPresenter(){}
    public EventsPresenter(boolean showFollowingEvents){
        showFollowing = showFollowingEvents;
    }

    @Override
    void init() {

    }

    /**
     * Disposes both subscriptions so no callback reaches the view after teardown; fetchEventsInfo
     * also stores its subscription in disposable.
     */
    @Override
    void terminate() {
        if (disposable != null)
            disposable.dispose();
        if (nextDisposable != null)
            nextDisposable.dispose();
    }

    /**
     * Starts again at today's local midnight, dropping requests still in flight and any earlier
     * four-empty stop, so a view that rebuilt its list on resume gets its weeks again.
     */
    public void updateEvents(final Context context, final String profileId, final String geopointValue) {
        startDate = new GregorianCalendar();
        startDate = new GregorianCalendar(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DATE));
        terminate();
        loading = false;
        shouldFetchNext = true;
        emptyCount = 0;
        fetchEventsList(context, profileId, geopointValue);
    }

    public void fetchEventsList(final Context context, final String profileId, final String geopointValue) {
        if (loading || !hasView() || !shouldFetchNext) {
            return;
        }
        getView().showLoader();
        loading = true;

        // The pattern writes a literal Z, so the formatter must use UTC for the string to mean
        // what it says.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String start = dateFormat.format(startDate.getTime());

        final GregorianCalendar tempEndDate = new GregorianCalendar();
        tempEndDate.setTime(startDate.getTime());
        // The end is seven days after the start, e.g. start on day 1 gives end on day 8; following
        // mode adds six more, ending on day 14.
        tempEndDate.add(Calendar.DATE, 7);
        if (showFollowing) {
            tempEndDate.add(Calendar.DATE, 6);
        }

        final String end = dateFormat.format(tempEndDate.getTime());

        disposable = ApiManager.getEventsList(context, profileId, geopointValue, start, end)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Response<ApiResponseEventsList>>() {
                    @Override
                    public void onNext(Response<ApiResponseEventsList> eventsListResponse) {
                        if (!hasView())
                            return;
                        EventsView view = getView();
                        if (isResponseSuccessful(eventsListResponse)) {
                            List<Event> events = eventsListResponse.body().getEvents();
                            // Cleared before the chained call below, otherwise fetchNextEventsList
                            // would see loading and return.
                            loading = false;
                            // Keeps this window's start before startDate advances, so the view is
                            // told the date the delivered events begin on.
                            GregorianCalendar tempStartDate = new GregorianCalendar();
                            tempStartDate.setTime(startDate.getTime());
                            if (!showFollowing) {
                                // The next window begins at this end: start day 1, end and next
                                // start day 8.
                                startDate.setTime(tempEndDate.getTime());
                            }
                            if (events.size() > 0) {
                                if (!showFollowing) {
                                    shouldFetchNext = true;
                                }
                                fetchedIndex = 0;
                                emptyCount = 0;
                                // Truncated to local midnight so the view gets a day boundary
                                // rather than the moment the request was made.
                                tempStartDate.set(GregorianCalendar.HOUR_OF_DAY, 0);
                                tempStartDate.set(GregorianCalendar.MINUTE, 0);
                                tempStartDate.set(GregorianCalendar.SECOND, 0);
                                tempStartDate.set(GregorianCalendar.MILLISECOND, 0);
                                view.onEventsFetched(events, tempStartDate);
                                if (!showFollowing) {
                                    // The loader stays visible here; the chained request hides it
                                    // when it finishes.
                                    fetchNextEventsList(context, profileId, geopointValue);
                                } else {
                                    view.hideLoader();
                                }

                            } else {
                                // In normal mode startDate has already moved on, so the retry asks
                                // for the following week; in following mode it repeats the same
                                // window. The fourth empty result in a row ends the search and
                                // reports an empty list.
                                emptyCount++;
                                if (emptyCount == 4) {
                                    shouldFetchNext = false;
                                    view.onInitialEventsListEmpty();
                                    view.hideLoader();
                                } else {
                                    fetchEventsList(context, profileId, geopointValue);
                                }
                            }
                        } else {
                            // Unsuccessful HTTP response: reports it and releases the guard;
                            // startDate and emptyCount stay unchanged.
                            view.showError(eventsListResponse);
                            loading = false;
                            view.hideLoader();
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        // Transport failure; startDate is not advanced, so a later call asks for
                        // the same window again.
                        if (hasView()) {
                            EventsView view = getView();
                            view.hideLoader();
                            view.showNoNetworkError(error);
                            loading = false;
                        }

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Fetches the seven-day window starting at startDate and, unlike fetchEventsList, always
     * advances startDate afterwards regardless of showFollowing.
     */
    private void fetchNextEventsList(final Context context, final String profileId, final String geopointValue) {
        if (loading || !hasView() || !shouldFetchNext)
            return;
        getView().showLoader();
        loading = true;

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String start = dateFormat.format(startDate.getTime());

        final GregorianCalendar endDate = new GregorianCalendar();
        endDate.setTime(startDate.getTime());
        endDate.add(Calendar.DATE, 7);

        String end = dateFormat.format(endDate.getTime());

        nextDisposable = ApiManager.getEventsList(context, profileId, geopointValue, start, end)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Response<ApiResponseEventsList>>() {

                    @Override
                    public void onNext(Response<ApiResponseEventsList> eventsListResponse) {
                        if (!hasView())
                            return;
                        EventsView view = getView();
                        if (isResponseSuccessful(eventsListResponse)) {
                            List<Event> events = eventsListResponse.body().getEvents();
                            loading = false;
                            GregorianCalendar tempStartDate = new GregorianCalendar();
                            tempStartDate.setTime(startDate.getTime());
                            // Uses the captured endDate, so the next call asks for the week after
                            // this one.
                            startDate.setTime(endDate.getTime());
                            if (events.size() > 0) {
                                shouldFetchNext = true;
                                // Ties the next request to an index: after the first follow-on
                                // week it is 1, so only fetchNextWeek with index 1 fetches again.
                                fetchedIndex++;
                                emptyCount = 0;
                                tempStartDate.set(GregorianCalendar.HOUR_OF_DAY, 0);
                                tempStartDate.set(GregorianCalendar.MINUTE, 0);
                                tempStartDate.set(GregorianCalendar.SECOND, 0);
                                tempStartDate.set(GregorianCalendar.MILLISECOND, 0);
                                view.onNextWeekEventsFetched(events, tempStartDate);
                                view.hideLoader();
                            } else {
                                // Empty weeks are skipped by recursing; after four in a row paging
                                // stops, and here the view only has its loader hidden.
                                emptyCount++;
                                if (emptyCount == 4) {
                                    shouldFetchNext = false;
                                    view.hideLoader();
                                } else
                                    fetchNextEventsList(context, profileId, geopointValue);
                            }
                        } else {
                            view.showError(eventsListResponse);
                            loading = false;
                            view.hideLoader();
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        if (hasView()) {
                            EventsView view = getView();
                            view.hideLoader();
                            view.showNoNetworkError(error);
                            loading = false;
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Indexes other than fetchedIndex are ignored, so repeated callbacks for a week already
     * requested do not fetch twice.
     */
    public void fetchNextWeek(Context context, String profileId, String geopointValue, int index) {
        if (fetchedIndex == index)
            fetchNextEventsList(context, profileId, geopointValue);
    }

    /**
     * Shares the loading and shouldFetchNext guards with the list fetches, so nothing happens
     * while a list request is in flight or after paging has stopped.
     */
    public void fetchEventsInfo(Context context, Integer idEvent) {
        if (loading || !hasView() || !shouldFetchNext)
            return;
        getView().showLoader();
        loading = true;

        disposable = ApiManager.getEventInfo(context, idEvent)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Response<ApiResponseEvent>>() {
                    @Override
                    public void onNext(Response<ApiResponseEvent> apiResponse) {
                        // Releases the guard and hides the loader before passing the body, or the
                        // error of an unsuccessful response, to the view.
                        loading = false;
                        Log.d("GetEventInfo", "body: " + apiResponse.body());
                        getView().hideLoader();
                        if (!isResponseSuccessful(apiResponse)) {
                            getView().showError(apiResponse);
                            return;
                        }
                        getView().onEventInfoFetched(apiResponse.body());
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d("GetEventInfo", "onError");
                        loading = false;
                        if (hasView()) {
                            getView().hideLoader();
                            getView().showNoNetworkError(e);
                        }
                    }

                    @Override
                    public void onComplete() {
                        Log.d("GetEventInfo", "onComplete");
                        loading = false;
                    }
                });
    }

}
