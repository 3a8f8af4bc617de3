/*
 * Collects the string keys under which SPStaticUtils preferences are saved, plus the log tag and
 * app code. They cover login and token data, tab names and URLs read by the web fragments, and
 * bridge flags such as the stored internet-listener callback name. Changing a key's value strands
 * anything already saved under the old key.
 */
package com.meltatec.NPC.common

/**
 * 本地存储的键与常量
 */
object CommonVar {
    const val LOG_TAG = "NPC"
    const val APP_CODE = "NPC"

    const val ACCESS_TOKEN = "access_token"
    const val REFRESH_TOKEN = "refresh_token"
    const val EXPIRES_IN = "expires_in"
    const val EXPIRES_TIME = "expires_time"
    const val USER_ID = "user_id"
    const val USER_PASSWORD = "passw"
    const val LOGIN_TYPE = "login_type"
    const val IS_LOGGED_IN = "is_logged_in"
    const val IS_AUTO_LOGIN = "is_auto_login"
    const val ORG_ID = "orgId"

    const val HOME_NAME = "homeName"
    const val MESSAGE_NAME = "messageName"
    const val MY_NAME = "myName"
    const val HOME_URL = "homeURL"
    const val MESSAGE_URL = "messageURL"
    const val MY_URL = "myURL"
    const val APP_NEWS_URL = "newsURL"
    const val KEY_NEWS_SHOW = "news_show"
    const val WEB_URL = "web_url"
    const val HOME_WEB_URL = "home_web_url"

    const val KEY_QR_RESULT = "qr_result"
    const val KEY_QUERY_STRING = "scan_params"
    const val NAV_BAR_HIDDEN = "nav_bar_hidden"
    const val LISTEN_INTERNET_CALLBACK = "listen_internet_callback"
    const val WEB_CACHE = "web_cache"
    const val LOCATION = "location"
}
