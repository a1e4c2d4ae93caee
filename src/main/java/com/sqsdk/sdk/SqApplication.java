/*
 * Forwards each Application lifecycle step to the channel object from
 * AbstractApplicationImpl.getInstance(this), always after the framework's own super call. onCreate
 * also starts CWApplicationManager once the channel has handled the step.
 */
package com.sqsdk.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.belrevex.open.fastaccess.channel.application.AbstractApplicationImpl;
import com.velvara.sdklibrary.CWApplicationManager;

/**
 * The game's Application: hands each lifecycle step to the channel's takeover and starts the SDK's
 * CWApplicationManager.
 */
public class SqApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super, so the base context is already attached when the channel receives it.
        AbstractApplicationImpl.getInstance(this).attachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AbstractApplicationImpl.getInstance(this).onApplicationCreate(this);
        // Comes after the channel's onApplicationCreate, so the channel's setup runs first.
        CWApplicationManager.instance().onCreate(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        AbstractApplicationImpl.getInstance(this).onApplicationTerminate(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AbstractApplicationImpl.getInstance(this).onConfigurationChanged(this, newConfig);
    }
}
