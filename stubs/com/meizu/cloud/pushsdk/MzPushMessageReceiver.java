// Stand-in for Meizu push SDK (not served here): turns a Meizu push broadcast into the receiver callbacks.
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

import java.util.ArrayList;

/**
 * Intent format: ACTION_REGISTER_FEEDBACK with EXTRA_PUSH_ID calls onRegister; ACTION_UNREGISTER_FEEDBACK with
 * EXTRA_UNREGISTER_SUCCESS calls onUnRegister; ACTION_MESSAGE picks the callback by EXTRA_METHOD (a METHOD_*
 * value, onMessage when absent). Status methods read EXTRA_CODE, EXTRA_STATUS_MESSAGE and EXTRA_PUSH_ID plus the
 * extra their status carries; the notification methods read EXTRA_TITLE, EXTRA_CONTENT, EXTRA_SELF_DEFINE and
 * EXTRA_NOTIFY_ID.
 */
public abstract class MzPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "com.meizu.flyme.push.intent.MESSAGE";
    public static final String ACTION_REGISTER_FEEDBACK = "com.meizu.flyme.push.intent.REGISTER.FEEDBACK";
    public static final String ACTION_UNREGISTER_FEEDBACK = "com.meizu.flyme.push.intent.UNREGISTER.FEEDBACK";

    public static final String EXTRA_METHOD = "method";
    public static final String METHOD_MESSAGE = "message";
    public static final String METHOD_NOTIFICATION_ARRIVED = "notification_arrived";
    public static final String METHOD_NOTIFICATION_CLICKED = "notification_clicked";
    public static final String METHOD_REGISTER_STATUS = "register_status";
    public static final String METHOD_UNREGISTER_STATUS = "unregister_status";
    public static final String METHOD_PUSH_STATUS = "push_status";
    public static final String METHOD_SUB_TAGS_STATUS = "sub_tags_status";
    public static final String METHOD_SUB_ALIAS_STATUS = "sub_alias_status";

    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SELF_DEFINE = "self_define_content";
    public static final String EXTRA_NOTIFY_ID = "notify_id";
    public static final String EXTRA_PUSH_ID = "push_id";
    public static final String EXTRA_CODE = "code";
    public static final String EXTRA_STATUS_MESSAGE = "status_message";
    public static final String EXTRA_EXPIRE_TIME = "expire_time";
    public static final String EXTRA_UNREGISTER_SUCCESS = "unregister_success";
    public static final String EXTRA_SWITCH_NOTIFICATION = "switch_notification_message";
    public static final String EXTRA_SWITCH_THROUGH = "switch_through_message";
    public static final String EXTRA_TAGS = "tags";
    public static final String EXTRA_ALIAS = "alias";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_REGISTER_FEEDBACK.equals(action)) {
            onRegister(context, intent.getStringExtra(EXTRA_PUSH_ID));
        } else if (ACTION_UNREGISTER_FEEDBACK.equals(action)) {
            onUnRegister(context, intent.getBooleanExtra(EXTRA_UNREGISTER_SUCCESS, false));
        } else if (ACTION_MESSAGE.equals(action)) {
            dispatchMessage(context, intent);
        }
    }

    private void dispatchMessage(Context context, Intent intent) {
        String method = intent.getStringExtra(EXTRA_METHOD);
        String code = intent.getStringExtra(EXTRA_CODE);
        String message = intent.getStringExtra(EXTRA_STATUS_MESSAGE);
        String pushId = intent.getStringExtra(EXTRA_PUSH_ID);
        switch (method == null ? METHOD_MESSAGE : method) {
            case METHOD_REGISTER_STATUS:
                onRegisterStatus(context, new RegisterStatus(code, message, pushId, intent.getIntExtra(EXTRA_EXPIRE_TIME, 0)));
                break;
            case METHOD_UNREGISTER_STATUS:
                onUnRegisterStatus(context, new UnRegisterStatus(code, message,
                        intent.getBooleanExtra(EXTRA_UNREGISTER_SUCCESS, false)));
                break;
            case METHOD_PUSH_STATUS:
                onPushStatus(context, new PushSwitchStatus(code, message, pushId,
                        intent.getBooleanExtra(EXTRA_SWITCH_NOTIFICATION, true),
                        intent.getBooleanExtra(EXTRA_SWITCH_THROUGH, true)));
                break;
            case METHOD_SUB_TAGS_STATUS:
                ArrayList<String> tags = intent.getStringArrayListExtra(EXTRA_TAGS);
                onSubTagsStatus(context, new SubTagsStatus(code, message, pushId,
                        tags == null ? new ArrayList<String>() : tags));
                break;
            case METHOD_SUB_ALIAS_STATUS:
                onSubAliasStatus(context, new SubAliasStatus(code, message, pushId, intent.getStringExtra(EXTRA_ALIAS)));
                break;
            case METHOD_NOTIFICATION_ARRIVED:
                onUpdateNotificationBuilder(new PushNotificationBuilder());
                onNotificationArrived(context, pushMessage(intent));
                break;
            case METHOD_NOTIFICATION_CLICKED:
                onNotificationClicked(context, pushMessage(intent));
                break;
            default:
                onMessage(context, intent.getStringExtra(EXTRA_CONTENT));
        }
    }

    private static MzPushMessage pushMessage(Intent intent) {
        return new MzPushMessage(intent.getStringExtra(EXTRA_TITLE), intent.getStringExtra(EXTRA_CONTENT),
                intent.getStringExtra(EXTRA_SELF_DEFINE), intent.getIntExtra(EXTRA_NOTIFY_ID, 0));
    }

    public abstract void onRegister(Context context, String pushId);

    public abstract void onUnRegister(Context context, boolean success);

    public abstract void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus);

    public abstract void onRegisterStatus(Context context, RegisterStatus registerStatus);

    public abstract void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus);

    public abstract void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus);

    public abstract void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus);

    public void onMessage(Context context, String message) {
    }

    public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {
    }

    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {
    }

    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
    }
}
