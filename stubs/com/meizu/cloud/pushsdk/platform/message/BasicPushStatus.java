// Stand-in for the Meizu push SDK: base of the push status results.
package com.meizu.cloud.pushsdk.platform.message;

public abstract class BasicPushStatus {
    private final String code;

    protected BasicPushStatus(String code) { this.code = code; }

    public boolean isSuccess() { return "200".equals(code); }
}
