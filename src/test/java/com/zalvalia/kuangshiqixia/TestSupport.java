/*
 * Tests use these helpers to reset SDK state, drive dialogs and wait for results. The reset clears
 * static singletons and login history by reflection. The dialog helpers find views by text or by
 * walking the view tree in layout order. The wait alternates looper idling with short sleeps, so
 * callbacks posted from background work get run.
 */
package com.zalvalia.kuangshiqixia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.belrevex.open.fastaccess.channel.util.LoginControlUtil;
import com.velvara.sdklibrary.ZalvaLiaSDK;
import com.velvara.sdklibrary.event.SDKEventManager;
import com.velvara.sdklibrary.manager.UserDataManager;
import com.velvara.sdklibrary.platform.ZalvaLiaPlatform;
import com.velvara.sdklibrary.platform.ZalvaLiaPlatformHelper;
import com.velvara.sdklibrary.view.SDKViewManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Queue;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Robolectric keeps static fields from test to test, as one process would: a new process is
 * played by dropping the singletons, and LoginControlUtil's history (kept on the clock that
 * Robolectric sets back for each test) is emptied.
 */
public final class TestSupport {

    public static void newProcess() throws Exception {
        for (Class<?> type : new Class<?>[]{ZalvaLiaSDK.class, ZalvaLiaPlatform.class, ZalvaLiaPlatformHelper.class,
                UserDataManager.class, SDKViewManager.class, SDKEventManager.class}) {
            for (Field field : type.getDeclaredFields()) {
                // A field counts as a singleton only when its declared type is the class itself,
                // so other static state in these classes survives the reset.
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // The fields set and queue are looked up by name, so renaming either one makes this throw
        // NoSuchFieldException.
        Field set = LoginControlUtil.class.getDeclaredField("set");
        set.setAccessible(true);
        // Each element's queue is emptied and the set itself is left alone, so the elements stay
        // and only their history goes.
        for (Object data : (Collection<?>) set.get(null)) {
            Field queue = data.getClass().getDeclaredField("queue");
            queue.setAccessible(true);
            ((Queue<?>) queue.get(data)).clear();
        }
    }

    /**
     * Runs the main looper until the condition holds, as callbacks from background work arrive.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The loop runs at most 2000 rounds of idle plus a 5 ms sleep, so the wait gives up after
        // about 10 seconds plus the time spent running callbacks.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Presses the dialog's button with this text. */
    public static void click(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // This takes the first Button among the matching views, and get() throws
        // NoSuchElementException when there is none.
        found.stream().filter(view -> view instanceof Button).findFirst().get().performClick();
    }

    /** Fills the dialog's text fields, in their order. */
    public static void fill(Dialog dialog, String... values) {
        ArrayList<EditText> fields = new ArrayList<>();
        collect((ViewGroup) dialog.getWindow().getDecorView(), fields);
        // Values go to fields in depth-first layout order. Fewer values leave the later fields
        // untouched, and more values than fields throw IndexOutOfBoundsException.
        for (int i = 0; i < values.length; i++) {
            fields.get(i).setText(values[i]);
        }
    }

    private static void collect(ViewGroup group, ArrayList<EditText> fields) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditText) {
                fields.add((EditText) child);
            } else if (child instanceof ViewGroup) {
                collect((ViewGroup) child, fields);
            }
        }
    }

    /** A context whose assets hold a gameInfo.json without isH5. */
    public static Context withoutIsH5(Context base) throws Exception {
        File apk = File.createTempFile("broken", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            // The zip is laid out like an APK and holds just these two asset files. Its
            // gameInfo.json carries game_id, sdk_version and gameKey only.
            zip.putNextEntry(new ZipEntry("assets/gameInfo.json"));
            zip.write("{\"game_id\":\"1001\",\"sdk_version\":\"1\",\"gameKey\":\"k\"}".getBytes("utf-8"));
            zip.putNextEntry(new ZipEntry("assets/package.json"));
            zip.write("{\"package_name\":\"a_b_jrtt\"}".getBytes("utf-8"));
        }
        // A fresh AssetManager is created and pointed at the temp file through reflection.
        AssetManager assets = AssetManager.class.getConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        // Only getAssets is overridden, so every other call still goes to the base context.
        return new ContextWrapper(base) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }
}
