/*
 * A text watcher where only afterTextChanged does anything; the other two callbacks are left
 * empty.
 */
package com.meltatec.NPC.utils

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/** 输入框监听，type 为 3（密码）时去掉输入的空白字符 */
open class EditTextWatcher(private val editText: EditText, private val type: Int) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable) {
        if (type == 3) {
            val text = s.toString()
            val password = text.replace("\\s".toRegex(), "")
            // setText fires afterTextChanged again. The equality check ends that second pass,
            // because the text has no whitespace left.
            if (password != text) {
                editText.setText(password)
                // setText moves the cursor to the start, so it is put back at the end.
                editText.setSelection(password.length)
            }
        }
    }
}
