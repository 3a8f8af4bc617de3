/*
 * Pieces of an Rx auto-login chain: a starting parameter map, and a mapper that ignores that map
 * and calls the login endpoint with the credentials given to it.
 */
package com.meltatec.NPC.jswebview

import com.meltatec.NPC.activity.SuccessParamsMap
import com.meltatec.NPC.common.AppConfig
import com.meltatec.NPC.model.LoginModel
import com.meltatec.NPC.networks.HashMapNull
import io.reactivex.Observable
import io.reactivex.functions.Function

fun autoLoginUserInfo(): HashMapNull {
    return SuccessParamsMap()
}

fun userInfoMapper(password: String, username: String, loginType: String): Function<HashMapNull, Observable<LoginModel>> {
    return Function {
        AppConfig.getInstance().apiService.login(username, password, loginType)
    }
}
