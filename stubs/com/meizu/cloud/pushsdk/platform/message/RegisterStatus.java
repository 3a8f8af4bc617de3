// Stand-in for Meizu push SDK (not served here): result of a registration, carrying the push id.
package com.meizu.cloud.pushsdk.platform.message;

public class RegisterStatus extends BasicPushStatus {
    private final String pushId;
    private final int expireTime;

    public RegisterStatus(String code, String message, String pushId, int expireTime) {
        super(code, message);
        this.pushId = pushId;
        this.expireTime = expireTime;
    }

    public String getPushId() {
        return pushId;
    }

    public int getExpireTime() {
        return expireTime;
    }
}
