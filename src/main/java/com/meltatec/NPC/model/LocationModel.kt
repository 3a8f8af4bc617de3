package com.meltatec.NPC.model

class LocationModel {
    var locationName: String? = null
    var latitude = 0.0
    var longitude = 0.0
}
