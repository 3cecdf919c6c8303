package launcher;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows the activities' lifecycles and keeps the one that is resumed, if any.
 */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private Activity resumedActivity;

    public Activity getResumedActivity() {
        return resumedActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumedActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (resumedActivity == activity) {
            resumedActivity = null;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
