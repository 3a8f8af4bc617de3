/*
 * Logs in with a local account. The form is prefilled from shared preferences, and the credentials
 * are sent to the oauth/token endpoint. On success the tokens, the expiry and the credentials are
 * stored, then SelectOrganizationActivity opens and this screen closes. When AppConfig.loginState
 * is "login", bindListeners submits the saved credentials at once; this relies on initData having
 * filled the fields first.
 */
package com.meltatec.NPC.activity

import android.view.View
import com.meltatec.NPC.R
import com.meltatec.NPC.base.BaseActivity
import com.meltatec.NPC.base.BaseObserver
import com.meltatec.NPC.common.AppConfig
import com.meltatec.NPC.common.CommonVar
import com.meltatec.NPC.model.LoginModel
import com.meltatec.NPC.utils.ActivityUtils
import com.meltatec.NPC.utils.RxUtils
import com.meltatec.NPC.utils.SPStaticUtils
import com.meltatec.NPC.utils.ToastUtils
import com.meltatec.NPC.utlis.KeyboardUtils
import kotlinx.android.synthetic.main.activity_login.*
import com.meltatec.NPC.utils.EditTextWatcher

class LoginActivity : BaseActivity(), View.OnClickListener {
    override fun getLayoutResId() = R.layout.activity_login

    override fun initData() {
        // 本地账号以 "local:" 前缀保存
        login_name_et.setText(SPStaticUtils.getString("name").removePrefix("local:"))
        login_pass_et.setText(SPStaticUtils.getString(CommonVar.USER_PASSWORD))
    }

    override fun bindListeners() {
        // The watcher is given the password field and 3; its rule lives in EditTextWatcher.
        login_pass_et.addTextChangedListener(EditTextWatcher(login_pass_et, 3))
        btn_login.setOnClickListener(this)
        // 网页登录或修改密码后直接用保存的账号登录
        if (AppConfig.loginState == "login") {
            // The flag is cleared before the request, so recreating this screen later does not log
            // in automatically again.
            AppConfig.loginState = ""
            login(login_name_et.text.toString().trim(), login_pass_et.text.toString())
        }
    }

    override fun onClick(view: View) {
        if (view.id == R.id.btn_login) {
            KeyboardUtils.hideKeyboard(this)
            // The name is trimmed but the password is sent exactly as typed.
            login(login_name_et.text.toString().trim(), login_pass_et.text.toString())
        }
    }

    fun login(name: String, password: String) {
        // authMode is set to 0 before the password grant, whereas QRLoginActivity sets 1 before
        // its confirmation call.
        AppConfig.authMode = 0
        AppConfig.getInstance().apiService.login(name, password, "local")
            .compose(RxUtils.applySchedulers(this))
            .subscribe(object : BaseObserver<LoginModel>(getDisposables()) {
                override fun onSuccess(data: LoginModel) {
                    SPStaticUtils.put(CommonVar.USER_ID, data.user_id)
                    SPStaticUtils.put(CommonVar.LOGIN_TYPE, data.login_type)
                    SPStaticUtils.put(CommonVar.ACCESS_TOKEN, data.access_token)
                    SPStaticUtils.put(CommonVar.REFRESH_TOKEN, data.refresh_token)
                    SPStaticUtils.put(CommonVar.EXPIRES_IN, data.expires_in)
                    // Expiry is stored as an absolute time in milliseconds: with expires_in 7200,
                    // the stored value is the current time plus 7,200,000.
                    SPStaticUtils.put(CommonVar.EXPIRES_TIME, System.currentTimeMillis() + data.expires_in * 1000)
                    // The prefix marks a local account, and initData strips it again when it
                    // prefills the name field.
                    SPStaticUtils.put("name", "local:$name")
                    SPStaticUtils.put(CommonVar.USER_PASSWORD, password)
                    SPStaticUtils.put(CommonVar.IS_LOGGED_IN, true)
                    ActivityUtils.start(this@LoginActivity, SelectOrganizationActivity::class.java)
                    // Finishing removes the login screen, so Back from the next screen does not
                    // return here.
                    finish()
                }

                override fun onFailure(errorMsg: String?) {
                    // serverText turns a JSON error body into its readable message and falls back
                    // to the raw text.
                    ToastUtils.show(BaseObserver.serverText(errorMsg))
                }
            })
    }
}
