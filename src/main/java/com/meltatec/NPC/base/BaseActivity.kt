/*
 * Shared base for activities. In onCreate it optionally goes fullscreen, registers with
 * AppManager, builds the subclass layout, styles the status bar and requests permissions when they
 * are not granted. It owns a CompositeDisposable that subclasses reach through getDisposables and
 * that is cleared in onDestroy. Every onStop resets the push badge and the notifications.
 * getResources pins the font scale to the default, so text ignores the system size setting.
 */
package com.meltatec.NPC.base

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.igexin.sdk.PushManager
import com.meltatec.NPC.R
import com.meltatec.NPC.utils.AppManager
import com.meltatec.NPC.utils.NotificationCleaner
import com.meltatec.NPC.utils.NotificationHelper
import com.meltatec.NPC.utils.PermissionHelper
import com.meltatec.NPC.utils.StatusBarUtil
import io.reactivex.disposables.CompositeDisposable

/**
 * Subclasses supply getLayoutResId(), initData and bindListeners; onCreate uses them in that order.
 */
abstract class BaseActivity : AppCompatActivity() {
    /**
     * 是否处于全屏状态
     */
    var fullscreen = false

    /**
     * 在onDestroy时释放
     */
    private val disposables = CompositeDisposable()

    /**
     * Subclasses add their subscriptions here so onDestroy releases them together.
     */
    fun getDisposables() = disposables

    fun getActivityContext(): Context = this

    /**
     * Tag
     */
    protected val tagName = javaClass.simpleName

    /**
     * 重置角标、通知
     */
    fun resetBadgeAndNotifications() {
        PushManager.getInstance().setBadgeNum(this, 0)
        NotificationCleaner(this).clear()
        NotificationHelper.cancel(0, this)
    }

    /**
     * When the system font scale is not 1, for example 1.3, a default Configuration with fontScale
     * 1 replaces the current one. Text then keeps its designed size on every resource lookup.
     */
    override fun getResources(): Resources {
        val resources = super.getResources()
        if (resources.configuration.fontScale != 1f) {
            val configuration = Configuration()
            configuration.setToDefaults()

            resources.updateConfiguration(configuration, resources.displayMetrics)
        }
        return resources
    }

    fun requestPermissionIfNeeded() {
        if (!PermissionHelper.isGranted(this)) {
            PermissionHelper.request(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This only takes effect if fullscreen is already true when onCreate runs, for example
        // when it is set in a subclass field initializer.
        if (fullscreen) {
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,           // flag
                    WindowManager.LayoutParams.FLAG_FULLSCREEN            // mask
            )
        }

        AppManager.instance.register(this)

        setContentView(getLayoutResId())
        initData()
        bindListeners()

        StatusBarUtil.setStatusBar(this, R.color.status_text)
        StatusBarUtil.setStatusBar(this, true, false)
        // Runs after the layout and status bar are set up, so any permission prompt appears over
        // the finished screen.
        requestPermissionIfNeeded()

        Log.e(tagName, tagName)
    }

    override fun onDestroy() {
        super.onDestroy()
        AppManager.instance.unregister(this)
        // clear disposes every held subscription and leaves the container reusable.
        disposables.clear()
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onStop() {
        super.onStop()
        // Runs each time the activity leaves the screen, setting the badge count to 0 and clearing
        // notifications, including the one with id 0.
        resetBadgeAndNotifications()
    }

    fun navigateTo(context: Context, cls: Class<*>) {
        startActivity(Intent(context, cls))
    }

    abstract fun getLayoutResId(): Int

    abstract fun initData()

    abstract fun bindListeners()
}
