package com.meltatec.NPC.activity

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.meltatec.NPC.R
import com.meltatec.NPC.common.CommonVar

class QRLoginActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_login)
        findViewById<TextView>(R.id.tv_qr_content).text = intent.getStringExtra(CommonVar.KEY_QR_RESULT)
        findViewById<Button>(R.id.btn_qr_confirm).setOnClickListener { finish() }
    }
}
