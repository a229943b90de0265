/*
 * Shows dialogs described in JSON. onDialogReceived picks which JSON to use, showDialog filters
 * out expired or over-limit dialogs and waits on a background thread, and showDialogFromJson
 * builds the buttons and opens the dialog on the UI thread. Only one delay thread is tracked, in
 * the static dialogThread, and a new request interrupts the old one if it is still alive. STICKY
 * dialogs are stored under the "dialog" key and reused while their signature matches. At each
 * step, errors are printed and caught instead of being passed to callers.
 */
package app.dialog;

import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import push.notification.PushNotificationManager;
import app.storage.Connectivity;
import app.storage.RemoteLogger;
import app.storage.Storage;

public class DialogManager {
	public static Thread dialogThread;

	public static void log(String msg) {
		RemoteLogger.log("DialogBoxManager >>> " + msg);
	}

	public static void showDialog(final JSONObject object) {
		log("processDialog(" + object + ")");
		if (object == null)
			return;

		try {
			// Both checks run before any thread starts, and true from either one skips the dialog.
			boolean alreadyShown = PushNotificationManager.isExpired(object, "dialog", true);
			boolean launchLimitReached = PushNotificationManager.isLaunchLimitReached(object, "dialog", true);

			if (alreadyShown || launchLimitReached)
				return;

			try {
				// Only the newest request keeps a reference, and the older thread is sent an
				// interrupt.
				if (dialogThread != null && dialogThread.isAlive()) {
					dialogThread.interrupt();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			dialogThread = new Thread(new Runnable() {
				@Override
				public void run() {

					// Wait for the optional delay before showing the dialog
					try {
						// A missing or non-numeric delay throws and is swallowed, so the dialog is
						// shown without a wait.
						int delay = Integer.parseInt(object.getString("delay"));

						try {
							Connectivity.sleep(delay);
						} catch (Exception e) {

						}
					} catch (Exception e) {

					}

					// Skips showing when this thread's interrupt flag is set after the wait.
					if (Thread.currentThread().isInterrupted())
						return;

					try {
						showDialogFromJson(object);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			dialogThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void onDialogReceived(JSONObject object) {
		log("receivedNewDialog(" + object + ")");
		try {
			// A missing notification_type throws, and the outer catch below ends the call with
			// nothing shown.
			String notificationType = object.getString("notification_type");
			JSONObject newObject = null;

			if (notificationType.equals("STICKY")) {
				boolean readFailed = false;
				JSONObject currentObject = null;
				try {
					if (Storage.getString("dialog", null) != null) {
						currentObject = new JSONObject(Storage.getString("dialog", null));

						// If the signature differs, newObject stays null and the incoming dialog
						// replaces the stored one; if it matches, the stored copy is used.
						if (!currentObject.getString("signature").equals(object.getString("signature"))) {
							PushNotificationManager.logSafely("dialog");
						} else {
							newObject = currentObject;
						}
					}
				} catch (Exception e) {
					// A stored dialog that was already read is still used
					newObject = currentObject;
					// readFailed stops a stored value that could not be parsed or compared from
					// being overwritten.
					readFailed = true;
					e.printStackTrace();
				}

				// Store the new dialog when there is no matching stored one
				if (newObject == null && !readFailed) {

					try {
						Storage.putString("dialog", object.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (notificationType.equals("NON-STICKY")) {
			}

			// Types other than STICKY skip storage and show the incoming object.
			try {
				showDialog(newObject != null ? newObject : object);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showDialogBox(final int dialogID, final String title, final String body, final String[] buttonNames, final ButtonListener buttonListener) {
		Connectivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Connectivity.runOnUiThread moves construction and display onto the UI thread.
				new AndroidDialogbox(dialogID, title, body, buttonNames, buttonListener).show();
			}
		});
	}

	public static void showDialogFromJson(JSONObject object) {
		log("startURLOnUIThread(" + object + ")");
		// Fallback title. When the title is missing, body stays empty even if the JSON has one,
		// because reading stops at the first failure.
		String title = "Example Games";
		String body = "";

		try {
			title = object.getString("title");
			body = object.getString("body");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		DialogButton[] dialogButtons = null;

		try {
			JSONArray buttons = object.getJSONArray("buttons");
			dialogButtons = new DialogButton[buttons.length()];
			int count = 0;

			for (int i = 0; i < buttons.length(); i++) {
				try {
					// count grows only on success, so bad entries leave no gaps: three entries
					// with a bad middle one give two buttons after copyOf.
					dialogButtons[count] = new DialogButton(buttons.getJSONObject(i));
					count++;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (count < dialogButtons.length)
				dialogButtons = Arrays.copyOf(dialogButtons, count);
		} catch (JSONException e) {
			e.printStackTrace();
			// Fall back to a single OK button that dismisses the dialog
			try {
				// Used only when the buttons array is missing or unreadable; an empty array gives
				// zero buttons instead.
				dialogButtons = new DialogButton[]{ new DialogButton(new JSONObject("{\"text\": \"OK\",\"actions\": [{\"type\": \"dismiss\",\"thread\": \"ui\"}]}")) };
			} catch ( JSONException e2 ) {
				e2.printStackTrace();
			}
		}

		// The labels keep the order of dialogButtons, so a pressed index maps straight to its
		// DialogButton.
		String[] buttonLabels = new String[dialogButtons.length];

		for ( int i = 0; i < dialogButtons.length; i++ ) {
			buttonLabels[i] = dialogButtons[i].text;
		}

		final DialogButton[] dBtns = dialogButtons;

		showDialogBox(-1, title, body, buttonLabels, new ButtonListener() {
			@Override
			public void onButtonPressed(int dialogID, int buttonIndex, Runnable[] onCreated) {
				// buttonIndex indexes dBtns directly, and the actions run off the UI thread.
				dBtns[buttonIndex].runActionsAsync();
			}
		});
	}
}
