/*
 * Shows a downtime notice built from four intent extras, and on Back closes every activity
 * AppManager tracks, so the app exits.
 */
package com.meltatec.NPC.activity

import android.os.Bundle
import android.view.KeyEvent
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.meltatec.NPC.R
import com.meltatec.NPC.utils.AppManager

class DownTimeActvity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_down_time)
        // Missing extras become empty strings, so all four format arguments of down_time_message
        // are always filled, in the order date, times, endate, entimes.
        val args = arrayOf("date", "times", "endate", "entimes").map { intent.getStringExtra(it) ?: "" }
        findViewById<TextView>(R.id.tv_down_time).text = getString(R.string.down_time_message, *args.toTypedArray())
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 其余页面已关闭，这里关闭后即退出应用
            AppManager.instance.finishAllActivity()
            finish()
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }
}
