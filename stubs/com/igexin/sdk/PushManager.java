// Stand-in for the Getui push SDK: keeps the badge number and broadcasts it to the launcher.
package com.igexin.sdk;

import android.content.*;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private int badgeNum;

    public static PushManager getInstance() { return INSTANCE; }

    public int getBadgeNum() { return badgeNum; }

    public void setBadgeNum(Context context, int num) {
        badgeNum = Math.max(num, 0);
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE")
                .putExtra("badge_count", badgeNum)
                .putExtra("badge_count_package_name", context.getPackageName());
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launch == null ? null : launch.getComponent();
        if (component != null) intent.putExtra("badge_count_class_name", component.getClassName());
        context.sendBroadcast(intent);
    }
}
