package com.meltatec.NPC.jswebview

import com.meltatec.NPC.activity.SuccessParamsMap
import com.meltatec.NPC.common.AppConfig
import com.meltatec.NPC.model.LoginModel
import com.meltatec.NPC.networks.HashMapNull
import io.reactivex.Observable
import io.reactivex.functions.Function

/**
 * 自动登录的参数
 */
fun autoLoginUserInfo(): HashMapNull {
    return SuccessParamsMap()
}

/**
 * 用保存的账号密码重新登录
 */
fun userInfoMapper(password: String, username: String, loginType: String): Function<HashMapNull, Observable<LoginModel>> {
    return Function {
        AppConfig.getInstance().apiService.login(username, password, loginType)
    }
}
