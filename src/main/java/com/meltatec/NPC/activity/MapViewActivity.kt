package com.meltatec.NPC.activity

import android.content.Intent
import android.widget.Button
import android.widget.TextView
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.meltatec.NPC.R
import com.meltatec.NPC.base.BaseActivity
import com.meltatec.NPC.model.LocationModel
import com.meltatec.NPC.utils.AppBootstrap
import com.meltatec.NPC.utils.GsonUtils
import com.meltatec.NPC.utils.ToastUtils

/**
 * 显示当前位置，确认后把位置连同页面回调名返回（请求码 666）
 */
class MapViewActivity : BaseActivity(), AMapLocationListener {
    private var locationClient: AMapLocationClient? = null
    private var locationModel: LocationModel? = null

    override fun getLayoutResId(): Int {
        return R.layout.activity_map_view
    }

    override fun initData() {
        AppBootstrap().initSdks(this)
        val client = AMapLocationClient(applicationContext)
        client.setLocationListener(this)
        val option = AMapLocationClientOption()
        option.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn)
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy)
        option.setNeedAddress(true)
        client.setLocationOption(option)
        locationClient = client
        client.startLocation()
    }

    override fun bindListeners() {
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            val data = Intent()
            data.putExtra("callback", intent.getStringExtra("callback"))
            data.putExtra("location", GsonUtils.toJson(locationModel!!))
            setResult(RESULT_OK, data)
            finish()
        }
    }

    override fun onLocationChanged(aMapLocation: AMapLocation?) {
        if (aMapLocation == null) return
        val tvLocation = findViewById<TextView>(R.id.tv_location)
        if (aMapLocation.errorCode == 0) {
            val model = LocationModel()
            model.locationName = aMapLocation.address
            model.latitude = aMapLocation.latitude
            model.longitude = aMapLocation.longitude
            locationModel = model
            tvLocation.text = if (aMapLocation.address.isNullOrEmpty()) {
                "${aMapLocation.latitude}, ${aMapLocation.longitude}"
            } else {
                aMapLocation.address
            }
            findViewById<Button>(R.id.btn_confirm).isEnabled = true
        } else {
            tvLocation.text = aMapLocation.errorInfo
            ToastUtils.show("定位失败！")
        }
    }

    override fun onDestroy() {
        locationClient?.stopLocation()
        super.onDestroy()
    }
}
