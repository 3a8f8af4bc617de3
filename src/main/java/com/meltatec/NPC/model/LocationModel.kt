/*
 * Location holder; the secondary constructor copies the address and coordinates from an
 * AMapLocation, otherwise they stay null and zero.
 */
package com.meltatec.NPC.model

import com.amap.api.location.AMapLocation

class LocationModel() {
    var locationName: String? = null
    var latitude = 0.0
    var longitude = 0.0

    constructor(location: AMapLocation) : this() {
        locationName = location.address
        latitude = location.latitude
        longitude = location.longitude
    }
}
