/*
 * Fills a station list for a UserListView from the local Realm database and, for some tabs,
 * refreshes it from the server page by page. init reads the cached stations for the tab's station
 * type and hands the live results to the view. For the all-stations and international tabs,
 * completion of that database stream starts a network fetch from cursor 0. That fetch saves each
 * page to Realm, collects it in data and follows the cursor to the last page. onScroll resumes
 * paging from usersMeta, fetchAllUsers walks every page only to save it, and terminate detaches
 * the view's database listener and disposes all three subscriptions.
 */
package com.calteto.radiofx_kernel.ui.presenters;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.managers.RealmManager;
import com.calteto.radiofx_kernel.model.PagingMeta;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.rest.ApiManager;
import com.calteto.radiofx_kernel.ui.activities.MainActivity;
import com.calteto.radiofx_kernel.ui.fragments.UserListFragment;
import com.calteto.radiofx_kernel.ui.fragments.tabs.TabsFragment;
import com.calteto.radiofx_kernel.ui.views.UserListView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.realm.RealmList;
import io.realm.RealmResults;
import retrofit2.HttpException;

public class UserListPresenter extends BasePresenter<UserListView> {

	private final static String TAG = "UserListPresenter";

	/**
	 * Subscription for the paged list fetch started by fetchUsersFromNetwork.
	 */
	private Disposable networkDisposable;
	/**
	 * Subscription to the Realm query started by fetchUsersFromDatabase.
	 */
	private Disposable databaseDisposable;
	/**
	 * Subscription for the save-only page walk started by fetchAllUsers.
	 */
	private Disposable disposable;
	/**
	 * Set when a list request is sent and cleared by its callbacks. onScroll only pages when it is
	 * false; fetchUsersFromNetwork honours it only in single mode.
	 */
	private boolean loading;

	/**
	 * Stations collected across the pages of one network pass. It is recreated empty each time the
	 * database stream completes and handed to the view once the last page arrives.
	 */
	private RealmList<UsersMetadata> data;
	/**
	 * Meta of the latest page. Its page, pages and cursor decide whether another request follows.
	 */
	private PagingMeta usersMeta;

	/**
	 * Becomes true once any page has left data non-empty, so the country fallback runs only when
	 * nothing was ever received.
	 */
	boolean retrievedData = false;
	/**
	 * Static, so the country choice is shared by every instance. It starts as "byip", the fallback
	 * sets it to an empty string, and when it is null the all-stations tab uses
	 * MainActivity.userCountry instead.
	 */
	private static String selectedCountry = "byip";
	private Context mContext;
	private final TabsFragment.StationType stationType;
	private String query;
	private boolean mIsSingle;

	public UserListPresenter(Context context, TabsFragment.StationType stationType, String query, boolean isSingle) {
        this.mContext = context;
        this.stationType = stationType;
		this.query = query;
		this.mIsSingle = isSingle;
	}

	@Override
	void init() {
		fetchUsersFromDatabase(this.mContext, stationType, query);
	}

	@Override
	void terminate() {
		// The view is used without a check, so terminate must run while a view is still attached.
		getView().removeDatabaseChangeListener();

		if (networkDisposable != null && !networkDisposable.isDisposed()) {
			networkDisposable.dispose();
		}

		if (databaseDisposable != null && !databaseDisposable.isDisposed()) {
			databaseDisposable.dispose();
		}

		if (disposable != null && !disposable.isDisposed()) {
			disposable.dispose();
		}
	}

	/**
	 * Non-single all-stations lists stop here when no country is known at all, for example
	 * userCountry "" with selectedCountry null. Otherwise it subscribes to the Realm query for the
	 * tab and passes each result set straight to the view.
	 */
	public void fetchUsersFromDatabase(final Context context, final TabsFragment.StationType stationType, String query) {

		if (!mIsSingle && stationType.equals(TabsFragment.StationType.ALL_STATIONS) && MainActivity.userCountry.equals("") && selectedCountry == null) {
			return;
		}

		Log.d("TAG", "fetchUsersFromDatabase: " + stationType.name());
		this.query = query;

		switch (stationType) {
			case ALL_STATIONS:
			case INTERNATIONAL:
				// All-stations and international share one query. They differ only in the country
				// sent to the server once the database stream completes.
				databaseDisposable = RealmManager.realmManager()
				                                 .getAllUsers()
				                                 .subscribeWith(new DisposableObserver<RealmResults<UsersMetadata>>() {
					                                 @Override
					                                 public void onNext(RealmResults<UsersMetadata> results) {
						                                 UserListView view = getView();
						                                 if (view != null) {
							                                 view.setDatabaseResults(results);
						                                 }
					                                 }

					                                 @Override
					                                 public void onError(Throwable e) {
					                                 }

					                                 @Override
					                                 public void onComplete() {
						                                 // Resetting data starts a fresh collection before
						                                 // paging from cursor 0. All-stations sends
						                                 // selectedCountry, or userCountry when that is null;
						                                 // international sends null.
						                                 data = new RealmList<>();
						                                 fetchUsersFromNetwork(context, 0, stationType == TabsFragment.StationType.ALL_STATIONS
								                                 ? (selectedCountry == null ? MainActivity.userCountry : selectedCountry)
						                                                                                                : null);
					                                 }
				                                 });
				break;
			// Favourites come only from the database; this tab makes no network request.
			case FAVORITE_STATIONS:
				databaseDisposable = RealmManager.realmManager()
				                                 .getFavoriteUsers()
				                                 .subscribeWith(new DisposableObserver<RealmResults<UsersMetadata>>() {
					                                 @Override
					                                 public void onNext(RealmResults<UsersMetadata> results) {
						                                 if (hasView()) {
							                                 getView().setDatabaseResults(results);
						                                 }
					                                 }

					                                 @Override
					                                 public void onError(Throwable e) {
					                                 }

					                                 @Override
					                                 public void onComplete() {
					                                 }
				                                 });
				break;
		}
	}

