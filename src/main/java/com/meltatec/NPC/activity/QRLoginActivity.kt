/*
 * Shows a scanned QR code string, and on confirmation sends it to api/qrlogin/confirm with
 * authMode set to 1. The server's message is always shown, and the screen closes only when the
 * reply's code is 200.
 */
package com.meltatec.NPC.activity

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.meltatec.NPC.R
import com.meltatec.NPC.base.BaseObserver
import com.meltatec.NPC.common.AppConfig
import com.meltatec.NPC.common.CommonVar
import com.meltatec.NPC.model.BaseModels
import com.meltatec.NPC.utils.RxUtils
import com.meltatec.NPC.utils.ToastUtils

class QRLoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_login)
        // A missing extra becomes an empty code, which is still shown and can still be sent.
        val code = intent.getStringExtra(CommonVar.KEY_QR_RESULT) ?: ""
        findViewById<TextView>(R.id.tv_qr_content).text = code
        findViewById<Button>(R.id.btn_qr_confirm).setOnClickListener { confirm(code) }
    }

    /** 用当前用户的 token 向服务端确认扫码登录，成功后关闭 */
    private fun confirm(code: String) {
        AppConfig.authMode = 1
        AppConfig.getInstance().apiService.confirmQrLogin(code)
            .compose(RxUtils.bindLifecycle(this))
            .subscribe(object : BaseObserver<BaseModels<Any>>() {
                override fun onSuccess(data: BaseModels<Any>) {
                    ToastUtils.show(data.message)
                    if (data.code == 200) finish()
                }

                override fun onFailure(errorMsg: String?) {
                    ToastUtils.show(BaseObserver.serverText(errorMsg))
                }
            })
    }
}
