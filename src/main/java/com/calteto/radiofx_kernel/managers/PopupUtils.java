/*
 * Builds and shows modal dialogs for network and API errors, permission rationale, logout, calling
 * a station, a missing browser, and three custom-layout flows: chat sign-in, chat ban and event
 * reminder. The plain message dialogs go through getDialog, which applies the Dialog style. The
 * custom-layout dialogs use an unstyled builder and are shown before their views are looked up in
 * the dialog window. They report taps back through the nested listener interfaces. showErrors
 * parses a Retrofit error response and shows either the server's first error or a fixed message.
 */
package com.calteto.radiofx_kernel.managers;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import com.calteto.radiofx_kernel.R;
import com.calteto.radiofx_kernel.model.apiResponseError.APIError;
import com.calteto.radiofx_kernel.model.apiResponseError.APIResponseError;
import com.calteto.radiofx_kernel.model.apiResponseUsers.UsersMetadata;
import com.calteto.radiofx_kernel.rest.ErrorUtils;
import com.calteto.radiofx_kernel.ui.activities.BaseActivity;

import retrofit2.Response;

public class PopupUtils{

		/**
		 * A null button listener means the OK button only closes the dialog; the activity is used
		 * only as a context.
		 */
		public static void showNoNetworkError(BaseActivity activity) {
			getDialog(activity)
					.setTitle(R.string.no_network)
					.setMessage(R.string.no_internet)
					.setPositiveButton(R.string.ok, null)
					.show();
		}

		public static void showGenericError(Context context) {
			getDialog(context)
					.setTitle(R.string.error)
					.setMessage(R.string.something_went_wrong)
					.setPositiveButton(R.string.dismiss, null)
					.show();
		}

		public static void showErrors(Response<?> response, Context context) {
			APIResponseError error = ErrorUtils.parseError(context, response);
			// Only the first parsed error is used, even when the response carries several.
			if (isErrorPresent(error)) {
				APIError apiError = error.getErrors().get(0);
				// Both title and detail must be non-empty to show the server text. If either is
				// empty, a 409 status gets the already-registered message and any other status
				// gets the generic one. For example, a 409 with an empty title takes the
				// already-registered branch.
				if (apiError.getTitle().isEmpty() || apiError.getDetail().isEmpty()) {
					if (apiError.getStatus() == 409) {
						getDialog(context)
								.setTitle(context.getString(R.string.already_registered))
								.setMessage(context.getString(R.string.phone_number_already_registered))
								.setPositiveButton(R.string.ok, null)
								.show();
					} else {
						showGenericError(context);
					}
				} else {
					getDialog(context)
							.setTitle(apiError.getTitle())
							.setMessage(apiError.getDetail())
							.setPositiveButton(R.string.ok, null)
							.show();
				}
			} else {
				showGenericError(context);
			}
		}

