/*
 * Starts an activity with optional extras. A non-activity context gets FLAG_ACTIVITY_NEW_TASK,
 * because the platform refuses the launch without it.
 */
package com.meltatec.NPC.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

object ActivityUtils {
    fun start(context: Context?, cls: Class<*>, bundle: Bundle? = null) {
        val intent = Intent(context, cls)
        if (bundle != null) intent.putExtras(bundle)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context!!.startActivity(intent)
    }
}
