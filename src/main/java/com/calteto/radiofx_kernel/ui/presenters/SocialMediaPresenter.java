/*
 * Loads one social network's feed for a station page by page and pushes each page to a
 * SocialMediaView. The constructor fixes which network, given as an action string, and which
 * station. Both init and onScroll go through fetchSocialMediaFeed, which picks the matching load
 * method or shows a coming-soon state when the station has no account on that network. Each load
 * method sends the cursor stored from the previous page, handles the reply on the main thread and
 * keeps the new page's meta for the next call. A single loading flag, shared by all three
 * networks, allows one request at a time, and terminate disposes whichever subscriptions are still
 * open.
 */
package com.calteto.radiofx_kernel.ui.presenters;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.calteto.radiofx_kernel.model.APIResponseSocialMediaFacebook.APIResponseSocialMediaFacebook;
import com.calteto.radiofx_kernel.model.APIResponseSocialMediaFacebook.Meta;
import com.calteto.radiofx_kernel.model.APIResponseSocialMediaInstagram.APIResponseInstagramMeta;
import com.calteto.radiofx_kernel.model.APIResponseSocialMediaInstagram.APIResponseSocialMediaInstagram;
import com.calteto.radiofx_kernel.model.APIResponseSocialMediaTwitter.APIResponseSocialMediaTwitter;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.rest.ApiManager;
import com.calteto.radiofx_kernel.ui.views.SocialMediaView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableObserver;

import retrofit2.Response;

public class SocialMediaPresenter extends BasePresenter<SocialMediaView> {

	private static final String TAG = SocialMediaPresenter.class.getName();
	/**
	 * Paging meta of the last successful Facebook page. It stays null until the first page
	 * arrives, so the first request is sent with a null cursor.
	 */
	private Meta facebookMeta;
	private Context mContext;

	/**
	 * Plays the same role as facebookMeta, but for Instagram; unlike the other two metas it is
	 * public.
	 */
	public APIResponseInstagramMeta instagramMeta;
	/**
	 * Set to true as soon as a request is sent and cleared by that request's callbacks. Every load
	 * method and onScroll check it, so a new request is dropped while one is still pending.
	 */
	private boolean loading;

	/**
	 * Sentinel cursor written into a page's meta when that page reports zero items.
	 * fetchSocialMediaFeed compares the stored cursor to it, ignoring case, and stops loading once
	 * they match.
	 */
	private static final String NO_MORE_ITEMS = "NO_MORE_ITEMS";

	/**
	 * Action string chosen at construction. Only the three values matched in fetchSocialMediaFeed
	 * start a load; any other value does nothing. onScroll skips the fetch entirely when this is
	 * null.
	 */
	private String socialNetwork;
	private final UsersMetadata station;

	private DisposableObserver<Response<APIResponseSocialMediaInstagram>> networkDisposableInstagram;
	private DisposableObserver<Response<APIResponseSocialMediaFacebook>> networkDisposableFacebook;
	private DisposableObserver<Response<APIResponseSocialMediaTwitter>> networkDisposableTwitter;
	/**
	 * Written fully qualified because the Twitter model has its own Meta class, separate from the
	 * imported Facebook Meta.
	 */
	private com.calteto.radiofx_kernel.model.APIResponseSocialMediaTwitter.Meta twitterMeta;

	@Override
	void init() {
		fetchSocialMediaFeed(mContext, socialNetwork);
	}

	/**
	 * Loads the next page only when the station has an account on that network and the stored
	 * cursor is not the end sentinel. The first call for a network always loads, because its meta
	 * is still null. Without an account the view shows coming-soon instead.
	 */
	private void fetchSocialMediaFeed(Context context, String socialNetwork) {
		switch (socialNetwork) {
			case "com.calteto.radiofx_kernel.ACTION_TWITTER":
				if (station.getAttributes().getTwitter() != null) {
					if (twitterMeta == null) {
						loadTwitter();
					} else if (!twitterMeta.getCursor().equalsIgnoreCase(NO_MORE_ITEMS)) {
						loadTwitter();
					}
				} else {
					getView().displayComingSoon();
				}
				break;
			case "com.calteto.radiofx_kernel.ACTION_INSTAGRAM":
				if (station.getAttributes().getInstagram() != null) {

					if (instagramMeta == null) {
						loadInstagram(context);
					} else if (!instagramMeta.getCursor().equalsIgnoreCase(NO_MORE_ITEMS)) {
						loadInstagram(context);
					}
				} else {
					getView().displayComingSoon();
				}
				break;
			case "com.calteto.radiofx_kernel.ACTION_FACEBOOK":
				// Facebook needs more than the other two networks: both an account and a non-null
				// page list.
				if (isFacebookReadyForPull()) {
					if (facebookMeta == null) {
						loadFacebook();
					} else if (!facebookMeta.getCursor().equalsIgnoreCase(NO_MORE_ITEMS)) {
						loadFacebook();
					}
				} else {
					getView().displayComingSoon();
				}
				break;
		}
	}

