package com.belrevex.open.fastaccess.channel;

/**
 * The channel server's answer: success with a value, or a desc and code saying why not.
 */
public class ReturnValue {
    private boolean success;
    private Object value;
    private String desc;
    private int code;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
