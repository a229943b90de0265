/*
 * Single-method contract for anything that can be shown.
 */
package app.dialog;

public interface DialogView {
	void show();
}
