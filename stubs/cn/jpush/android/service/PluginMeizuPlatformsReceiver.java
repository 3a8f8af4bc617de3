// Stand-in for JPush SDK (not served here): the Meizu plugin receiver; keeps push state locally and shows notifications.
package cn.jpush.android.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

import java.util.HashSet;

/**
 * Keeps the registration id, alias, tags, switches and last message in the "jpush" preferences, shows arrived
 * notifications and opens the app's launch activity when one is clicked.
 */
public class PluginMeizuPlatformsReceiver extends MzPushMessageReceiver {
    public static final String PREFS_NAME = "jpush";
    public static final String KEY_REGISTRATION_ID = "registration_id";
    public static final String KEY_LAST_MESSAGE = "last_message";
    public static final String KEY_ALIAS = "alias";
    public static final String KEY_TAGS = "tags";
    public static final String KEY_SWITCH_NOTIFICATION = "switch_notification_message";
    public static final String KEY_SWITCH_THROUGH = "switch_through_message";
    public static final String CHANNEL_ID = "jpush_default";

    private PushNotificationBuilder notificationBuilder = new PushNotificationBuilder();

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void onRegister(Context context, String pushId) {
        if (pushId != null && !pushId.isEmpty()) prefs(context).edit().putString(KEY_REGISTRATION_ID, pushId).apply();
    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        if (registerStatus.isSuccess()) onRegister(context, registerStatus.getPushId());
    }

    @Override
    public void onUnRegister(Context context, boolean success) {
        if (success) prefs(context).edit().remove(KEY_REGISTRATION_ID).apply();
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        onUnRegister(context, unRegisterStatus.isUnRegisterSuccess());
    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
        if (!pushSwitchStatus.isSuccess()) return;
        prefs(context).edit()
                .putBoolean(KEY_SWITCH_NOTIFICATION, pushSwitchStatus.isSwitchNotificationMessage())
                .putBoolean(KEY_SWITCH_THROUGH, pushSwitchStatus.isSwitchThroughMessage())
                .apply();
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
        if (subTagsStatus.isSuccess()) {
            prefs(context).edit().putStringSet(KEY_TAGS, new HashSet<>(subTagsStatus.getTagList())).apply();
        }
    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
        if (subAliasStatus.isSuccess()) prefs(context).edit().putString(KEY_ALIAS, subAliasStatus.getAlias()).apply();
    }

    @Override
    public void onMessage(Context context, String message) {
        prefs(context).edit().putString(KEY_LAST_MESSAGE, message).apply();
    }

    @Override
    public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {
        notificationBuilder = pushNotificationBuilder;
    }

    @Override
    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        int icon = notificationBuilder.getStatusBarIcon();
        if (icon == 0) icon = context.getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(mzPushMessage.getTitle())
                .setContentText(mzPushMessage.getContent())
                .setAutoCancel(true);
        Intent launch = launchIntent(context, mzPushMessage);
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, mzPushMessage.getNotifyId(), launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(mzPushMessage.getNotifyId(), builder.build());
    }

    @Override
    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(mzPushMessage.getNotifyId());
        Intent launch = launchIntent(context, mzPushMessage);
        if (launch != null) context.startActivity(launch);
    }

    /** The app's launch activity, carrying the message in the MzPushMessageReceiver extras. */
    private static Intent launchIntent(Context context, MzPushMessage message) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null) return null;
        return launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_TITLE, message.getTitle())
                .putExtra(EXTRA_CONTENT, message.getContent())
                .putExtra(EXTRA_SELF_DEFINE, message.getSelfDefineContentString())
                .putExtra(EXTRA_NOTIFY_ID, message.getNotifyId());
    }
}
