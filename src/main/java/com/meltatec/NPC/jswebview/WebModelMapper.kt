/*
 * Reads the message with org.json to pull out params before Gson parses it; a missing or
 * non-object params stores an empty string.
 */
package com.meltatec.NPC.jswebview

import com.meltatec.NPC.model.WebModel
import com.meltatec.NPC.utils.GsonUtils
import io.reactivex.functions.Function

/** H5消息转为WebModel，params原文保存在WebModel.paramsString */
val webModelMapper = Function<String, WebModel> { msg ->
    val params = GsonUtils.toJsonObject(msg).optJSONObject("params")
    WebModel.paramsString = params?.toString() ?: ""
    GsonUtils.fromJson(msg, WebModel::class.java)
}
