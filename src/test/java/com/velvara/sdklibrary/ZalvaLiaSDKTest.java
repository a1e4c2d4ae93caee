/*
 * Drives the public SDK facade end to end under Robolectric against a local PlatformServer stub.
 * Every SDKCallback event is recorded as one line of text in heard, and the tests assert on the
 * newest line. Each test starts its own server, points GlobalConstance.BASE_URL at it, resets
 * process state through TestSupport.newProcess and builds a set-up Activity. It then acts through
 * dialogs, toasts and views as a user would. SDK work can finish on other threads, so heard is
 * synchronized and tests wait for an event count with awaitHeard before reading last().
 */
package com.velvara.sdklibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velvara.sdklibrary.callback.SDKCallback;
import com.velvara.sdklibrary.entity.ErrorEntity;
import com.velvara.sdklibrary.entity.InitInfo;
import com.velvara.sdklibrary.entity.pay.PayInfo;
import com.velvara.sdklibrary.entity.role.SubmitRoleData;
import com.velvara.sdklibrary.manager.UserDataManager;
import com.velvara.sdklibrary.service.CWSocketService;
import com.velvara.sdklibrary.stub.PlatformServer;
import com.zalvalia.kuangshiqixia.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZalvaLiaSDKTest {
    private PlatformServer server;
    private ActivityController<Activity> controller;
    private Activity activity;
    private ZalvaLiaSDK sdk;
    /**
     * Callback lines may arrive from any thread the SDK reports on, so the list is synchronized.
     * It is never cleared, so a count passed to awaitHeard includes every event since setUp.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());
    /**
     * Each event becomes one string made of the event name, the success flag and one detail. For
     * example, a successful login for uid 1005 becomes "onLogin true 1005". The code argument of
     * onLogin is dropped.
     */
    private final SDKCallback callback = new SDKCallback() {
        @Override
        public void onInit(boolean isSuccess, InitInfo info) {
            // A null InitInfo prints as null instead of throwing, so failed init paths can still
            // be recorded.
            heard.add("onInit " + isSuccess + " " + (info == null ? null : info.getGame_id()));
        }

        @Override
        public void onLogin(boolean isSuccess, String uid, String code) {
            heard.add("onLogin " + isSuccess + " " + uid);
        }

        @Override
        public void onLogout(boolean isSuccess) {
            heard.add("onLogout " + isSuccess);
        }

        @Override
        public void onFailed(ErrorEntity.ERROR_TYPE type, String msg) {
            heard.add("onFailed " + type + " " + msg);
        }
    };

    @Before
    public void setUp() throws Exception {
        // The stub's base URL replaces GlobalConstance.BASE_URL, so every SDK request in this
        // class reaches this server.
        server = new PlatformServer("kuangshi-demo-key").start(0);
        GlobalConstance.BASE_URL = server.baseUrl();
        // The reset runs before defaultSDK, so the instance the test uses is taken after the
        // reset.
        TestSupport.newProcess();
        sdk = ZalvaLiaSDK.defaultSDK();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Throws IndexOutOfBoundsException while nothing has been heard, so call it only once an event
     * is known to exist.
     */
    private String last() {
        return heard.get(heard.size() - 1);
    }

    private void awaitHeard(int count) throws InterruptedException {
        TestSupport.await(() -> heard.size() >= count);
    }

    /** init, then a new account registered in the login dialog; returns its uid. */
    private String initAndRegister(String name) throws Exception {
        sdk.init(activity, callback);
        sdk.login(activity);
        // No user has been saved yet in this test, so login shows the dialog, which is the newest
        // one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TestSupport.fill(dialog, name, "pw");
        TestSupport.click(dialog, "注册");
        // Two events are expected: onInit from init, then onLogin from the registration.
        awaitHeard(2);
        // Passing last() as the message shows the actual event on failure. The prefix only pins
        // success and a uid that starts with 1.
        assertTrue(last(), last().startsWith("onLogin true 1"));
        return UserDataManager.instance(activity).getCurrentUser().getUid();
    }

    @Test
    public void initCallsBackWithGameIdOrFailsOnBrokenGameInfo() throws Exception {
        sdk.init(activity, callback);
        // No wait comes before this check, so init must call back before it returns.
        assertEquals("onInit true 1001", last());

        // After a second reset, a context built by withoutIsH5 must make init fail with ERROR_INIT
        // and show a toast.
        TestSupport.newProcess();
        ZalvaLiaSDK.defaultSDK().init(TestSupport.withoutIsH5(activity), callback);
        assertTrue(last(), last().startsWith("onFailed ERROR_INIT"));
        assertEquals("初始化失败,请重启游戏再次尝试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginDialogRegistersLogsInRefusesAndLimits() throws Exception {
        String uid = initAndRegister("lion");
        // Clearing the saved user forces login to show the dialog instead of logging in without
        // one.
        UserDataManager.instance(activity).clearCurrentUser();
        sdk.login(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TestSupport.fill(dialog, "lion", "pw");
        TestSupport.click(dialog, "登录");
        // This is the third event, after init and the registration.
        awaitHeard(3);
        assertEquals("onLogin true " + uid, last());
        // A successful login dismisses the dialog and starts CWSocketService. The test then runs
        // that service by hand to check that it opens exactly one socket to the stub.
        assertFalse(dialog.isShowing());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CWSocketService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(CWSocketService.class, started).create().startCommand(0, 1);
        TestSupport.await(() -> server.socketConnections.get() == 1);

        UserDataManager.instance(activity).clearCurrentUser();
        sdk.login(activity);
        dialog = ShadowDialog.getLatestDialog();
        TestSupport.fill(dialog, "lion", "wrong");
        TestSupport.click(dialog, "登录");
        awaitHeard(4);
        // A refused login reports false with a null uid, shows the error toast and keeps the
        // dialog open for another try.
        assertEquals("onLogin false null", last());
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        TestSupport.fill(dialog, "13800000009", "pw");
        TestSupport.click(dialog, "获取验证码");
        TestSupport.await(() -> server.smsCodes.containsKey("13800000009"));
        // The code the stub generated for this number is read back from smsCodes and typed into
        // the third field.
        TestSupport.fill(dialog, "13800000009", "pw", server.smsCodes.get("13800000009"));
        TestSupport.click(dialog, "手机登录");
        awaitHeard(5);
        assertTrue(last(), last().startsWith("onLogin true 1"));

        UserDataManager.instance(activity).clearCurrentUser();
        sdk.login(activity);
        dialog = ShadowDialog.getLatestDialog();
        TestSupport.fill(dialog, "lion", "pw");
        TestSupport.click(dialog, "登录");
        // The third password login in this test is refused on the device with a throttle toast.
        // The sleep gives any request time to land, and the stub must still hold only the two
        // earlier LOGIN calls.
        assertEquals("登录太频繁，请稍后再试", ShadowToast.getTextOfLatestToast());
        Thread.sleep(200);
        assertEquals(2, server.received.get(GlobalConstance.LOGIN).size());
    }

    @Test
    public void savedUserLogsInWithoutDialogAfterRestart() throws Exception {
        String uid = initAndRegister("lion");
        // Kept so the test can show that no new dialog appears after the simulated restart.
        Dialog registerDialog = ShadowDialog.getLatestDialog();
        TestSupport.newProcess();
        sdk = ZalvaLiaSDK.defaultSDK();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.init(activity, callback);
        sdk.login(activity);
        // heard survives newProcess, so four events are expected: the first init and login, then
        // the second pair.
        awaitHeard(4);
        assertEquals("onLogin true " + uid, last());
        assertSame(registerDialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void loginFailsWhenServerIsDown() throws Exception {
        sdk.init(activity, callback);
        // The server stops after init but before the dialog submits, so the registration request
        // fails and is reported as ERROR_LOGIN.
        server.stop();
        sdk.login(activity);
        TestSupport.fill(ShadowDialog.getLatestDialog(), "lion", "pw");
        TestSupport.click(ShadowDialog.getLatestDialog(), "注册");
        awaitHeard(2);
        assertTrue(last(), last().startsWith("onFailed ERROR_LOGIN"));
    }

    @Test
    public void roleDataAndUnpaidPay() throws Exception {
        String uid = initAndRegister("lion");
        SubmitRoleData role = new SubmitRoleData();
        // The role carries a foreign uid so the test can check that the SDK sends the logged-in
        // user's uid instead.
        role.setUid("someone-else");
        role.setRole_level("12");
        sdk.onCreateCharacter(activity, role);
        sdk.submitRoleData(activity, role);
        // onCreateCharacter and submitRoleData each post ENTER_DATA, so the test waits for two
        // entries. The second must carry the current uid, not someone-else.
        TestSupport.await(() -> server.received.containsKey(GlobalConstance.ENTER_DATA) && server.received.get(GlobalConstance.ENTER_DATA).size() == 2);
        assertEquals(uid, server.received.get(GlobalConstance.ENTER_DATA).get(1).get("uid"));
        // The role_level of 12 must show up in a log line under the EventUtils tag.
        assertTrue(ShadowLog.getLogsForTag("EventUtils").stream().anyMatch(log -> log.msg.equals("level 12")));

        PayInfo payInfo = new PayInfo();
        payInfo.setCp_order_num("cp-648");
        payInfo.setTotal_fee("648");
        sdk.pay(activity, payInfo);
        Dialog payDialog = ShadowDialog.getLatestDialog();
        ArrayList<View> amount = new ArrayList<>();
        payDialog.getWindow().getDecorView().findViewsWithText(amount, "6 元", View.FIND_VIEWS_WITH_TEXT);
        // A total_fee of 648 must be shown as 6 元, and the event log must name the same 6 amount
        // in its gift label.
        assertEquals("金额：6 元", ((TextView) amount.get(0)).getText().toString());
        assertTrue(ShadowLog.getLogsForTag("EventUtils").stream().anyMatch(log -> log.msg.contains("商品6元礼包")));
        TestSupport.click(payDialog, "支付");
        awaitHeard(3);
        // Paying reports ERROR_PAY with the stub's message, yet the recorded PAY request still
        // carries the logged-in uid.
        assertEquals("onFailed ERROR_PAY 支付未完成：计费服务不可用", last());
        assertEquals("the failure is reported once", 3, heard.size());
        assertEquals(uid, server.received.get(GlobalConstance.PAY).get(0).get("uid"));
    }

    @Test
    public void floatMenuGiftsServiceAndLogout() throws Exception {
        initAndRegister("lion");
        // The float menu adds a view labeled 菜单 to the activity's window. Each click opens a
        // choice dialog whose items are picked by position: 0 for gifts, 1 for service, 2 for
        // logout.
        sdk.showFloatMenu(activity);
        ArrayList<View> menu = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(menu, "菜单", View.FIND_VIEWS_WITH_TEXT);
        menu.get(0).performClick();
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choices).clickOnItem(0);
        // The follow-up dialog only appears after a request, so the test waits until the newest
        // alert differs from the choice dialog before clicking its first item.
        TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != choices);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TestSupport.await(() -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));

        menu.get(0).performClick();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(again).clickOnItem(1);
        TestSupport.await(() -> ShadowAlertDialog.getLatestAlertDialog() != again);
        assertEquals("客服QQ: 8000001001", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        menu.get(0).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Logout from the menu is the third event, after init and login.
        awaitHeard(3);
        assertEquals("onLogout true", last());
    }

    @Test
    public void logoutForgetsUserThenLogoutAndLoginFail() throws Exception {
        initAndRegister("lion");
        sdk.logout(activity);
        awaitHeard(3);
        assertEquals("onLogout true", last());
        assertNull(UserDataManager.instance(activity).getCurrentUser());
        // Logout must remove uid from the zalvalia_user preferences as well as from memory.
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("zalvalia_user", 0).getString("uid", null));

        // With no current user, a second logout fails with ERROR_LOGOUT.
        sdk.logout(activity);
        awaitHeard(4);
        assertEquals("onFailed ERROR_LOGOUT 登录已失效", last());

        // A paused activity makes login report ERROR_CONTEXT at once, so no wait is needed.
        controller.pause();
        sdk.login(activity);
        assertTrue(last(), last().startsWith("onFailed ERROR_CONTEXT"));
    }
}
