/*
 * Reports whether the device is online, classifies the active connection, and reads the current
 * Wi-Fi name and access point id. getNetworkType checks, in order, for no usable network, Wi-Fi or
 * Ethernet, and a non-mobile link. It finally maps the mobile subtype to 2G, 3G or 4G. System
 * services are fetched through MyApplication.appContext on each use.
 */
package com.meltatec.NPC.utlis

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.telephony.TelephonyManager
import com.meltatec.NPC.MyApplication

object NetworkUtils {
    enum class NetworkType {
        NETWORK_WIFI, NETWORK_4G, NETWORK_3G, NETWORK_2G, NETWORK_UNKNOWN, NETWORK_NO
    }

    /**
     * Looked up on every access, so the application context must already be set.
     */
    private val connectivityManager: ConnectivityManager
        get() = MyApplication.appContext!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    fun isConnected(): Boolean {
        // Null when there is no active network, which gives false.
        val info = connectivityManager.activeNetworkInfo
        return info != null && info.isConnected
    }

    fun getNetworkType(): NetworkType {
        val info = connectivityManager.activeNetworkInfo
        // A network that is available but not yet connected still passes this check, unlike
        // isConnected.
        if (info == null || !info.isAvailable) return NetworkType.NETWORK_NO
        // Ethernet is reported as Wi-Fi, so callers cannot tell the two apart.
        if (info.type == ConnectivityManager.TYPE_WIFI || info.type == ConnectivityManager.TYPE_ETHERNET) {
            return NetworkType.NETWORK_WIFI
        }
        // Any other link type, such as a VPN or Bluetooth link, gives NETWORK_UNKNOWN.
        if (info.type != ConnectivityManager.TYPE_MOBILE) return NetworkType.NETWORK_UNKNOWN
        // For example, subtype LTE gives NETWORK_4G, HSPA gives NETWORK_3G and EDGE gives
        // NETWORK_2G; any subtype not listed gives NETWORK_UNKNOWN.
        return when (info.subtype) {
            TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
            TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_GSM -> NetworkType.NETWORK_2G
            TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
            TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA,
            TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP,
            TelephonyManager.NETWORK_TYPE_TD_SCDMA -> NetworkType.NETWORK_3G
            TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_IWLAN -> NetworkType.NETWORK_4G
            else -> NetworkType.NETWORK_UNKNOWN
        }
    }

    /**
     * The platform returns the SSID wrapped in quotes, so quotes are stripped; a null info or SSID
     * gives an empty string.
     */
    fun getSSID(context: Context?): String = (wifiInfo(context)?.ssid ?: "").replace("\"", "")

    fun getBSSID(context: Context?): String = (wifiInfo(context)?.bssid ?: "").replace("\"", "")

    private fun wifiInfo(context: Context?): WifiInfo? {
        // Uses the caller's context, or the global one when it is null, and always goes through
        // its application context to get the Wi-Fi service.
        val manager = (context ?: MyApplication.appContext)!!.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        return manager.connectionInfo
    }
}
