/*
 * Shows the user's current location and returns it to the caller. AppBootstrap starts locating
 * with this activity as the listener, and each successful fix is kept as a LocationModel and
 * displayed. Confirming returns that model as JSON together with the caller's callback extra.
 * Location updates stop when the activity is destroyed.
 */
package com.meltatec.NPC.activity

import android.content.Intent
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationListener
import com.meltatec.NPC.R
import com.meltatec.NPC.base.BaseActivity
import com.meltatec.NPC.model.LocationModel
import com.meltatec.NPC.utils.AppBootstrap
import com.meltatec.NPC.utils.GsonUtils
import com.meltatec.NPC.utils.ToastUtils
import kotlinx.android.synthetic.main.activity_map_view.*

/** 显示当前位置，确认后把位置连同页面回调名返回（请求码 666） */
class MapViewActivity : BaseActivity(), AMapLocationListener {
    private var locationClient: AMapLocationClient? = null
    private var locationModel: LocationModel? = null

    override fun getLayoutResId() = R.layout.activity_map_view

    override fun initData() {
        locationClient = AppBootstrap().startLocation(this, this)
    }

    override fun bindListeners() {
        btn_confirm.setOnClickListener {
            val data = Intent()
            data.putExtra("callback", intent.getStringExtra("callback"))
            // locationModel is set in onLocationChanged, in the same branch that enables this
            // button.
            data.putExtra("location", GsonUtils.toJson(locationModel!!))
            setResult(RESULT_OK, data)
            finish()
        }
    }

    override fun onLocationChanged(aMapLocation: AMapLocation?) {
        if (aMapLocation == null) return
        if (aMapLocation.errorCode == 0) {
            locationModel = LocationModel(aMapLocation)
            // Without an address, the raw coordinates are shown instead, for example "31.2,
            // 121.4".
            tv_location.text = if (aMapLocation.address.isNullOrEmpty()) {
                "${aMapLocation.latitude}, ${aMapLocation.longitude}"
            } else {
                aMapLocation.address
            }
            btn_confirm.isEnabled = true
        } else {
            // A non-zero errorCode shows the error text but keeps any earlier fix and the button
            // state unchanged.
            tv_location.text = aMapLocation.errorInfo
            ToastUtils.show("定位失败！")
        }
    }

    override fun onDestroy() {
        locationClient?.stopLocation()
        super.onDestroy()
    }
}
