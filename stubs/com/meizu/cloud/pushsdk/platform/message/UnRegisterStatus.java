// Stand-in for the Meizu push SDK: result of an unregistration.
package com.meizu.cloud.pushsdk.platform.message;

public class UnRegisterStatus extends BasicPushStatus {
    private final boolean unRegisterSuccess;

    public UnRegisterStatus(String code, boolean unRegisterSuccess) {
        super(code);
        this.unRegisterSuccess = unRegisterSuccess;
    }

    public boolean isUnRegisterSuccess() { return unRegisterSuccess; }
}
