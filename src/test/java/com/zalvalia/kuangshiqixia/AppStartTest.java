/*
 * Checks in one Robolectric test what application start-up leaves in place and how activity
 * lifecycle reaches the SDK. It asserts the application class, the impl registered for it, the
 * application held by the manager and the analytics init line, then moves a plain Activity through
 * resume and pause.
 */
package com.zalvalia.kuangshiqixia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.belrevex.open.fastaccess.channel.application.AbstractApplicationImpl;
import com.belrevex.open.fastaccess.channel.application.OldProcessApplicationImpl;
import com.velvara.sdklibrary.CWApplicationManager;
import com.velvara.sdklibrary.ZalvaLiaSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startRunsTakeoverLifecycleForwardingAndAnalytics() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ChannelApplication);
        assertTrue(AbstractApplicationImpl.getInstance(app) instanceof OldProcessApplicationImpl);
        assertSame(app, CWApplicationManager.getCWApplication());
        // The TeaAgent shown only logs each call under this tag, so finding this line proves init
        // ran with these values.
        assertTrue(ShadowLog.getLogsForTag("TeaAgent").stream()
                .anyMatch(log -> log.msg.equals("init appName=kuangshiqixia, aid=123456, channel=toutiao")));

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertSame(controller.get(), ZalvaLiaSDK.getCurrentContext());
        controller.pause();
        assertNull(ZalvaLiaSDK.getCurrentContext());
        // Only the newest TeaAgent entry is read, because the init line from start-up is still in
        // the log.
        assertEquals("onPause android.app.Activity",
                ShadowLog.getLogsForTag("TeaAgent").get(ShadowLog.getLogsForTag("TeaAgent").size() - 1).msg);
    }
}
