/*
 * Stand-in for the analytics SDK's config builder (the real SDK is not served by any registry here).
 */
package com.ss.android.common.applog;

import android.content.Context;

public class TeaConfigBuilder {
    private String appName;
    private int aid;
    private String channel;

    public static TeaConfigBuilder create(Context context) {
        return new TeaConfigBuilder();
    }

    public TeaConfigBuilder setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public TeaConfigBuilder setAid(int aid) {
        this.aid = aid;
        return this;
    }

    public TeaConfigBuilder setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public TeaConfig createTeaConfig() {
        return new TeaConfig(appName, aid, channel);
    }
}
