/*
 * Builds and shows, on the UI thread, a dialog with the given message, a text field limited to 8
 * characters and an Ok button whose OkClickListener hands the text back to the bridge; nothing is
 * shown while the activity is finishing.
 */
package app.platform;

import android.app.AlertDialog;
import android.text.InputFilter;
import android.widget.EditText;

public class InputDialogTask implements Runnable {

    public final AndroidPlatformBridge bridge;
    public final String message;
    public final int eventId;

    public InputDialogTask(AndroidPlatformBridge bridge, String message, int eventId) {
        this.bridge = bridge;
        this.message = message;
        this.eventId = eventId;
    }

    @Override
    public void run() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(bridge.launcher);
        dialog.setTitle("");

        // Initialize Message
        dialog.setMessage(message);

        // Create EditText
        EditText editText = new EditText(bridge.launcher);

        // Create length filter to set the maximum character
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(8);
        editText.setFilters(FilterArray);

        dialog.setView(editText);
        // The back key and outside touches cannot dismiss it, so pressing Ok is the way the dialog
        // closes.
        dialog.setCancelable(false);

        dialog.setPositiveButton("Ok", new OkClickListener(this, editText));
        if (!bridge.launcher.isFinishing())
            dialog.show();
    }
}
