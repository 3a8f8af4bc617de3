// Stand-in for Getui push SDK (not served here): keeps the app badge number and broadcasts it to the launcher.
package com.igexin.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class PushManager {
    public static final String ACTION_BADGE_COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";
    public static final String EXTRA_BADGE_COUNT = "badge_count";
    public static final String EXTRA_BADGE_PACKAGE = "badge_count_package_name";
    public static final String EXTRA_BADGE_CLASS = "badge_count_class_name";

    private static final PushManager INSTANCE = new PushManager();

    private int badgeNum;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public int getBadgeNum() {
        return badgeNum;
    }

    public void setBadgeNum(Context context, int num) {
        badgeNum = Math.max(num, 0);
        Intent intent = new Intent(ACTION_BADGE_COUNT_UPDATE)
                .putExtra(EXTRA_BADGE_COUNT, badgeNum)
                .putExtra(EXTRA_BADGE_PACKAGE, context.getPackageName());
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launch == null ? null : launch.getComponent();
        if (component != null) intent.putExtra(EXTRA_BADGE_CLASS, component.getClassName());
        context.sendBroadcast(intent);
    }
}
