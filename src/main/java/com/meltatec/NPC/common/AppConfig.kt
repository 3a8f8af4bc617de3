/*
 * Holds process-wide settings and runtime flags that other code reads and writes directly, and
 * builds the one Retrofit API client. The host URLs are worked out from apiUrl on every read, so
 * changing apiUrl also moves ORG_HOST_URL, HOME_HOST_URL and the next apiService. apiService is
 * created lazily and rebuilt whenever apiUrl no longer matches the URL the cached client was built
 * with.
 */
package com.meltatec.NPC.common

import android.util.Base64
import com.meltatec.NPC.utils.SPStaticUtils
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * 全局配置与运行时状态；apiUrl 与 maintenanceUrl 可由系统属性 npc.apiUrl / npc.maintenanceUrl 指向别处
 */
object AppConfig {
    var apiUrl: String = System.getProperty("npc.apiUrl") ?: "https://npc.meltatec.com"
    var maintenanceUrl: String = System.getProperty("npc.maintenanceUrl") ?: "https://maintenance.example"
    val ORG_HOST_URL get() = "$apiUrl/org"
    val HOME_HOST_URL get() = "$apiUrl/home"
    var appKey = "prod"
    var lang = "zh"

    /** 1：系统维护中 */
    var statusCode = 0
    var thirdAppPackage = ""
    var loginState = ""
    var pendingLanguage = ""
    var pageSize = 0

    /** 1：请求带用户token，0：带客户端凭证 */
    var authMode = 0
    var reloadHomePages = 0
    var phoneNumber = ""
    var imageCount = ""
    var uploadImageUrl = ""
    var cropCallback = ""
    var lastViewJsPending = 0
    var lastViewJs = ""

    private const val CLIENT_CREDENTIALS = "CLIENT_ID:CLIENT_SECRET"
    private var service: ApiService? = null
    private var serviceUrl = ""

    fun getInstance() = this

    val apiService: ApiService
        get() {
            // serviceUrl records the base the cached client was built for. Pointing apiUrl at
            // another host makes the next read build a new client instead of keeping the old base.
            if (service == null || serviceUrl != apiUrl) {
                // The Authorization header is chosen per request, not per build. A change to
                // authMode or to the stored access token takes effect without rebuilding the
                // service. Mode 1 sends the saved bearer token; any other mode sends Basic client
                // credentials.
                val client = OkHttpClient.Builder().addInterceptor { chain ->
                    val authorization = if (authMode == 1) {
                        "Bearer " + SPStaticUtils.getString(CommonVar.ACCESS_TOKEN)
                    } else {
                        "Basic " + Base64.encodeToString(CLIENT_CREDENTIALS.toByteArray(), Base64.NO_WRAP)
                    }
                    chain.proceed(chain.request().newBuilder().header("Authorization", authorization).build())
                }.build()
                service = Retrofit.Builder()
                    .baseUrl("$apiUrl/")
                    .client(client)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ApiService::class.java)
                serviceUrl = apiUrl
            }
            return service!!
        }
}
