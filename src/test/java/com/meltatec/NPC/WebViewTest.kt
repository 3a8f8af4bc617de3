package com.meltatec.NPC

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.meltatec.NPC.activity.MapViewActivity
import com.meltatec.NPC.activity.PhotoSelectActivity
import com.meltatec.NPC.activity.WebChromeHandler
import com.meltatec.NPC.activity.WebViewActivity
import com.meltatec.NPC.model.WebModel
import com.meltatec.NPC.view.X5WebView
import com.tencent.smtt.sdk.ValueCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** WebViewActivity started as HomeActivity starts it: a "webUrl" extra, and a "webModel" for reward pages. */
class WebViewTest : AppTest() {
    private fun page(model: WebModel? = null, title: String? = null): WebViewActivity {
        val intent = Intent(app, WebViewActivity::class.java).putExtra("webUrl", backend.url() + "/task")
        if (model != null) intent.putExtra("webModel", model)
        if (title != null) intent.putExtra("title", title)
        return start(WebViewActivity::class.java, intent)
    }

    private fun WebViewActivity.web() = findViewById<X5WebView>(R.id.webView)

    private fun WebViewActivity.titleText() = findViewById<TextView>(R.id.tv_title).text.toString()

    private fun rewardModel(businessId: String) = WebModel().apply {
        callback = "rewarded"
        params = WebModel.Params().apply { countTitle = "Task"; countTime = 5; this.businessId = businessId; completeValue = "3" }
    }

    @Test
    fun opensItsUrlAndFollowsTheTitleRules() {
        val page = page()
        assertEquals(backend.url() + "/task", shadow(page.web()).lastLoadedUrl)
        val chrome = WebChromeHandler(page)
        chrome.onReceivedTitle(page.web(), "Tasks")
        assertEquals("Tasks", page.titleText())
        chrome.onReceivedTitle(page.web(), "null")
        assertEquals("", page.titleText())
        chrome.onReceivedTitle(page.web(), backend.url() + "/task")
        assertEquals("", page.titleText())
        chrome.onProgressChanged(page.web(), 40)
        assertEquals(View.VISIBLE, page.getProgressView()!!.visibility)
        chrome.onProgressChanged(page.web(), 100)
        assertEquals(View.GONE, page.getProgressView()!!.visibility)
    }

    @Test
    fun fullscreenVideoUsesTheContainerAndComesBack() {
        val page = page()
        val chrome = WebChromeHandler(page)
        val video = View(page)
        chrome.onShowCustomView(video, null)
        assertSame(video, page.getVideoContainer()!!.getChildAt(0))
        assertEquals(View.GONE, page.web().visibility)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.requestedOrientation)
        chrome.onHideCustomView()
        assertEquals(0, page.getVideoContainer()!!.childCount)
        assertEquals(View.VISIBLE, page.web().visibility)
    }

    @Test
    fun fileChooserHandsThePickedImageToThePage() {
        val page = page()
        var picked: Array<Uri>? = null
        WebChromeHandler(page).onShowFileChooser(page.web(), ValueCallback { picked = it }, null)
        val request = shadowOf(page).nextStartedActivityForResult
        assertEquals(99, request.requestCode)
        shadowOf(page).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://media/1")))
        assertEquals("content://media/1", picked!!.single().toString())
    }

    @Test
    fun shareRowHandsOnAndAnswersThePage() {
        val page = page()
        page.systemShare("T", "C", "https://npc.example/s", "", "onShare")
        val dialog = page.shareDialog()!!
        assertTrue(dialog.isShowing)
        val content = dialog.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as android.view.ViewGroup
        val rows = content.getChildAt(0) as ListView
        assertEquals("WeChat", rows.adapter.getItem(2))
        rows.onItemClickListener!!.onItemClick(rows, null, 2, 2)
        assertEquals("onShare(\"true\")", shadow(page.web()).lastEvaluatedJavascript)
        assertFalse(dialog.isShowing)
        assertTrue(ShadowToast.getTextOfLatestToast().isNotEmpty())
    }

    @Test
    fun rewardCountdownClaimsOnceAndAnswersThePreviousPage() {
        signIn()
        val previous = page()
        val page = page(rewardModel("b1"))
        val chrome = WebChromeHandler(page)
        chrome.onReceivedTitle(page.web(), "Other")
        assertEquals(View.GONE, page.findViewById<View>(R.id.count_view).visibility)
        chrome.onReceivedTitle(page.web(), "Task")
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.count_view).visibility)
        assertEquals("奖励+3分", page.findViewById<TextView>(R.id.count_point).text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)) // the page's five seconds
        waitFor("claimed") { page.isRewardDone() }
        assertEquals("rewarded('b1')", shadow(previous.web()).lastEvaluatedJavascript)

        val again = page(rewardModel("b1"))
        WebChromeHandler(again).onReceivedTitle(again.web(), "Task")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        waitFor("refused claim") { ShadowToast.getTextOfLatestToast() == "请前往系统任务领取任务奖励" }
        assertFalse(again.isRewardDone())
    }

    @Test
    fun imagesUploadAndMapPlaceReachThePage() {
        signIn()
        val page = page()
        val image = File(app.cacheDir, "a.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val model = WebModel().apply { callback = "uploaded"; params = WebModel.Params().apply { uploadImgUrl = "/api/file/upload" } }
        PhotoSelectActivity.photoselect.uploadImages(page, listOf(image.path), page.web(), model)
        waitFor("upload answer") { shadow(page.web()).lastEvaluatedJavascript?.startsWith("uploaded(") == true }
        assertTrue(shadow(page.web()).lastEvaluatedJavascript.contains(backend.url() + "/files/"))

        val request = Intent(page, MapViewActivity::class.java).putExtra("callback", "place")
        page.startActivityForResult(request, 666)
        shadowOf(page).receiveResult(request, Activity.RESULT_OK,
            Intent().putExtra("callback", "place").putExtra("location", "{\"latitude\":1.0}"))
        assertEquals("place({\"latitude\":1.0})", shadow(page.web()).lastEvaluatedJavascript)
    }
}
