/*
 * Gives the launcher its progress bar with a tinted circular indeterminate drawable, and creates
 * the shared WRAP_CONTENT layout params object. Must run before the spinner show and hide calls,
 * which use both. showProgressSpinner later sets margins on these params to position the bar.
 */
package com.taltavik.newgameproject.android;

import android.graphics.PorterDuff;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import fr.castorflex.android.circularprogressbar.CircularProgressDrawable;

public class ProgressSpiner
{
	public static RelativeLayout.LayoutParams layoutParams;
	
	public static void attach(RelativeLayout layout, final AndroidLauncher androidLauncher)
	{
		androidLauncher.progressBar = new ProgressBar(androidLauncher);
		androidLauncher.progressBar.getIndeterminateDrawable().setColorFilter(0xFF00FFFF, PorterDuff.Mode.MULTIPLY);
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		androidLauncher.progressBar.setIndeterminateDrawable(new CircularProgressDrawable.Builder(androidLauncher)
		.i(1f)
		.strokeWidth(12f)
		.build());
	}

}
