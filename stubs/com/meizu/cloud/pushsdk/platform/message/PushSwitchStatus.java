// Stand-in for the Meizu push SDK: whether notification and pass-through messages are on.
package com.meizu.cloud.pushsdk.platform.message;

public class PushSwitchStatus extends BasicPushStatus {
    private final boolean switchNotificationMessage;
    private final boolean switchThroughMessage;

    public PushSwitchStatus(String code, boolean switchNotificationMessage, boolean switchThroughMessage) {
        super(code);
        this.switchNotificationMessage = switchNotificationMessage;
        this.switchThroughMessage = switchThroughMessage;
    }

    public boolean isSwitchNotificationMessage() { return switchNotificationMessage; }

    public boolean isSwitchThroughMessage() { return switchThroughMessage; }
}
