package com.meltatec.NPC

import android.graphics.Bitmap
import android.graphics.Canvas
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.meltatec.NPC.activity.HomeActivity
import com.meltatec.NPC.view.X5WebView
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command (not part of the test run): the app from its launcher intent against the backend stand-in.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp : AppTest() {
    @Test
    fun launch() {
        println("backend stand-in: ${backend.url()}")
        val home = start(HomeActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val menu = home.findViewById<BottomNavigationView>(R.id.bottomNaView).menu
        pagesShown(home)
        println("screen: ${home.javaClass.simpleName}")
        for (i in 0 until menu.size()) {
            println("tab: ${menu.getItem(i).title}${if (menu.getItem(i).isChecked) " (selected)" else ""}")
        }
        home.supportFragmentManager.fragments.forEach {
            println("page: ${shadow(it.requireView().findViewById<X5WebView>(R.id.webView)).lastLoadedUrl}")
        }
        val root = home.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/launch.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${File("target/launch.png").absolutePath}")
    }
}
