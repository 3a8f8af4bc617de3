/*
 * Result of a token check: the expiry time and the user name.
 */
package com.meltatec.NPC.model

class ChackTokenModel {
    /** 过期时间，秒 */
    var exp = 0L
    var user_name = ""
}
