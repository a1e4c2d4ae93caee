/*
 * Application subclass whose startup is entirely SqApplication's onCreate.
 */
package com.zalvalia.kuangshiqixia;

import com.sqsdk.sdk.SqApplication;

public class ChannelApplication extends SqApplication {

	private static boolean isNeedAppLog = false;

	@Override
    public void onCreate() {
        super.onCreate();
    }
}
