/*
 * Lets a signed-in user enter a new password twice and submit it. Two text watchers show each
 * field's clear button only while that field has non-blank text. They enable the done button only
 * when both trimmed entries are at least six characters long. Tapping done hides the keyboard and
 * checks that the two entries match. submitNewPassword then posts a JSON body with the stored user
 * id, the new password and a Basic authorization value. On code 200 it saves the password and user
 * name, marks the login state and closes the screen.
 */
package com.meltatec.NPC.activity

import android.util.Base64
import android.view.View
import com.meltatec.NPC.MyApplication
import com.meltatec.NPC.R
import com.meltatec.NPC.base.BaseActivity
import com.meltatec.NPC.base.BaseObserver
import com.meltatec.NPC.model.BaseModels
import com.meltatec.NPC.model.LoginModel
import com.meltatec.NPC.utlis.KeyboardUtils
import kotlinx.android.synthetic.main.activity_change_new_password.*
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import com.meltatec.NPC.common.AppConfig
import com.meltatec.NPC.utils.EditTextWatcher
import com.meltatec.NPC.utils.GsonUtils
import com.meltatec.NPC.utils.LanguageUtils
import com.meltatec.NPC.common.CommonVar
import com.meltatec.NPC.utils.SPStaticUtils
import com.meltatec.NPC.utils.RxUtils
import com.meltatec.NPC.utils.StatusBarUtil
import com.meltatec.NPC.utils.ToastUtils

class ChangeNewPasswordActivity : BaseActivity(), View.OnClickListener {
    override fun getLayoutResId(): Int {
        return R.layout.activity_change_new_password
    }

    override fun initData() {

    }

    override fun bindListeners() {
        StatusBarUtil.setStatusBar(this, R.color.status_text)
        StatusBarUtil.setStatusBar(this@ChangeNewPasswordActivity, true, false)
        iv_back2.setOnClickListener(this)
        stb_done.setOnClickListener(this)
        new_pass_remove.setOnClickListener(this)
        new_pass_remove_con.setOnClickListener(this)
        // Each field's watcher re-checks both fields, because an edit to either one can change
        // whether the done button is allowed. For example, "abcdef" with "abc" in the confirm
        // field leaves the button disabled.
        new_pass_et.addTextChangedListener(object :EditTextWatcher(new_pass_et,3){
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                if (new_pass_et.text.toString().trim().isNotEmpty()) {
                    new_pass_remove.visibility = View.VISIBLE
                } else {
                    new_pass_remove.visibility = View.INVISIBLE
                }
                //判断密码框内输入的长度大于5，确认 new_pass_et_con 框内输入的长度是否大于5
                if (new_pass_et.text.toString().trim().length >= 6 && new_pass_et_con.text.toString().trim().length >= 6){
                    stb_done.setNormalBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
                    stb_done.setPressedBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
                    stb_done.isEnabled = true
                }else{
                    stb_done.setNormalBackgroundColor(resources.getColor(R.color.b5ddff))
                    stb_done.setPressedBackgroundColor(resources.getColor(R.color.b5ddff))
                    stb_done.isEnabled = false
                }
            }
        })
        // Mirrors the first watcher for the confirm field, with the identical enabling rule for
        // the done button.
        new_pass_et_con.addTextChangedListener(object :EditTextWatcher(new_pass_et_con,3){
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                if (new_pass_et_con.text.toString().trim().isNotEmpty()) {
                    new_pass_remove_con.visibility = View.VISIBLE
                } else {
                    new_pass_remove_con.visibility = View.INVISIBLE
                }
                //判断密码框内输入的长度大于5，确认 new_pass_et_con 框内输入的长度是否大于5
                if (new_pass_et.text.toString().trim().length >= 6 && new_pass_et_con.text.toString().trim().length >= 6){
                    stb_done.setNormalBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
                    stb_done.setPressedBackgroundColor(resources.getColor(R.color.colorPrimaryDark))
                    stb_done.isEnabled = true
                }else{
                    stb_done.setNormalBackgroundColor(resources.getColor(R.color.b5ddff))
                    stb_done.setPressedBackgroundColor(resources.getColor(R.color.b5ddff))
                    stb_done.isEnabled = false
                }
            }
        })
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.iv_back2 -> finish()
            R.id.new_pass_remove -> {
                // Setting empty text also fires the watcher, which hides this clear button again
                // and disables the done button because the field is now under six characters.
                new_pass_et.setText("")
                new_pass_remove.visibility = View.INVISIBLE
            }
            R.id.new_pass_remove_con -> {
                new_pass_et_con.setText("")
                new_pass_remove_con.visibility = View.INVISIBLE
            }
            R.id.stb_done -> {
                //完成
                KeyboardUtils.hideKeyboard(this@ChangeNewPasswordActivity)
                val newPass = new_pass_et.text.toString().trim()
                val newPassCon = new_pass_et_con.text.toString().trim()
                // Both values are trimmed before comparing, so "abcdef " and "abcdef" count as
                // equal. A mismatch shows a toast and sends nothing.
                if (newPass != newPassCon) {
                    ToastUtils.show(R.string.login_password_not_equal)
                    return
                }

                submitNewPassword(newPass)
            }
        }
    }

    fun submitNewPassword(password: String) {
        // The password sent is read again from the input field
        val newPass = new_pass_et.text.toString().trim()
        val url = AppConfig.apiUrl + "/usercenter/api/authenticate/modifypwdNew"

        val lang = LanguageUtils.getLanguage(MyApplication.appContext)
        val userId = SPStaticUtils.getString(CommonVar.USER_ID)

        // This is a Basic scheme value: the id:secret pair is Base64-encoded, and NO_WRAP keeps
        // the encoded text on one line with no trailing newline.
        val authorization = "Basic " + String(Base64.encode(("CLIENT_ID:CLIENT_SECRET").toByteArray(), Base64.NO_WRAP), Charsets.UTF_8)
        // Serialized into one JSON object with the keys userId, newPwd and authorization, and sent
        // as a UTF-8 JSON body.
        val params: MutableMap<Any, Any> = HashMap()
        params["userId"] = userId
        params["newPwd"] = newPass
        params["authorization"] = authorization

        val body: RequestBody =
            GsonUtils.toJson(params).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
        AppConfig.authMode = 1
        AppConfig.getInstance().apiService.post(
            lang, url, body
        )
            .compose(
                RxUtils.applySchedulers(
                    MyApplication.appContext
                )
            )
            .subscribe(object : BaseObserver<BaseModels<LoginModel>>(getActivityContext()) {
                // A failure ends here with no action in this method, so the screen stays open.
                override fun onFailure(message: String?) {
                }

                override fun onSuccess(data: BaseModels<LoginModel>) {
                    // A delivered response with any other code shows the server's message and
                    // keeps the screen open for another try.
                    if (data.code == 200) {
                        val loginModel = data.datas
                        // Stores newPass, the value read from the field in this method, so the
                        // saved password matches the one that was sent.
                        SPStaticUtils.put(
                            CommonVar.USER_PASSWORD, newPass
                        )
                        AppConfig.loginState = "login"
                        SPStaticUtils.put(
                            "name",
                            loginModel!!.user_name
                        )
                        ToastUtils.show("修改密码成功")
                        finish()
                    } else {
                        ToastUtils.show(data.message)
                    }
                }
            })
    }
}
