/*
 * Login response: tokens, lifetime, user id, login type and name.
 */
package com.meltatec.NPC.model

class LoginModel {
    var access_token = ""
    var refresh_token = ""
    var expires_in = 0L
    var user_id = ""
    var login_type = ""
    var user_name = ""
}
