/*
 * Forwards Android activity lifecycle callbacks and screen-listener events to static FrameTracker
 * calls. Each forwarded call sits in its own try/catch, so an exception from FrameTracker never
 * reaches the caller. Only screen hide, result and resume, activity creation and activity stop
 * lead to a call. The rest are empty. Activity creation reports the new activity's name. Activity
 * stop restores the name captured by the constructor.
 */
package app.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import app.screen.ScreenListener;

public class ActivityTracker implements Application.ActivityLifecycleCallbacks, ScreenListener {

    public String activityName;

    /**
     * The Context must be an Activity, or the cast throws ClassCastException. The name captured
     * here is the one onActivityStopped reports later.
     */
    public ActivityTracker(Context context) {
       activityName = ((Activity)context).getLocalClassName();
    }

    @Override
    public void onScreenShow(Object screen) {

    }

    @Override
    public void onScreenHide(Object screen) {
        try{
            FrameTracker.screenHidden();
        }
        catch (Exception e){e.printStackTrace();}

    }

    @Override
    public void onScreenEvent(int type, int eventId, Object screen) {

    }

    @Override
    public void onScreenDispose(Object screen) {

    }

    @Override
    public void onScreenResult(boolean isError, String msg) {
        try{
            FrameTracker.screenResult(isError,msg);
        }
        catch (Exception e){}
    }

    @Override
    public void onScreenResume(Object screen) {
        try{
            FrameTracker.screenResumed();
        }
        catch (Exception e){}
    }

    @Override
    public void onStart() {
            }

    @Override
    public void onStop() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            try{
                // Reports the newly created activity's own name, which may differ from the one
                // held in activityName.
                FrameTracker.setActivity(activity.getLocalClassName());
            }
            catch (Exception e){}
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {



    }

    @Override
    public void onActivityPaused(Activity activity) {



    }

    @Override
    public void onActivityStopped(Activity activity) {
            try{
                // Reports the name from construction time, not the name of the activity that is
                // stopping.
                FrameTracker.setActivity(activityName);
            }
            catch (Exception e){}
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
