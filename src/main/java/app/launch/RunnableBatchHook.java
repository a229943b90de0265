/*
 * Passes its arguments unchanged to DialogManager.showDialogBox with a new instance as the
 * listener, so each dialog gets its own listener, whose callback body is empty.
 */
package app.launch;

import app.dialog.ButtonListener;
import app.dialog.DialogManager;

/**
 * Shows a dialog box whose button presses are ignored.
 */
public class RunnableBatchHook implements ButtonListener {

    public boolean enabled = true;

    public static void launch(final int type, final String id, final String message, final String[] buttons){
        DialogManager.showDialogBox(type, id, message , buttons, new RunnableBatchHook());

    }
    @Override
    public void onButtonPressed(int type, int buttonIndex, Runnable[] runnables) {
    }
}
