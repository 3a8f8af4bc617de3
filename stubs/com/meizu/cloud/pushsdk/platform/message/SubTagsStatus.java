// Stand-in for Meizu push SDK (not served here): the tags the device is subscribed to.
package com.meizu.cloud.pushsdk.platform.message;

import java.util.List;

public class SubTagsStatus extends BasicPushStatus {
    private final String pushId;
    private final List<String> tagList;

    public SubTagsStatus(String code, String message, String pushId, List<String> tagList) {
        super(code, message);
        this.pushId = pushId;
        this.tagList = tagList;
    }

    public String getPushId() {
        return pushId;
    }

    public List<String> getTagList() {
        return tagList;
    }
}
