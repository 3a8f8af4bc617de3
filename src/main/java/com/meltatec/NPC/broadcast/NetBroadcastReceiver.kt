package com.meltatec.NPC.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.meltatec.NPC.activity.HomeActivity

class NetBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = manager.activeNetworkInfo
        val id = if (info != null && info.isConnected) 1 else 0
        (context as? HomeActivity)?.notifyFragments(id)
    }
}
