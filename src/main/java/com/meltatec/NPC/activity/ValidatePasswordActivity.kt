/*
 * Checks the old password locally before a password change. The typed text is compared with the
 * password saved in shared preferences at login. Only a match opens ChangeNewPasswordActivity and
 * closes this screen.
 */
package com.meltatec.NPC.activity

import android.view.View
import com.meltatec.NPC.R
import com.meltatec.NPC.base.BaseActivity
import com.meltatec.NPC.common.CommonVar
import com.meltatec.NPC.utils.ActivityUtils
import com.meltatec.NPC.utils.SPStaticUtils
import com.meltatec.NPC.utils.ToastUtils
import com.meltatec.NPC.utlis.KeyboardUtils
import kotlinx.android.synthetic.main.activity_validate_password.*
import com.meltatec.NPC.utils.EditTextWatcher

class ValidatePasswordActivity : BaseActivity(), View.OnClickListener {
    override fun getLayoutResId() = R.layout.activity_validate_password

    override fun initData() {
    }

    override fun bindListeners() {
        old_pass_et.addTextChangedListener(EditTextWatcher(old_pass_et, 3))
        btn_next.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        if (view.id == R.id.btn_next) {
            KeyboardUtils.hideKeyboard(this)
            // The comparison is exact and untrimmed, so a trailing space counts as a wrong
            // password.
            if (old_pass_et.text.toString() == SPStaticUtils.getString(CommonVar.USER_PASSWORD)) {
                ActivityUtils.start(this, ChangeNewPasswordActivity::class.java)
                finish()
            } else {
                ToastUtils.show(R.string.password_error)
            }
        }
    }
}
