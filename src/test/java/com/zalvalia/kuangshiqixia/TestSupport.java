package com.zalvalia.kuangshiqixia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.belrevex.open.fastaccess.channel.util.LoginControlUtil;
import com.velvara.sdklibrary.ZalvaLiaSDK;
import com.velvara.sdklibrary.event.SDKEventManager;
import com.velvara.sdklibrary.manager.UserDataManager;
import com.velvara.sdklibrary.platform.ZalvaLiaPlatform;
import com.velvara.sdklibrary.platform.ZalvaLiaPlatformHelper;
import com.velvara.sdklibrary.view.SDKViewManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Queue;
import java.util.function.BooleanSupplier;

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
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        Field set = LoginControlUtil.class.getDeclaredField("set");
        set.setAccessible(true);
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
        found.stream().filter(view -> view instanceof Button).findFirst().get().performClick();
    }
}
