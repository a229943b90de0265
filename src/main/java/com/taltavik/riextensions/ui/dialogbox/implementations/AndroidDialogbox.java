package com.taltavik.riextensions.ui.dialogbox.implementations;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import app.dialog.ButtonListener;

import com.taltavik.riextensions.ContextHolder;

/**
 * A system dialog with a title, a message and up to three buttons, shown over the game's
 * activity. show() must run on the UI thread. A press tells the listener the dialog id and the
 * index of the button among the names given.
 */
public class AndroidDialogbox {
    // True while one of these dialogs is on screen; the game holds back its back key meanwhile.
    public static volatile boolean isDialogueBoxShown;

    public int dialogId;
    public String title;
    public String body;
    public String[] buttonNames;
    public ButtonListener listener;

    public AndroidDialogbox(int dialogId, String title, String body, String[] buttonNames, ButtonListener listener) {
        this.dialogId = dialogId;
        this.title = title;
        this.body = body;
        this.buttonNames = buttonNames == null ? new String[]{"OK"} : buttonNames;
        this.listener = listener;
    }

    public void show() {
        Object activity = ContextHolder.activity;
        if (!(activity instanceof Activity)) return;
        AlertDialog.Builder builder = new AlertDialog.Builder((Activity) activity);
        builder.setTitle(title);
        builder.setMessage(body);
        builder.setCancelable(false);
        // AlertDialog has three button places: positive, negative and neutral, in that order.
        if (buttonNames.length > 0) builder.setPositiveButton(buttonNames[0], clickOf(0));
        if (buttonNames.length > 1) builder.setNegativeButton(buttonNames[1], clickOf(1));
        if (buttonNames.length > 2) builder.setNeutralButton(buttonNames[2], clickOf(2));
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                isDialogueBoxShown = false;
            }
        });
        isDialogueBoxShown = true;
        dialog.show();
    }

    public DialogInterface.OnClickListener clickOf(final int buttonIndex) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onButtonPressed(dialogId, buttonIndex, null);
                }
            }
        };
    }
}