	public void fetchUsersFromNetwork(final Context context, int cursor, String country) {
		Log.d("TAG", "fetchUsersFromNetwork: " + loading);
		// The pending-request check applies only in single mode. In single mode the all-stations
		// tab also waits until userCountry is set.
		if (mIsSingle && (loading || stationType == TabsFragment.StationType.ALL_STATIONS && MainActivity.userCountry == null)) {
			return;
		}

		if (hasView()) {
			getView().showLoader();
		}

		loading = true;

		networkDisposable = ApiManager.getUsers(context, cursor, UserListFragment.LIMIT, country, mIsSingle)
		                              .observeOn(AndroidSchedulers.mainThread())
		                              .subscribe(response -> {

			                              // With no view and not in single mode, the page is still
			                              // saved to Realm and its meta kept. However, data is not
			                              // extended, loading is not cleared and no further page
			                              // is requested.
			                              if (!hasView() && !mIsSingle) {
				                              usersMeta = response.body().getMeta();
				                              RealmManager.realmManager().saveUsers(response.body().getData());
				                              return;
			                              }

			                              loading = false;
			                              if (hasView()) {
				                              getView().hideLoader();
			                              }
			                              if (isResponseSuccessful(response)) {
				                              Log.i(TAG, "Saving data to realm" + response.toString());
				                              usersMeta = response.body().getMeta();

				                              RealmManager.realmManager().saveUsers(response.body().getData());
				                              // Pages are appended to data, so a run of pages
				                              // builds one list, which is the one created in the
				                              // database onComplete.
				                              data.addAll(response.body().getData());

				                              if (data.size() > 0) {
					                              retrievedData = true;
				                              }

				                              // Pages are followed recursively: page 1 of 3
				                              // requests usersMeta's cursor. The result goes to
				                              // the view only when page equals pages.
				                              if (usersMeta.getPage() < usersMeta.getPages()) {
					                              fetchUsersFromNetwork(context, usersMeta.getCursor(), country);
				                              } else {
					                              // If an all-stations pass with a non-empty country
					                              // found nothing, the shared selectedCountry becomes
					                              // "" and paging restarts at cursor 0. The country
					                              // check stops this from repeating once "" is in use.
					                              // The current, still empty, data is shown below as
					                              // well.
					                              if (data.size() == 0 && !retrievedData && stationType == TabsFragment.StationType.ALL_STATIONS
							                              && !"".equals(country)) {
						                              selectedCountry = "";
						                              fetchUsersFromNetwork(context, 0, selectedCountry);
                                              }
					                              for (int i = 0; i < data.size(); i++) {
						                              Log.i("UserListFragment", i + ": " + data.size() + ": " + data.get(i));
					                              }
					                              if (hasView()) {
						                              getView().showResults(data);
                                              }
                                              }
				                              } else {
                                              if (hasView()) {
					                              getView().showError(response);
                                              }
                                              }
		                              }, e -> {
				                              loading = false;
				                              if (!hasView()) {
					                              return;
                                              }
				                              getView().hideLoader();
				                              getView().showNoNetworkError(e);
		                              });
	}

	/**
	 * Requests the next page when the end of the list is on screen and usersMeta reports more
	 * pages. For example, 10 visible from position 40 of 50 gives 50 ≥ 50. The country follows the
	 * same rule as the first request.
	 */
	public void onScroll(final Context context, LinearLayoutManager layoutManager) {
		int visibleItemCount = layoutManager.getChildCount();
		int totalItemCount = layoutManager.getItemCount();
		int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

		if (!loading && usersMeta != null && usersMeta.getPage() < usersMeta.getPages()) {
			if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
				fetchUsersFromNetwork(context, usersMeta.getCursor(), stationType == TabsFragment.StationType.ALL_STATIONS
						? (selectedCountry == null ? MainActivity.userCountry : selectedCountry) : null);
			}
		}
	}

	/**
	 * Walks every page with no country filter and stores each in Realm. It leaves the view and
	 * data untouched but updates the shared usersMeta as it goes.
	 */
	public void fetchAllUsers(final Context context, int cursor) {
		disposable = ApiManager.getUsers(context, cursor, UserListFragment.LIMIT, null, mIsSingle)
		                       .doOnSuccess(response -> {
			                       // Turns an unsuccessful response into an HttpException so it
			                       // reaches the error handler. The success check in the
			                       // subscriber therefore only ever sees successful responses.
			                       if (!isResponseSuccessful(response)) throw new HttpException(response);
		                       })
		                       .observeOn(AndroidSchedulers.mainThread())
		                       .subscribe(response -> {
			                       if (isResponseSuccessful(response)) {
				                       RealmManager.realmManager().saveUsers(response.body().getData());
				                       usersMeta = response.body().getMeta();
				                       if (usersMeta.getPage() < usersMeta.getPages()) {
					                       fetchAllUsers(context, usersMeta.getCursor());
				                       }
			                       }
		                       }, e -> {
				                       // The dialog is built from the context passed in, so that
				                       // context must be one that can show a dialog.
				                       new AlertDialog.Builder(context)
						                                                  .setTitle(R.string.error)
						                                                  .setMessage(R.string.something_went_wrong)
						                                                  .setPositiveButton(R.string.ok, (d, id) -> d.dismiss())
						                                                  .create()
						                                                  .show();
		                       });
	}
}
