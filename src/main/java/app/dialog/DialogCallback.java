/*
 * Abstract hooks for a confirm, a finish that reports whether confirm was handled, and an action
 * tagged with a thread id.
 */
package app.dialog;

/**
 * Callback for dialog events.
 */

public abstract class DialogCallback {

	public abstract void onConfirm();

	public abstract void onFinished(boolean didHandleConfirmAction);

	public abstract void onAction(String threadId);
}
