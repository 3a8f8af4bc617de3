/*
 * Generic response envelope: status code, a payload of type T, and a message.
 */
package com.meltatec.NPC.model

class BaseModels<T> {
    var code = 0
    var datas: T? = null
    var message = ""
}
