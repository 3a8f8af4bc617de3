/*
 * Names the callback object that each H5 bridge call passes along with its evaluated JavaScript.
 * Several names share one object: for example, loginJsCallback and refreshTokenCallback both point
 * to SilentCallbackFirst. wifiCallback and noFuncCallback use ScriptResultIgnorer's shared
 * instance, and the others refer to objects directly.
 */
package com.meltatec.NPC.jswebview

import com.meltatec.NPC.activity.*

//H5回调执行结果不需要处理
val autoLoginJsCallback = OnBaseNextCallback
val loginJsCallback = SilentCallbackFirst
val fontSizeCallback = EvalNoopCallback
val handleMemoryCallback = DiscardResultCallback
val cleanCachesCallback = ResultNoopCallback
val countryCodeCallback = ScriptIgnoreCallback
val cacheSizeCallback = VoidResultCallback
val checkTokenSuccessCallback = SilentCallbackSecond
val checkTokenErrorCallback = ScriptLogCallback
val checkTokenCallback = EvalDiscardCallback
val openH5Callback = PageEvalNoopCallback
val locationResultCallback = CarouselNoopCallback
val wifiCallback = ScriptResultIgnorer.instance
val refreshTokenCallback = SilentCallbackFirst
val timeZoneCallback = EvalNoopCallback
val messageShellCallback = DiscardResultCallback
val appCodeCallback = ResultNoopCallback
val languageCallback = ScriptIgnoreCallback
val listenInternetCallback = VoidResultCallback
val notificationCallback = SilentCallbackSecond
val versionCallback = EvalDiscardCallback
val getCacheCallback = PageEvalNoopCallback
val getTokenCallback = CarouselNoopCallback
val noFuncCallback = ScriptResultIgnorer.instance
