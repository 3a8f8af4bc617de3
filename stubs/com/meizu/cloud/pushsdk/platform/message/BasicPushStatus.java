// Stand-in for Meizu push SDK (not served here): code and message shared by the push status results.
package com.meizu.cloud.pushsdk.platform.message;

public abstract class BasicPushStatus {
    public static final String SUCCESS_CODE = "200";

    private final String code;
    private final String message;

    protected BasicPushStatus(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return SUCCESS_CODE.equals(code);
    }
}
