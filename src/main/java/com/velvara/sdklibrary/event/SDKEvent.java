/*
 * An event made of a type text and an untyped data object, both fixed by the constructor and only
 * read back afterwards.
 */
package com.velvara.sdklibrary.event;

public class SDKEvent {
    private String mEventType;
    private Object mEventData;

    public SDKEvent(String type, Object data) {
        this.mEventType = type;
        this.mEventData = data;
    }

    public String getmEventType() {
        return mEventType;
    }

    public Object getmEventData() {
        return mEventData;
    }
}
