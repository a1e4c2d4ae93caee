/*
 * Receives each SDKEvent that SDKEventManager.dispatchEvent hands to its listeners.
 */
package com.velvara.sdklibrary.callback;

import com.velvara.sdklibrary.event.SDKEvent;

public interface SDKEventCallBack {
    void distribute(SDKEvent event);
}
