/*
 * Receives Meizu push callbacks and hands each one to a JPush plugin receiver. Every override
 * passes its arguments straight to the same method name on the single plugin instance held in
 * pluginReceiver, adding no handling of its own. Registration and unregistration results,
 * push-switch, tag and alias status, payload messages, notification arrival and clicks, and raw
 * intents all take this one path.
 */
package com.meltatec.NPC.service;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.service.PluginMeizuPlatformsReceiver;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public class MyMZPushReceiver extends MzPushMessageReceiver {


    /**
     * Created once per receiver object and shared by all callbacks, so any state the plugin keeps
     * lives as long as this receiver does.
     */
    public final PluginMeizuPlatformsReceiver pluginReceiver = new PluginMeizuPlatformsReceiver();

    @Override
    public void onMessage(Context context, String s) {
        pluginReceiver.onMessage(context, s);
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        pluginReceiver.onUnRegisterStatus(context, unRegisterStatus);
    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        pluginReceiver.onRegisterStatus(context, registerStatus);
    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
        pluginReceiver.onPushStatus(context, pushSwitchStatus);
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
        pluginReceiver.onSubTagsStatus(context, subTagsStatus);
    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
        pluginReceiver.onSubAliasStatus(context, subAliasStatus);
    }

    @Override
    public void onUnRegister(Context context, boolean b) {
        pluginReceiver.onUnRegister(context, b);
    }

    @Override
    public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {
        pluginReceiver.onUpdateNotificationBuilder(pushNotificationBuilder);
    }

    /**
     * The override does not call super, so the intent goes only to the plugin rather than through
     * the base receiver's own handling.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        pluginReceiver.onReceive(context, intent);
    }

    @Override
    public void onRegister(Context context, String s) {
        pluginReceiver.onRegister(context, s);
    }

    @Override
    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {
        pluginReceiver.onNotificationArrived(context, mzPushMessage);
    }

    @Override
    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
        pluginReceiver.onNotificationClicked(context, mzPushMessage);
    }
}
