/*
 * A lazily created singleton that keeps named SDKEventCallBack listeners in insertion order and
 * hands each dispatched event to every one of them. Registration and the copying of the listener
 * set share the instance lock.
 */
package com.velvara.sdklibrary.event;

import com.velvara.sdklibrary.callback.SDKEventCallBack;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Listeners are kept by name, so adding one under the same name again replaces it.
 */
public class SDKEventManager {
    private static SDKEventManager mInstance;
    private final Map<String, SDKEventCallBack> mListeners = new LinkedHashMap<>();

    public static synchronized SDKEventManager instance() {
        if (mInstance == null) {
            mInstance = new SDKEventManager();
        }
        return mInstance;
    }

    public synchronized void addEventListener(String name, SDKEventCallBack callBack) {
        mListeners.put(name, callBack);
    }

    public void dispatchEvent(SDKEvent event) {
        SDKEventCallBack[] listeners;
        synchronized (this) {
            // Copies the listeners under the lock and calls them outside it. A listener added
            // during dispatch therefore does not change the array being looped, and it hears only
            // later events.
            listeners = mListeners.values().toArray(new SDKEventCallBack[0]);
        }
        for (SDKEventCallBack listener : listeners) {
            listener.distribute(event);
        }
    }
}
