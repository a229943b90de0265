/*
 * Callback that receives a dialog id, the pressed button's index and an onCreated array.
 */
package app.dialog;

public interface ButtonListener {
	void onButtonPressed(int dialogID, int buttonIndex, Runnable[] onCreated);
}
