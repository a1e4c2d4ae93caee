/*
 * Exercises the platform helper directly against a local PlatformServer stub, one group of
 * endpoints per test, using a dialog only for payment. setUp resets process state, starts the
 * stub, points GlobalConstance.BASE_URL at it and takes the helper instance for the application.
 * The static call adapter turns each asynchronous DataCallback request into a blocking call. It
 * returns either the parsed answer or a "failure: …" string, and the private init, register and
 * login wrappers build on it. Tests then check both the helper's answers and what the stub
 * recorded in received and smsCodes.
 */
package com.velvara.sdklibrary.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.velvara.sdklibrary.GameParams;
import com.velvara.sdklibrary.GlobalConstance;
import com.velvara.sdklibrary.callback.SDKSimpleCallBack;
import com.velvara.sdklibrary.entity.InitInfo;
import com.velvara.sdklibrary.entity.pay.PayInfo;
import com.velvara.sdklibrary.entity.request.SubmitRequest;
import com.velvara.sdklibrary.entity.role.SubmitRoleData;
import com.velvara.sdklibrary.http.response.AccountGiftListResponse;
import com.velvara.sdklibrary.http.response.AccountNotifyListResponse;
import com.velvara.sdklibrary.http.response.AccountServiceDataResponse;
import com.velvara.sdklibrary.http.response.BaseResponse;
import com.velvara.sdklibrary.http.response.LoginResponse;
import com.velvara.sdklibrary.http.response.RechargeListResponse;
import com.velvara.sdklibrary.http.work.DataCallback;
import com.velvara.sdklibrary.manager.UserDataManager;
import com.velvara.sdklibrary.stub.PlatformServer;
import com.velvara.sdklibrary.util.DevicesUtil;
import com.velvara.sdklibrary.util.FileUtil;
import com.zalvalia.kuangshiqixia.TestSupport;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class PlatformHelperTest {
    private PlatformServer server;
    private Application app;
    private ZalvaLiaPlatformHelper helper;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        server = new PlatformServer("kuangshi-demo-key").start(0);
        GlobalConstance.BASE_URL = server.baseUrl();
        app = RuntimeEnvironment.getApplication();
        helper = ZalvaLiaPlatformHelper.instance(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs one request and returns its parsed answer, or "failure: …" for onFailure. */
    @SuppressWarnings("unchecked")
    static <T> T call(Consumer<DataCallback<T>> request) throws Exception {
        // onSuccess and onFailure store into the same reference, and the wait ends on the first
        // non-null value. A success whose data is null therefore never ends the wait.
        AtomicReference<Object> result = new AtomicReference<>();
        request.accept(new DataCallback<T>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, T data) {
                result.set(data);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Exception exception) {
                // Failures become strings, so the unchecked cast at the return hands the caller a
                // String. Tests that expect a failure declare the result as Object.
                result.set("failure: " + responseString);
            }

            @Override
            public void onFinish() {
            }
        });
        // Blocks through TestSupport.await until one of the callbacks has stored a value.
        TestSupport.await(() -> result.get() != null);
        return (T) result.get();
    }

    private Object init(Context context) throws Exception {
        // Unlike call, nothing waits here: the value is read as soon as helper.init returns. The
        // tests therefore rely on init calling back before it returns, with InitInfo on success or
        // the reason string on failure.
        AtomicReference<Object> result = new AtomicReference<>();
        helper.init(context, new SDKSimpleCallBack<InitInfo>() {
            @Override
            public void onSuccess(InitInfo data) {
                result.set(data);
            }

            @Override
            public void onFailed(String reason) {
                result.set(reason);
            }
        });
        return result.get();
    }

    private LoginResponse.DataBean register(String name, String password) throws Exception {
        // Returns the account data, which is null when the registration is refused.
        LoginResponse answer = call(cb -> helper.register(app, name, password, cb));
        return answer.getData();
    }

    private LoginResponse login(String name, String password) throws Exception {
        return call(cb -> helper.login(app, name, password, cb));
    }

    @Test
    public void initFillsGameParamsAndActivatesTheDeviceOnce() throws Exception {
        // The activation marker lives under the SD card path for each game id. Deleting it first
        // makes this run activate the device again.
        File active = new File(DevicesUtil.getSDCardPath() + "/ZALVALIA/1001/active.json");
        active.delete();
        InitInfo info = (InitInfo) init(app);
        assertEquals("1001", info.getGame_id());
        assertEquals("kuangshi-demo-key", GameParams.GAME_KEY);
        assertEquals("kuangshi_demo_jrtt", GameParams.GAME_PACKAGE_NAME);
        assertEquals("17", GameParams.GAME_CHANNEL_ID);
        // The marker is written in the background, so the test waits for content before comparing
        // it with the flag for game 1001.
        TestSupport.await(() -> FileUtil.readString(active.getPath(), "utf-8").length() > 0);
        assertEquals("{\"1001\":true}", FileUtil.readString(active.getPath(), "utf-8"));
        assertEquals(1, server.received.get(GlobalConstance.DATA_ACTIVE).size());
        // With the marker present, checkActive must not post DATA_ACTIVE again. The sleep leaves
        // time for any stray request before the count is rechecked.
        helper.checkActive(app);
        Thread.sleep(200);
        assertEquals(1, server.received.get(GlobalConstance.DATA_ACTIVE).size());
    }

    @Test
    public void initFailsWithoutIsH5() throws Exception {
        Context broken = TestSupport.withoutIsH5(app);
        String reason = (String) init(broken);
        // init names the missing isH5 setting in its reason and leaves the helper uninitialized.
        assertTrue(reason, reason.contains("isH5"));
        assertFalse(helper.isInit());
    }

    @Test
    public void accountsRegisterLoginAndAutoLogin() throws Exception {
        init(app);
        LoginResponse.DataBean first = register("lion01", "pw1");
        LoginResponse.DataBean second = register("lion02", "pw2");
        // Registering an existing name again yields no account data.
        assertNull(((LoginResponse) call(cb -> helper.register(app, "lion01", "again", cb))).getData());
        LoginResponse one = login("lion01", "pw1");
        LoginResponse two = login("lion02", "pw2");
        assertEquals(first.getUid(), one.getData().getUid());
        assertEquals(second.getUid(), two.getData().getUid());
        // Two accounts must differ in uid, token and login code.
        assertNotEquals(one.getData().getUid(), two.getData().getUid());
        assertNotEquals(one.getData().getToken(), two.getData().getToken());
        assertNotEquals(one.getData().getCode(), two.getData().getCode());
        // socket_ip points at the loopback stub as host:port.
        assertTrue(one.getData().getSocket_ip().matches("127\\.0\\.0\\.1:\\d+"));

        LoginResponse wrong = login("lion01", "pw2");
        // A wrong password gives a state other than 1 and no data.
        assertNotEquals("1", wrong.getState());
        assertNull(wrong.getData());

        // autoLogin with the uid and token from a login returns the same account without a
        // password.
        LoginResponse auto = call(cb -> helper.autoLogin(app, one.getData().getUid(), one.getData().getToken(), cb));
        assertEquals(one.getData().getUid(), auto.getData().getUid());
    }

    @Test
    public void phoneCodesMobileLoginResetBindAndPasswordChange() throws Exception {
        init(app);
        // Type 2 needs a current user. With none set, the helper fails, and this message arrives
        // as the responseString.
        Object noUser = call(cb -> helper.getVerifyCode(app, 2, "13800000000", cb));
        assertEquals("failure: uid or token is null", noUser);

        // Types 0, 1 and 2 are used before mobile login, password reset and phone binding
        // respectively. The stub keeps each code in smsCodes, where the next step reads it.
        assertEquals("1", ((BaseResponse) call(cb -> helper.getVerifyCode(app, 0, "13800000001", cb))).getState());
        LoginResponse mobile = call(cb -> helper.mobileLogin(app, "13800000001", "pw", server.smsCodes.get("13800000001"), cb));
        assertNotNull(mobile.getData());
        // A wrong code gives a login with no data.
        assertNull(((LoginResponse) call(cb -> helper.mobileLogin(app, "13800000001", "pw", "000000", cb))).getData());

        assertEquals("1", ((BaseResponse) call(cb -> helper.getVerifyCode(app, 1, "13800000001", cb))).getState());
        assertEquals("1", ((BaseResponse) call(cb -> helper.resetPwd(app, "13800000001", "reset", server.smsCodes.get("13800000001"), cb))).getState());
        assertNotNull(login("13800000001", "reset").getData());

        LoginResponse.DataBean user = register("lion03", "old");
        // Setting the current user meets the type 2 precondition shown above.
        UserDataManager.instance(app).setCurrentUser(user);
        assertEquals("1", ((BaseResponse) call(cb -> helper.getVerifyCode(app, 2, "13900000003", cb))).getState());
        assertEquals("1", ((BaseResponse) call(cb -> helper.bindPhone(app, user.getUid(), user.getToken(), "13900000003", server.smsCodes.get("13900000003"), cb))).getState());
        assertEquals("1", ((BaseResponse) call(cb -> helper.changePwd(app, user.getUid(), user.getToken(), "old", "new", cb))).getState());
        // After changePwd the old password no longer logs in.
        assertNull(login("lion03", "old").getData());
        LoginResponse.DataBean again = login("lion03", "new").getData();
        assertNotNull(again);
        assertEquals("1", ((BaseResponse) call(cb -> helper.bindIDCard(app, again.getUid(), again.getToken(), "张三", "110101199001011234", cb))).getState());
        // An ID number of the wrong form is refused.
        assertNotEquals("1", ((BaseResponse) call(cb -> helper.bindIDCard(app, again.getUid(), again.getToken(), "张三", "123", cb))).getState());
    }

    @Test
    public void giftsOrdersArticlesAndService() throws Exception {
        init(app);
        LoginResponse.DataBean user = register("lion04", "pw");
        UserDataManager.instance(app).setCurrentUser(user);
        AccountGiftListResponse gifts = call(cb -> helper.getGiftList(app, user.getUid(), user.getToken(), cb));
        // The first listed gift is claimed. A second claim of the same id must be refused, and the
        // received list then starts with that gift.
        String giftId = gifts.getData().get(0).getId();
        assertEquals("1", ((BaseResponse) call(cb -> helper.receiveGift(app, user.getUid(), user.getToken(), giftId, cb))).getState());
        assertNotEquals("1", ((BaseResponse) call(cb -> helper.receiveGift(app, user.getUid(), user.getToken(), giftId, cb))).getState());
        AccountGiftListResponse received = call(cb -> helper.getReceivedGiftList(app, user.getUid(), user.getToken(), cb));
        assertEquals(giftId, received.getData().get(0).getId());

        // Paying needs an Activity for its confirmation dialog. Clicking 支付 sends the PAY request,
        // and the order then appears first on page 1 of the recharge list as unpaid.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PayInfo payInfo = new PayInfo();
        payInfo.setCp_order_num("cp-1");
        payInfo.setTotal_fee("600");
        payInfo.setRole_name("阿狮");
        helper.pay(activity, payInfo);
        TestSupport.click(ShadowDialog.getLatestDialog(), "支付");
        TestSupport.await(() -> server.received.containsKey(GlobalConstance.PAY));
        RechargeListResponse orders = call(cb -> helper.getRechargeList(app, user.getUid(), user.getToken(), 1, cb));
        assertEquals("cp-1", orders.getData().get(0).getCp_order_num());
        assertEquals("unpaid", orders.getData().get(0).getState());

        AccountNotifyListResponse notices = call(cb -> helper.getArticleList(app, user.getUid(), user.getToken(), 1, 1, cb));
        assertFalse(notices.getData().isEmpty());
        AccountServiceDataResponse service = call(cb -> helper.getServiceData(app, cb));
        // The public service contact includes the game id 1001 from init.
        assertTrue(service.getData().getContact().contains("1001"));
        AccountServiceDataResponse vip = call(cb -> helper.getVipServiceData(app, user.getUid(), user.getToken(), cb));
        assertNotNull(vip.getData().getContact());
        // A stale token makes the VIP service answer carry no data.
        assertNull(((AccountServiceDataResponse) call(cb -> helper.getVipServiceData(app, user.getUid(), "stale", cb))).getData());
    }

    @Test
    public void roleDataRandomAccountAndLogout() throws Exception {
        init(app);
        LoginResponse.DataBean user = register("lion05", "pw");
        UserDataManager.instance(app).setCurrentUser(user);
        SubmitRoleData role = new SubmitRoleData();
        role.setServer_id("s1");
        role.setRole_level("12");
        helper.submitRoleData(app, role);
        // Only the first ENTER_DATA is awaited. call then blocks until sendLog answers, so the
        // second entry exists before index 1 is read.
        TestSupport.await(() -> server.received.containsKey(GlobalConstance.ENTER_DATA));
        SubmitRequest log = new SubmitRequest();
        log.setUid(user.getUid());
        log.setRole_name("阿狮");
        // sendLog returns the raw JSON text, which is parsed here for its state field.
        assertEquals("1", JSON.parseObject((String) call(cb -> helper.sendLog(app, log, cb))).getString("state"));
        Map<String, String> submitted = server.received.get(GlobalConstance.ENTER_DATA).get(0);
        // Index 0 is the role submission, with the current user's uid filled in, and index 1 is
        // the log entry.
        Map<String, String> logged = server.received.get(GlobalConstance.ENTER_DATA).get(1);
        assertEquals(user.getUid(), submitted.get("uid"));
        assertEquals("12", submitted.get("role_level"));
        assertEquals("阿狮", logged.get("role_name"));

        String random = call(cb -> helper.getRandomAccount(app, cb));
        // The random account answer is also raw JSON, and generated usernames start with zl.
        assertTrue(random, JSON.parseObject(random).getJSONObject("data").getString("username").startsWith("zl"));

        assertEquals("1", ((BaseResponse) call(cb -> helper.logout(app, user.getUid(), user.getToken(), cb))).getState());
        // After logout the old token no longer works for autoLogin.
        assertNull(((LoginResponse) call(cb -> helper.autoLogin(app, user.getUid(), user.getToken(), cb))).getData());
    }
}
