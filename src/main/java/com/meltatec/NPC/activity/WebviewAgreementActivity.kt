/*
 * Shows a page in an X5 web view, configured from the launching intent's extras, with an optional
 * title bar. onCreate registers the activity, sets the layout and then runs initWebView. That
 * method enables JavaScript, installs a title handler, reads the extras, applies optional colors,
 * makes the back view finish the activity and loads the URL. Page titles that start with "http" or
 * contain "appvendor." never reach the title bar.
 */
package com.meltatec.NPC.activity

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.meltatec.NPC.R
import com.meltatec.NPC.view.CrowView
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import kotlinx.android.synthetic.main.activity_webview_agreement.*
import com.meltatec.NPC.utils.AppManager
import com.meltatec.NPC.utils.StatusBarUtil

class WebviewAgreementActivity : AppCompatActivity() {
    var webUrl = ""
    var textColor = ""
    var bgRGB = ""

    fun setTitleBarVisibility(visibility: Int) {
        view32.visibility = visibility

        tv_title2.visibility = visibility

        iv_back2.visibility = visibility
    }

    fun initWebView() {
        val websetting = webView2.settings
        websetting.javaScriptEnabled = true

        webView2.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(webView: WebView?, title: String?) {
                super.onReceivedTitle(webView, title)
                // 网址形式或含域名的标题不显示
                if (title != null && title.startsWith("http")) {
                    return
                }
                if (title!!.contains("appvendor.")) {
                    return
                }
                if (!webView!!.url.equals(title)) {
                    if (webView.url!!.contains(title)) {
                        tv_title2.setText(title)
                    }
                }

                // Whatever the branch above set, the final text is decided here and in the last
                // call. A title absent from the URL is shown, except the literal "null", which
                // blanks the bar. An empty title, or one found in the URL, is shown as is.
                if (!TextUtils.isEmpty(title) && !webView.url!!.contains(title)) {
                    if (title.equals("null")) {
                        tv_title2.setText("")
                        return
                    }
                    tv_title2.setText(title)
                    return
                }
                tv_title2.setText(title)
            }
        }

        // This throws if the activity was started without extras. Keys are handled in whatever
        // order the bundle yields them; "show" can only make the title bar visible and never hides
        // it.
        val bundle = intent.extras!!
        for (key in bundle.keySet()) {
            when(key) {

                "webUrl"-> {
                    val url = bundle.getString("webUrl")
                    if (url != null) {
                        webUrl = url
                    }
                }
                "show"-> {
                    if (bundle.getBoolean("show")) {
                        setTitleBarVisibility(View.VISIBLE)
                    }
                }
                "needExitBtn"-> {
                    Integer.parseInt(bundle.getString("needExitBtn")!!)
                }
                "title"-> {
                    bundle.getString("title")!!
                }
                "titleRGB"-> {
                    textColor = bundle.getString("titleRGB")!!
                }
                "bgRGB"-> {
                    bgRGB = bundle.getString("bgRGB")!!

                }

            }

        }

        // Colors apply only when both titleRGB and bgRGB are present. Each is comma-separated
        // decimal components with whitespace removed from every part, so "0, 122, 255" gives 0,
        // 122 and 255. Fewer than three parts or a non-number throws.
        if (!textColor.equals("") && !bgRGB.equals("")) {
            val splitStrings = textColor.split(",")

            val r = Integer.parseInt(splitStrings[0].replace("\\s".toRegex(), ""))
            val g = Integer.parseInt(splitStrings[1].replace("\\s".toRegex(), ""))
            val b = Integer.parseInt(splitStrings[2].replace("\\s".toRegex(), ""))

            tv_title2.setTextColor(Color.rgb(r, g, b))

            val strings = bgRGB.split(",")

            val r0 = Integer.parseInt(strings[0].replace("\\s".toRegex(), ""))
            val g0 = Integer.parseInt(strings[1].replace("\\s".toRegex(), ""))
            val b0 = Integer.parseInt(strings[2].replace("\\s".toRegex(), ""))

            // The background color fills the status bar and every title-bar view, so they read as
            // one band.
            window.setStatusBarColor(Color.rgb(r0, g0, b0))
            tv_title2.setBackgroundColor(Color.rgb(r0, g0, b0))
            iv_back2.setBackgroundColor(Color.rgb(r0, g0, b0))
            aw_tv_right2.setBackgroundColor(Color.rgb(r0, g0, b0))
            view32.setBackgroundColor(Color.rgb(r0, g0, b0))

            StatusBarUtil.setStatusBar(this, false, false)

        }

        iv_back2.setOnItemSelectListener(object : CrowView.OnItemSelectListener {
            override fun onItemSelect() {
                finish()
            }
        })

        // Loads webUrl, which stays empty when the "webUrl" extra is missing or null.
        webView2.loadUrl(webUrl)
    }

    /**
     * initWebView reaches the layout's views, so it must follow setContentView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppManager.instance.register(this)
        setContentView(getLayoutId())
        initViews()
        initWebView()
    }

    fun initViews() {

    }

    fun getLayoutId(): Int {
        return R.layout.activity_webview_agreement
    }
}
