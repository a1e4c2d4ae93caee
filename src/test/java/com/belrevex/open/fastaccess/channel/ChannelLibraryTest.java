/*
 * Robolectric tests for the channel library. They cover the fallback to the old-process
 * application with shipped or default config, the HTTP task's parsing, signing, retries and errors
 * against local servers, the login rate limit and the crash handler's chaining. A few small
 * helpers are tested too. setUp starts a local HttpServer that records each request's sign header
 * and replies with the current answer string; tearDown stops it.
 */
package com.belrevex.open.fastaccess.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import com.belrevex.open.fastaccess.channel.application.AbstractApplicationImpl;
import com.belrevex.open.fastaccess.channel.application.OldProcessApplicationImpl;
import com.belrevex.open.fastaccess.channel.crash.CrashHandler;
import com.belrevex.open.fastaccess.channel.util.BelrevexException;
import com.belrevex.open.fastaccess.channel.util.BelrevexHttpResponse;
import com.belrevex.open.fastaccess.channel.util.BelrevexHttpTaskWrapper;
import com.belrevex.open.fastaccess.channel.util.LoginControlUtil;
import com.belrevex.open.fastaccess.channel.util.MD5Util;
import com.bytedance.common.memory.MemoryInfoHelper;
import com.bytedance.common.utility.prefs.EditorCompat;
import com.bytedance.common.utility.thread.NamedThreadFactory;
import com.sun.net.httpserver.HttpServer;
import com.zalvalia.kuangshiqixia.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ChannelLibraryTest {
    private HttpServer server;
    private final List<String> signs = new ArrayList<>();
    private String answer;

    /**
     * Plain bean that the HTTP test parses the answer's value into.
     */
    public static class Player {
        private String name;
        private int level;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        // Port 0 lets the system pick a free port; tests read it back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            signs.add(exchange.getRequestHeaders().getFirst("sign"));
            // answer must be set before a request arrives, because a null answer makes this
            // handler throw.
            byte[] body = answer.getBytes("utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void takeoverFallsBackToOldProcessWithShippedOrDefaultConfig() {
        // With the test application, getInstance picks the old-process implementation, and the
        // shipped config names channel demo.
        assertTrue(AbstractApplicationImpl.getInstance(RuntimeEnvironment.getApplication()) instanceof OldProcessApplicationImpl);
        assertEquals("demo", OldProcessApplicationImpl.getBuildPackageInfo(RuntimeEnvironment.getApplication()).getChannelInfo().getChannel());
        // A context whose getAssets throws makes the config unreadable. getBuildPackageInfo then
        // falls back to channel default and an extend info of "{}", and attaching with that
        // context leaves no games API.
        Context noAssets = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                throw new IllegalStateException("no assets");
            }
        };
        BuildPackageInfo info = OldProcessApplicationImpl.getBuildPackageInfo(noAssets);
        assertEquals("default", info.getPackageChannel());
        assertEquals("{}", info.getChannelInfo().getExtendInfo());
        new OldProcessApplicationImpl().attachBaseContext(RuntimeEnvironment.getApplication(), noAssets);
        assertNull(OldProcessApplicationImpl.getWandouGamesApi());
    }

    @Test
    public void httpTaskParsesValueIntoCallbackTypeAndSigns() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The value object is parsed into the callback's type argument, Player.
        answer = "{\"success\":true,\"value\":{\"name\":\"阿狮\",\"level\":7}}";
        AtomicReference<Object> result = new AtomicReference<>();
        BelrevexHttpTaskWrapper.getInstance(activity, new BelrevexHttpResponse<Player>() {
            @Override
            public void onSuccess(Player value) {
                result.set(value);
            }

            @Override
            public void onError(BelrevexException e) {
                result.set(e);
            }
        }).setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/player").setParams("role=1&zone=2").setPost(true).execute();
        // A progress dialog with this message is shown by default while the request runs.
        assertEquals("正在请求网络，请稍候…", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage());
        TestSupport.await(() -> result.get() != null);
        Player player = (Player) result.get();
        assertEquals("阿狮", player.getName());
        assertEquals(7, player.getLevel());
        // The dialog is dismissed once the result is delivered.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The expected sign is the MD5 of the headers and params sorted by name and joined as
        // k=v&k=v, followed by "|12345"; here the parts are Accept, Content-Type, role and zone.
        assertEquals(MD5Util.toMD5("Accept=application/json&Content-Type=application/x-www-form-urlencoded&role=1&zone=2|12345"), signs.get(0));
    }

    @Test
    public void httpTaskReportsFailureAnswersAndUnreachableServers() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A success:false answer reaches onError with desc as the message and code as the code.
        answer = "{\"success\":false,\"desc\":\"角色不存在\",\"code\":404}";
        List<BelrevexException> errors = new ArrayList<>();
        BelrevexHttpResponse<Player> response = new BelrevexHttpResponse<Player>() {
            @Override
            public void onSuccess(Player value) {
            }

            @Override
            public void onError(BelrevexException e) {
                errors.add(e);
            }
        };
        BelrevexHttpTaskWrapper.getInstance(activity, response).setShowProgressDialog(false)
                .setUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/player").execute();
        TestSupport.await(() -> errors.size() == 1);
        assertEquals("角色不存在", errors.get(0).getMessage());
        assertEquals(404, errors.get(0).getCode());

        List<Socket> attempts = Collections.synchronizedList(new ArrayList<>());
        // This server accepts connections but never replies, so every attempt times out reading.
        try (ServerSocket silent = new ServerSocket(0)) {
            new Thread(() -> {
                try {
                    while (true) {
                        // Connections are kept so their requests can be read after the task gives
                        // up; closing the server socket makes accept throw, which ends the loop.
                        attempts.add(silent.accept());
                    }
                } catch (Exception e) {
                    // closed
                }
            }).start();
            // Two retries after the first try make three connections, as asserted below; the 300
            // ms timeouts keep the test short.
            BelrevexHttpTaskWrapper.getInstance(activity, response).setShowProgressDialog(false).setRetiesTimes(2).setTimeout(300, 300)
                    .setUrl("http://127.0.0.1:" + silent.getLocalPort() + "/player").execute();
            TestSupport.await(() -> errors.size() == 2);
        }
        assertEquals(BelrevexException.NETWORK_EXCEPTION, errors.get(1).getCode());
        assertEquals(3, attempts.size());
        String expected = "sign: " + MD5Util.toMD5("Accept=application/json&Content-Type=application/x-www-form-urlencoded|12345");
        for (Socket attempt : attempts) {
            BufferedReader request = new BufferedReader(new InputStreamReader(attempt.getInputStream()));
            // Only header lines are read, up to the blank line, and the sign is matched
            // case-insensitively. Every attempt must carry the sign made for the first try,
            // computed over the two headers alone since no params are set.
            assertTrue("every attempt carries the first attempt's sign", request.lines().takeWhile(line -> !line.isEmpty()).anyMatch(expected::equalsIgnoreCase));
        }
        assertTrue(errors.get(1).getMessage().startsWith("read timeout"));
    }

    /**
     * Instrumenting the util package lets ShadowSystemClock.advanceBy move the clock that
     * LoginControlUtil reads.
     */
    @Test
    @Config(instrumentedPackages = "com.belrevex.open.fastaccess.channel.util")
    public void loginControlAllowsThreeInTenSecondsAndEightInAMinute() {
        for (int i = 0; i < 3; i++) {
            assertTrue(LoginControlUtil.check());
        }
        assertFalse(LoginControlUtil.check());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        for (int i = 0; i < 3; i++) {
            assertTrue(LoginControlUtil.check());
        }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11));
        assertTrue(LoginControlUtil.check());
        assertTrue(LoginControlUtil.check());
        assertFalse(LoginControlUtil.check());
    }

    @Test
    public void crashHandlerCallsCustomThenPreviousHandlerEvenWhenCustomThrows() {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        List<String> calls = new ArrayList<>();
        try {
            // The default handler present at init time is the one CrashHandler chains to after the
            // custom handler.
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> calls.add("default " + e.getMessage()));
            RuntimeException crash = new RuntimeException("boom");
            CrashHandler.getInstance().init(RuntimeEnvironment.getApplication(), (t, e) -> calls.add("custom " + e.getMessage()));
            // init installs CrashHandler itself as the default handler.
            assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(List.of("custom boom", "default boom"), calls);

            Thread.setDefaultUncaughtExceptionHandler((t, e) -> calls.add("default again"));
            // Re-init picks up the newly set default; a custom handler that throws still lets the
            // previous one run, as the third recorded call shows.
            CrashHandler.getInstance().init(RuntimeEnvironment.getApplication(), (t, e) -> {
                throw new IllegalStateException("custom failed");
            });
            CrashHandler.getInstance().uncaughtException(Thread.currentThread(), crash);
            assertEquals("default again", calls.get(2));
        } finally {
            // Restores the JVM-wide default handler so that other tests are not affected.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void helpers() throws Exception {
        assertEquals("00411460f7c92d2124a67ea0f4cb5f85", MD5Util.toMD5("363"));

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 4 << 30 bytes is 4 GiB; the helper returns totalMem as is.
        memoryInfo.totalMem = 4L << 30;
        assertEquals(4L << 30, MemoryInfoHelper.getTotalMemory(memoryInfo));

        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("t", Context.MODE_PRIVATE);
        EditorCompat.save(prefs.edit().putString("k", "v"));
        // save accepts null without throwing.
        EditorCompat.save(null);
        assertEquals("v", prefs.getString("k", null));

        NamedThreadFactory factory = new NamedThreadFactory("pool", false);
        AtomicReference<Thread> second = new AtomicReference<>();
        // The factory is used from a daemon thread, yet its second thread is named pool-2 and is
        // not a daemon.
        Thread daemonCreator = new Thread(() -> {
            factory.newThread(() -> { });
            second.set(factory.newThread(() -> { }));
        });
        daemonCreator.setDaemon(true);
        daemonCreator.start();
        daemonCreator.join();
        assertEquals("pool-2", second.get().getName());
        assertFalse(second.get().isDaemon());
    }
}