		/**
		 * The theme wrapper gives every builder made here the R.style.Dialog look without changing
		 * the caller's context.
		 */
		private static AlertDialog.Builder getDialog(Context context) {
			return new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.Dialog));
		}

		/**
		 * Each link, from the wrapper down to the first list element, is checked in order, so
		 * showErrors can call get(0) without its own null or empty checks.
		 */
		private static boolean isErrorPresent(APIResponseError error) {
			return error != null && error.getErrors() != null && !error.getErrors().isEmpty() && error.getErrors().get(0) != null;
		}

		public static void showPermissionRationaleDialog(Activity activity, String message, DialogInterface.OnClickListener onclickListener) {
			AlertDialog alertDialog = getDialog(activity)
					.setMessage(message)
					.setPositiveButton(android.R.string.ok, onclickListener)
					.setNegativeButton(android.R.string.cancel, null)
					.create();
			// The dialog is always created, but it is shown only while the activity exists and is
			// not destroyed; showing on a destroyed activity's window fails.
			if (activity != null && !activity.isDestroyed()) {
				alertDialog.show();
			}
		}

		/**
		 * Not cancelable, so back presses and outside taps do not close it. Views are looked up
		 * only after show(), once the custom layout is in the window.
		 */
		public static void showChatAuthDialog(Context context, ChatAuthDialogActionListener listener) {
			AlertDialog alertDialog = new AlertDialog.Builder(context).setView(R.layout.layout_chat_auth_dialog).setCancelable(false).create();
			alertDialog.show();
			Window window = alertDialog.getWindow();

			// The close view only dismisses. Each action view dismisses first and then calls the
			// listener.
			window.findViewById(R.id.close_container).setOnClickListener(view -> alertDialog.dismiss());
			window.findViewById(R.id.sign_up).setOnClickListener(view -> {
				alertDialog.dismiss();
				listener.onSignUpClicked();
			});
			window.findViewById(R.id.sign_in).setOnClickListener(view -> {
				alertDialog.dismiss();
				listener.onSignInClicked();
			});
		}

		public static void showChatBanDialog(Context context, ChatBanDialogActionListener listener) {
			AlertDialog alertDialog = new AlertDialog.Builder(context).setView(R.layout.layout_chat_ban_dialog).setCancelable(false).create();
			alertDialog.show();
			Window window = alertDialog.getWindow();

			// Close and OK both just dismiss; only dispute reaches the listener.
			window.findViewById(R.id.close_container).setOnClickListener(view -> alertDialog.dismiss());
			window.findViewById(R.id.ok).setOnClickListener(view -> alertDialog.dismiss());
			window.findViewById(R.id.dispute).setOnClickListener(view -> {
				alertDialog.dismiss();
				listener.onDisputeClicked();
			});
		}

		/**
		 * Two spinners are filled from array resources. Their selections are kept in one-element
		 * arrays that the anonymous listeners write to and the Set button reads.
		 */
		public static void showReminderDialog(Context context, String eventName, String eventTime, ReminderDialogActionListener listener) {
			AlertDialog alertDialog = new AlertDialog.Builder(context).setView(R.layout.layout_event_reminder_dialog).setCancelable(false).create();
			alertDialog.show();
			Window window = alertDialog.getWindow();

			Spinner timeSpinner = window.findViewById(R.id.time_spinner);
			ArrayAdapter<CharSequence> timeAdapter = ArrayAdapter.createFromResource(context, R.array.reminder_array, android.R.layout.simple_spinner_item);
			timeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			timeSpinner.setAdapter(timeAdapter);
			// Starts at 15 to match position 2, which is preselected below, so a value is in place
			// even before any selection callback runs.
			final int[] reminderTime = {15};
			timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
					// Spinner position -> minutes before the event
					switch (position) {
						// Positions past 3 match no case and keep the previous minutes.
						case 0:
							reminderTime[0] = 0;
							break;
						case 1:
							reminderTime[0] = 5;
							break;
						case 2:
							reminderTime[0] = 15;
							break;
						case 3:
							reminderTime[0] = 60;
							break;
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			// The listener is registered first, so selecting position 2 also runs the callback,
			// which stores 15.
			timeSpinner.setSelection(2);
			Spinner frequencySpinner = window.findViewById(R.id.frequency_spinner);
			ArrayAdapter<CharSequence> frequencyAdapter = ArrayAdapter.createFromResource(context, R.array.frequency_array, android.R.layout.simple_spinner_item);
			frequencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			frequencySpinner.setAdapter(frequencyAdapter);
			// Holds the raw spinner position, not a converted value; it starts at 0 and is passed
			// as the frequency.
			final int[] frequencyPosition = {0};
			frequencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					((TextView) parent.getChildAt(0)).setTextColor(Color.BLACK);
					frequencyPosition[0] = position;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			TextView eventNameView = window.findViewById(R.id.event_name);
			eventNameView.setText(eventName);

			TextView eventTimeView = window.findViewById(R.id.event_time);
			eventTimeView.setText(eventTime);

			window.findViewById(R.id.cancel).setOnClickListener(view -> alertDialog.dismiss());
			// Both arrays are read at tap time, so the last selections are reported. For example,
			// picking position 3 and then Set passes 60 minutes.
			window.findViewById(R.id.set).setOnClickListener(view -> {
				alertDialog.dismiss();
				listener.onSetClicked(reminderTime[0], frequencyPosition[0]);
			});
			window.findViewById(R.id.close_container).setOnClickListener(view -> alertDialog.dismiss());
		}

		/**
		 * The email is the dialog message. Logout runs the caller's listener; cancel only closes.
		 */
		public static void showLogoutOption(Context context, String email, DialogInterface.OnClickListener onclickListener) {
			getDialog(context)
					.setMessage(email)
					.setPositiveButton(R.string.logout, onclickListener)
					.setNegativeButton(android.R.string.cancel, null)
					.create()
					.show();
		}

		public static void showCallPopup(Context context,UsersMetadata currentStation,DialogInterface.OnClickListener onclickListener){
			// The message is a fixed English prefix, a newline, then the station's phone number
			// from its attributes.
			getDialog(context).setMessage("Call the station\n" + currentStation.getAttributes().getStationPhone())
					.setPositiveButton(R.string.call,onclickListener)
					.setNegativeButton(R.string.cancel,null)
					.create()
					.show();
		}
		public static void showNoBrowserPopup(Context c, String url){
			// Joins four parts: the not-found text, the go-to text, the url, then the
			// view-information text. Spaces are added only around the url.
			String message = c.getString(R.string.could_not_find_browser) + c.getString(R.string.go_to) + " " + url + " " + c.getString(R.string.view_information);
			// Any exception while building or showing is printed instead of propagating to the
			// caller.
			try {
				getDialog(c)
						.setTitle(R.string.sorry)
						.setMessage(message)
						.setPositiveButton(R.string.ok, null)
						.create()
						.show();
			}catch (Exception e){
				e.printStackTrace();
			}
		}


		public interface ChatAuthDialogActionListener {
			void onSignUpClicked();

			void onSignInClicked();
		}


		public interface ChatBanDialogActionListener {
			void onDisputeClicked();
		}


		/**
		 * minutes is 0, 5, 15 or 60 (default 15); frequency is the frequency spinner position as
		 * is.
		 */
		public interface ReminderDialogActionListener {
			void onSetClicked(int minutes, int frequency);
		}

	}
