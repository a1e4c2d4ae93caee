/*
 * A single shared holder of the activity list and the current activity, which dialogs and the
 * float menu read. Removing the current activity also clears it, so getCurrentActivity returns
 * null until another is set.
 */
package com.velvara.sdklibrary.view;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's live activities and the resumed one, which dialogs and the float menu are shown on.
 */
public class SDKViewManager {
    private static SDKViewManager mInstance;
    private final List<Activity> mActivities = new ArrayList<>();
    /**
     * May be null; ZalvaLiaPlatform treats null as no resumed activity and posts ERROR_CONTEXT.
     */
    private Activity mCurrentActivity;

    public static synchronized SDKViewManager instance(Application application) {
        if (mInstance == null) {
            mInstance = new SDKViewManager();
        }
        return mInstance;
    }

    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivities.remove(activity);
        // Compared by identity, so a removed current activity is never handed out afterwards.
        if (mCurrentActivity == activity) {
            mCurrentActivity = null;
        }
    }

    /**
     * Null clears it.
     */
    public void setCurrentActivity(Activity activity) {
        mCurrentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }
}