	/**
	 * Returns false when the station has no Facebook attributes, and also when those attributes
	 * carry no pages. A partly set up account therefore still counts as not ready.
	 */
	private boolean isFacebookReadyForPull() {
		if (station.getAttributes().getFacebook() == null) {
			return false;
		} else {
			return station.getAttributes().getFacebook().getPages() != null;
		}
	}

	/**
	 * Requests the next Instagram page for the station's Instagram id, with a null cursor for the
	 * first page. The context comes from the caller; both paths through fetchSocialMediaFeed pass
	 * mContext.
	 */
	private void loadInstagram(final Context context) {
		if (loading) {
			return;
		}

		if (hasView()) {
			getView().showLoader();
		}

		loading = true;
		String cursor = instagramMeta == null ? null : instagramMeta.getCursor();

		networkDisposableInstagram = ApiManager.getInstagramSocialFeed(context, station.getAttributes().getInstagram().getId(), cursor)
		                                       .observeOn(AndroidSchedulers.mainThread())
		                                       .subscribeWith(new DisposableObserver<Response<APIResponseSocialMediaInstagram>>() {
			                                       @Override
			                                       public void onNext(Response<APIResponseSocialMediaInstagram> response) {
				                                       // When the view is gone the response is dropped
				                                       // before loading is cleared, which leaves the reset
				                                       // to onComplete.
				                                       if (!hasView()) {
					                                       return;
				                                       }
				                                       loading = false;
				                                       getView().hideLoader();
				                                       if (isResponseSuccessful(response)) {
					                                       // An empty page (count 0) is stored as the current
					                                       // meta and then has its meta cursor replaced with
					                                       // NO_MORE_ITEMS. fetchSocialMediaFeed checks the
					                                       // stored cursor against that sentinel before loading
					                                       // again.
					                                       instagramMeta = response.body().getMeta();
					                                       if (response.body().getMeta().getCount() == 0) {
						                                       response.body().getMeta().setCursor(NO_MORE_ITEMS);
					                                       }
					                                       getView().displayInstagramFeed(response.body());
				                                       } else {
					                                       // A response that isResponseSuccessful rejects goes
					                                       // to showError. Failures with no response at all
					                                       // reach onError and showNoNetworkError instead.
					                                       getView().showError(response);
				                                       }
			                                       }

			                                       @Override
			                                       public void onError(Throwable e) {
					                                   // Cleared before the view check, so a failed request
					                                   // does not block later loads even when no view is
					                                   // attached.
					                                   loading = false;
				                                       if (!hasView()) {
					                                       return;
				                                       }
				                                       getView().hideLoader();
				                                       getView().showNoNetworkError(e);
			                                       }

			                                       @Override
			                                       public void onComplete() {
				                                       loading = false;
			                                       }
		                                       });
	}

