/*
 * Wires the app into the SDK at application start. onCreate keeps the Application in a static
 * field and registers a lifecycle callback that relays activity events to the ZalvaLiaSDK
 * singleton. It then tries to initialize TeaAgent analytics. Analytics start only when the
 * manifest meta-data carries a nonzero TTID and a non-empty TTName, and the package name in the
 * package.json asset has a fixed third segment. Any failure along the way skips analytics without
 * a report.
 */
package com.velvara.sdklibrary;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.velvara.sdklibrary.util.CommonUtil;
import com.ss.android.common.applog.TeaAgent;
import com.ss.android.common.applog.TeaConfigBuilder;

import org.json.JSONObject;

public class CWApplicationManager {

    private static CWApplicationManager mApplicationManager;
    private static Context mApplication;

    /**
     * Lazily creates the one shared instance, using double-checked locking.
     */
    public static CWApplicationManager instance() {
        if (mApplicationManager == null) {
            synchronized (CWApplicationManager.class) {
                if (mApplicationManager == null) {
                    mApplicationManager = new CWApplicationManager();
                }
            }
        }
        return mApplicationManager;
    }

    /**
     * Forwards each activity lifecycle event to the ZalvaLiaSDK singleton. Resume and pause are also
     * reported to TeaAgent, after the SDK has handled them.
     */
    private Application.ActivityLifecycleCallbacks mCallBack = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            ZalvaLiaSDK.defaultSDK().onActivityCreate(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            ZalvaLiaSDK.defaultSDK().onActivityResumed(activity);
            TeaAgent.onResume(activity);

        }

        @Override
        public void onActivityPaused(Activity activity) {
            ZalvaLiaSDK.defaultSDK().onActivityPaused(activity);
            TeaAgent.onPause(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            ZalvaLiaSDK.defaultSDK().onActivityStopped(activity);

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            ZalvaLiaSDK.defaultSDK().onActivityDestroyed(activity);
        }
    };
    /**
     * Must run from Application.onCreate before activities start, because events from activities
     * created before registration are never relayed. The static context is set first, so
     * getCWApplication already works during the rest of setup.
     */
    public void onCreate(Application application) {
        mApplication = application;
        application.registerActivityLifecycleCallbacks(mCallBack);
        setTouTiaoParams(application);
    }

    private void setTouTiaoParams(Application application) {
        int ttAid;
        String ttAname;
        try {
            // With no meta-data block, metaData is null and the access throws, which the catch
            // turns into a return. A missing TTID reads as 0, which the check below also rejects.
            ApplicationInfo appInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            ttAid = appInfo.metaData.getInt("TTID");
            ttAname = appInfo.metaData.getString("TTName");

        } catch (Exception e) {
            return;
        }
        // A parse failure of this asset text, or a missing package_name key, is caught below and
        // ends the method without starting analytics.
        String asset_json = CommonUtil.getAssetJson("package.json", application);
        try {
            JSONObject jsonObject = new JSONObject(asset_json);
            String package_name = jsonObject.getString("package_name");
            // Example: package_name "game_cn_jrtt_1" splits into game, cn, jrtt and 1, so index 2
            // matches. A name with fewer than three segments throws and is caught below.
            if (TextUtils.equals(package_name.split("_")[2], "jrtt") && ttAid != 0 && !TextUtils.isEmpty(ttAname)) {
                TeaAgent.init(TeaConfigBuilder.create(application)
                        .setAppName(ttAname)
                        .setAid(ttAid)
                        .setChannel("toutiao")
                        .createTeaConfig());
            }
        } catch (Exception e) {
            return;
        }

    }
    /**
     * Returns null until onCreate has run.
     */
    public static Context getCWApplication(){
        return mApplication;
    }
}
