/*
 * Holds a Wi-Fi network's SSID and BSSID, both nullable.
 */
package com.meltatec.NPC.model

class WifiBssidModel {
    var SSID: String? = null
    var BSSID: String? = null
}