	/**
	 * Follows the same flow as loadInstagram, using the station's Facebook id and always mContext.
	 */
	private void loadFacebook() {
		if (loading) {
			return;
		}

		if (hasView()) {
			getView().showLoader();
		}

		loading = true;
		String cursor = facebookMeta == null ? null : facebookMeta.getCursor();

		networkDisposableFacebook = ApiManager.getFacebookSocialFeed(mContext, station.getAttributes().getFacebook().getId(), cursor)
		                                      .observeOn(AndroidSchedulers.mainThread())
		                                      .subscribeWith(new DisposableObserver<Response<APIResponseSocialMediaFacebook>>() {
			                                      @Override
			                                      public void onNext(Response<APIResponseSocialMediaFacebook> response) {
				                                      if (!hasView()) {
					                                      return;
				                                      }
				                                      loading = false;
				                                      getView().hideLoader();
				                                      if (isResponseSuccessful(response)) {
					                                      facebookMeta = response.body().getMeta();
					                                      if (response.body().getMeta().getCount() == 0) {
						                                      response.body().getMeta().setCursor(NO_MORE_ITEMS);
					                                      }
					                                      getView().displayFacebookFeed(response.body());
				                                      } else {
					                                      getView().showError(response);
				                                      }
			                                      }

			                                      @Override
			                                      public void onError(Throwable e) {
				                                      loading = false;
				                                      if (!hasView()) {
					                                      return;
				                                      }
				                                      getView().hideLoader();
				                                      getView().showNoNetworkError(e);
			                                      }

			                                      @Override
			                                      public void onComplete() {
				                                      loading = false;
			                                      }
		                                      });
	}

	/**
	 * Follows the same flow as the other loaders, but Twitter is addressed by username rather than
	 * id. Errors are also printed as a stack trace before the view is updated.
	 */
	private void loadTwitter() {
		if (loading) {
			return;
		}

		if (hasView()) {
			getView().showLoader();
		}

		loading = true;
		String cursor = twitterMeta == null ? null : twitterMeta.getCursor();
		String username = station.getAttributes().getTwitter().getUsername();

		networkDisposableTwitter = ApiManager.getTwitterSocial(mContext, username, cursor)
		                                     .observeOn(AndroidSchedulers.mainThread())
		                                     .subscribeWith(new DisposableObserver<Response<APIResponseSocialMediaTwitter>>() {
			                                     @Override
			                                     public void onNext(Response<APIResponseSocialMediaTwitter> response) {
				                                     if (!hasView()) {
					                                     return;
				                                     }
				                                     loading = false;
				                                     getView().hideLoader();
				                                     if (isResponseSuccessful(response)) {
					                                     twitterMeta = response.body().getMeta();
					                                     if (response.body().getMeta().getCount() == 0) {
						                                     response.body().getMeta().setCursor(NO_MORE_ITEMS);
					                                     }
					                                     getView().displayTwitterFeed(response.body());
				                                     } else {
					                                     getView().showError(response);
				                                     }
			                                     }

			                                     @Override
			                                     public void onError(Throwable e) {
				                                     loading = false;
				                                     e.printStackTrace();
				                                     if (!hasView()) {
					                                     return;
				                                     }
				                                     getView().hideLoader();
				                                     getView().showNoNetworkError(e);
			                                     }

			                                     @Override
			                                     public void onComplete() {
				                                     loading = false;
			                                     }
		                                     });
	}

	/**
	 * Disposes each of the three subscriptions that was started and is still live. A network that
	 * was never loaded leaves its field null and is skipped. Once disposed, pending replies no
	 * longer reach the view.
	 */
	@Override
	void terminate() {
		if (networkDisposableInstagram != null && !networkDisposableInstagram.isDisposed()) {
			networkDisposableInstagram.dispose();
		}
		if (networkDisposableFacebook != null && !networkDisposableFacebook.isDisposed()) {
			networkDisposableFacebook.dispose();
		}
		if (networkDisposableTwitter != null && !networkDisposableTwitter.isDisposed()) {
			networkDisposableTwitter.dispose();
		}
	}

	/**
	 * Nothing is fetched here; loading starts with init or onScroll.
	 */
	public SocialMediaPresenter(Context context, String socialNetwork, UsersMetadata station) {
		this.socialNetwork = socialNetwork;
		this.station = station;
        this.mContext = context;
	}

	/**
	 * Loads the next page once the last item is on screen. For example, 5 visible children
	 * starting at position 15 in a list of 20 gives 5 + 15 = 20 ≥ 20, so fetchSocialMediaFeed
	 * runs. The loading check here and in the load methods keeps repeated scroll events from
	 * stacking requests.
	 */
	public void onScroll(LinearLayoutManager layoutManager) {
		int visibleItemCount  = layoutManager.getChildCount();
		int totalItemCount    = layoutManager.getItemCount();
		int pastVisibleItems  = layoutManager.findFirstVisibleItemPosition();

		if (!loading && socialNetwork != null) {
			if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
				fetchSocialMediaFeed(this.mContext, socialNetwork);
            }
        }
	}
}
