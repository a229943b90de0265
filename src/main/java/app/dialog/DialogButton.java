/*
 * Holds one dialog button's label and its JSON action list, and runs those actions through
 * PushNotificationManager on a new thread each time.
 */
package app.dialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import push.notification.PushNotificationManager;

public class DialogButton {
	public String text;
	public JSONArray actions;

	/**
	 * org.json throws JSONException when text or actions is missing, so a malformed entry yields
	 * no button.
	 */
	public DialogButton(JSONObject json) throws JSONException {
		text = json.getString("text");
		actions = json.getJSONArray("actions");
	}

	/**
	 * Starts a new thread to run this button's actions.
	 */
	public void runActionsAsync() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				PushNotificationManager.doActions(actions, false);
			}
		}).start();
	}

}
