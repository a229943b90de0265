/*
 * Creates the launcher's progress bar and the shared layout parameters that showProgressBar later
 * fills with margins; it must run before the bar is shown, since layoutParams stays null until
 * then.
 */
package app.platform;

import android.graphics.PorterDuff;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.taltavik.newgameproject.android.AndroidLauncher;

import fr.castorflex.android.circularprogressbar.CircularProgressDrawable;

public class ProgressBarHelper {

    public static RelativeLayout.LayoutParams layoutParams;

    public static void attachProgressBar(RelativeLayout layout, AndroidLauncher launcher) {
        launcher.progressBar = new ProgressBar(launcher);
        launcher.progressBar.getIndeterminateDrawable().setColorFilter(0xff00FFFF, PorterDuff.Mode.MULTIPLY);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The circular drawable replaces the bar's default indeterminate drawable and draws with a
        // stroke width of 12.
        CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable.Builder(launcher)
                .i(1f)
                .strokeWidth(12f)
                .build();
        // Once we have a CircularProgressDrawable, we can pass it to our new indeterminateDrawable property:
        launcher.progressBar.setIndeterminateDrawable(circularProgressDrawable);

    }
}
