/*
 * Turns a connectivity broadcast into 1 when an active network is connected and 0 otherwise,
 * including when there is no active network. That value goes to notifyFragments on every
 * HomeActivity that AppManager tracks.
 */
package com.meltatec.NPC.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.meltatec.NPC.activity.HomeActivity
import com.meltatec.NPC.utils.AppManager

class NetBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = manager.activeNetworkInfo
        val id = if (info != null && info.isConnected) 1 else 0
        AppManager.instance.getActivities().filterIsInstance<HomeActivity>().forEach { it.notifyFragments(id) }
    }
}
