/*
 * Drives the SDK through one game session on Robolectric: it points GlobalConstance.BASE_URL at a
 * local PlatformServer, then inits, registers through the login dialog, submits role data, starts
 * a payment, shows the float menu and logs out. Each SDKCallback result is printed and recorded in
 * heard. After each step the method blocks until the matching callback, or the server's record of
 * a request, appears, and the later steps depend on that order.
 */
package com.zalvalia.kuangshiqixia.example;

import android.app.Activity;
import android.app.Dialog;

import com.velvara.sdklibrary.GlobalConstance;
import com.velvara.sdklibrary.ZalvaLiaSDK;
import com.velvara.sdklibrary.callback.SDKCallback;
import com.velvara.sdklibrary.entity.ErrorEntity;
import com.velvara.sdklibrary.entity.InitInfo;
import com.velvara.sdklibrary.entity.pay.PayInfo;
import com.velvara.sdklibrary.entity.role.SubmitRoleData;
import com.velvara.sdklibrary.stub.PlatformServer;
import com.zalvalia.kuangshiqixia.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The README's start command: a game's part, played on Robolectric against the platform server
 * stand-in. Not a test; the README's test command does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Callback lines in arrival order. waitFor searches all of them, so a line heard before the
     * wait began still counts.
     */
    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());

    private void hear(String call) {
        System.out.println("SDKCallback." + call);
        heard.add(call);
    }

    /**
     * Matches only the start of a line, so "onLogin" matches "onLogin(true, ...)" and
     * "onLogin(false, ...)" alike.
     */
    private void waitFor(String prefix) throws InterruptedException {
        TestSupport.await(() -> heard.stream().anyMatch(call -> call.startsWith(prefix)));
    }

    @Test
    public void play() throws Exception {
        PlatformServer server = new PlatformServer("kuangshi-demo-key").start(0);
        // JHttpClient reads BASE_URL each time a request is sent, so it must be set before the
        // first SDK call below.
        GlobalConstance.BASE_URL = server.baseUrl();
        System.out.println("platform server stand-in at " + server.baseUrl());
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        // setup() takes the activity through create, start and resume before it is used as the
        // game.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ZalvaLiaSDK sdk = ZalvaLiaSDK.defaultSDK();

        sdk.init(game, new SDKCallback() {
            @Override
            public void onInit(boolean isSuccess, InitInfo info) {
                hear("onInit(" + isSuccess + ", game_id=" + (info == null ? null : info.getGame_id()) + ")");
            }

            @Override
            public void onLogin(boolean isSuccess, String uid, String code) {
                hear("onLogin(" + isSuccess + ", uid=" + uid + ", code=" + code + ")");
            }

            @Override
            public void onLogout(boolean isSuccess) {
                hear("onLogout(" + isSuccess + ")");
            }

            @Override
            public void onFailed(ErrorEntity.ERROR_TYPE type, String msg) {
                hear("onFailed(" + type + ", " + msg + ")");
            }
        });

        sdk.login(game);
        // Takes the most recently shown dialog, which assumes login showed its dialog before
        // returning.
        Dialog login = ShadowDialog.getLatestDialog();
        // Makes the name differ between runs: a millisecond clock ending in 12345 gives
        // "player12345".
        String account = "player" + System.currentTimeMillis() % 100000;
        System.out.println("login dialog: registering " + account);
        TestSupport.fill(login, account, "secret");
        TestSupport.click(login, "注册");
        // Passes on any onLogin line, whether the login succeeded or not.
        waitFor("onLogin");

        SubmitRoleData role = new SubmitRoleData();
        role.setServer_id("1");
        role.setServer_name("一区");
        role.setRole_id("r1");
        role.setRole_name("狂狮");
        role.setRole_level("10");
        sdk.submitRoleData(game, role);
        // received is keyed by endpoint path, so this waits until a data/enter request has been
        // recorded by the server.
        TestSupport.await(() -> server.received.containsKey(GlobalConstance.ENTER_DATA));
        System.out.println("submitRoleData reached the server: " + server.received.get(GlobalConstance.ENTER_DATA).get(0));

        PayInfo pay = new PayInfo();
        pay.setServer_id("1");
        pay.setRole_id("r1");
        pay.setRole_name("狂狮");
        pay.setRole_level("10");
        pay.setCp_order_num("order-1");
        pay.setTotal_fee("648");
        sdk.pay(game, pay);
        System.out.println("pay dialog shown, pressing 支付");
        TestSupport.click(ShadowDialog.getLatestDialog(), "支付");
        // The payment is expected to end in an onFailed callback of type ERROR_PAY, and no other
        // callback ends this wait.
        waitFor("onFailed(ERROR_PAY");

        sdk.showFloatMenu(game);
        System.out.println("float menu shown on the game activity");

        sdk.logout(game);
        waitFor("onLogout");
        server.stop();
    }
}
