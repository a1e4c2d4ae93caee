/*
 * Stand-in for the analytics SDK's config (the real SDK is not served by any registry here):
 * it holds what TeaConfigBuilder was given.
 */
package com.ss.android.common.applog;

public class TeaConfig {
    final String appName;
    final int aid;
    final String channel;

    TeaConfig(String appName, int aid, String channel) {
        this.appName = appName;
        this.aid = aid;
        this.channel = channel;
    }

    @Override
    public String toString() {
        return "appName=" + appName + ", aid=" + aid + ", channel=" + channel;
    }
}
