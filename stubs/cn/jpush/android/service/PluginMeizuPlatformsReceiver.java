// Stand-in for JPush's Meizu plugin: keeps push state in the "jpush" preferences, shows notifications.
package cn.jpush.android.service;

import android.app.*;
import android.content.*;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.*;

import java.util.HashSet;

public class PluginMeizuPlatformsReceiver extends MzPushMessageReceiver {
    private PushNotificationBuilder notificationBuilder = new PushNotificationBuilder();

    private static SharedPreferences.Editor edit(Context context) {
        return context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit();
    }

    private static NotificationManager notifications(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void onRegister(Context context, String pushId) {
        if (pushId != null && !pushId.isEmpty()) edit(context).putString("registration_id", pushId).apply();
    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        if (registerStatus.isSuccess()) onRegister(context, registerStatus.getPushId());
    }

    @Override
    public void onUnRegister(Context context, boolean success) {
        if (success) edit(context).remove("registration_id").apply();
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        onUnRegister(context, unRegisterStatus.isUnRegisterSuccess());
    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
        if (!pushSwitchStatus.isSuccess()) return;
        edit(context).putBoolean("switch_notification_message", pushSwitchStatus.isSwitchNotificationMessage())
                .putBoolean("switch_through_message", pushSwitchStatus.isSwitchThroughMessage())
                .apply();
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
        if (subTagsStatus.isSuccess()) edit(context).putStringSet("tags", new HashSet<>(subTagsStatus.getTagList())).apply();
    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
        if (subAliasStatus.isSuccess()) edit(context).putString("alias", subAliasStatus.getAlias()).apply();
    }

    @Override
    public void onMessage(Context context, String message) { edit(context).putString("last_message", message).apply(); }

    @Override
    public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {
        notificationBuilder = pushNotificationBuilder;
    }

    @Override
    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {
        if (!context.getSharedPreferences("jpush", Context.MODE_PRIVATE).getBoolean("switch_notification_message", true)) return;
        NotificationManager manager = notifications(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("jpush_default", "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        int icon = notificationBuilder.getStatusBarIcon();
        if (icon == 0) icon = context.getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "jpush_default")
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
        notifications(context).cancel(mzPushMessage.getNotifyId());
        Intent launch = launchIntent(context, mzPushMessage);
        if (launch != null) context.startActivity(launch);
    }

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
