// Stand-in for the Meizu push SDK: turns Meizu push broadcasts into receiver callbacks.
package com.meizu.cloud.pushsdk;

import android.content.*;

import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.*;

import java.util.ArrayList;

public abstract class MzPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_REGISTER_FEEDBACK = "com.meizu.flyme.push.intent.REGISTER.FEEDBACK";

    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_SELF_DEFINE = "self_define_content";
    public static final String EXTRA_NOTIFY_ID = "notify_id";
    public static final String EXTRA_PUSH_ID = "push_id";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_REGISTER_FEEDBACK.equals(action)) {
            onRegister(context, intent.getStringExtra(EXTRA_PUSH_ID));
        } else if ("com.meizu.flyme.push.intent.UNREGISTER.FEEDBACK".equals(action)) {
            onUnRegister(context, intent.getBooleanExtra("unregister_success", false));
        } else if ("com.meizu.flyme.push.intent.MESSAGE".equals(action)) {
            dispatchMessage(context, intent);
        }
    }

    // A message picks its callback by its "method" extra, onMessage when absent.
    private void dispatchMessage(Context context, Intent intent) {
        String method = intent.getStringExtra("method");
        String code = intent.getStringExtra("code");
        switch (method == null ? "message" : method) {
            case "register_status":
                onRegisterStatus(context, new RegisterStatus(code, intent.getStringExtra(EXTRA_PUSH_ID)));
                break;
            case "unregister_status":
                onUnRegisterStatus(context, new UnRegisterStatus(code, intent.getBooleanExtra("unregister_success", false)));
                break;
            case "push_status":
                onPushStatus(context, new PushSwitchStatus(code, intent.getBooleanExtra("switch_notification_message", true),
                        intent.getBooleanExtra("switch_through_message", true)));
                break;
            case "sub_tags_status":
                ArrayList<String> tags = intent.getStringArrayListExtra("tags");
                onSubTagsStatus(context, new SubTagsStatus(code, tags == null ? new ArrayList<>() : tags));
                break;
            case "sub_alias_status":
                onSubAliasStatus(context, new SubAliasStatus(code, intent.getStringExtra("alias")));
                break;
            case "notification_arrived":
                // The builder is created here and then dropped, so an icon set in
                // onUpdateNotificationBuilder changes nothing. The Meizu SDK uses that builder for
                // the notification it shows.
                onUpdateNotificationBuilder(new PushNotificationBuilder());
                onNotificationArrived(context, pushMessage(intent));
                break;
            case "notification_clicked":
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

    public void onMessage(Context context, String message) { }

    public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) { }

    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) { }

    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) { }
}
