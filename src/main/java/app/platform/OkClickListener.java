/*
 * Handles the Ok press by storing the entered text in the bridge, setting inputPending, and
 * reporting the text to the game with the task's event id.
 */
package app.platform;

import android.content.DialogInterface;
import android.widget.EditText;

import com.taltavik.platform.GameGDX;

public class OkClickListener implements DialogInterface.OnClickListener {

    public final InputDialogTask task;
    public final EditText input;

    public OkClickListener(InputDialogTask task, EditText input) {
        this.task = task;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.bridge.inputText = input.getText().toString();
        task.bridge.inputPending = true;
        // Empty or whitespace-only input is reported as null; other text goes as typed and
        // untrimmed, so " ab " stays " ab ".
        if (task.bridge.inputText != null && task.bridge.inputText.trim().equals(""))
            GameGDX.instance.onLoadEvent(task.eventId, null);
        else
            GameGDX.instance.onLoadEvent(task.eventId, task.bridge.inputText);
    }
}
