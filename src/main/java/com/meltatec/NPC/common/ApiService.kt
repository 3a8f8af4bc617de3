/*
 * Declares the Retrofit calls to the backend: ticket and token checks, password and refresh-token
 * grants on oauth/token, reward claims, QR login confirmation, and posts or uploads to URLs given
 * at call time. Every call returns an RxJava Observable, which the screens compose with RxUtils
 * and subscribe to with a BaseObserver.
 */
package com.meltatec.NPC.common

import com.meltatec.NPC.model.BaseModels
import com.meltatec.NPC.model.ChackTokenModel
import com.meltatec.NPC.model.LoginModel
import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Url
import com.meltatec.NPC.model.RewardParams

interface ApiService {
    @GET("api/ticket/check")
    fun checkTicket(@Query("orgId") orgId: String, @Query("ticket") ticket: String): Observable<String>

    @POST
    fun post(@Header("lang") lang: String, @Url url: String, @Body body: RequestBody): Observable<BaseModels<LoginModel>>

    @POST("api/task/reward")
    fun claimReward(@Header("lang") lang: String, @Query("callback") callbackName: String,
                    @Body params: RewardParams): Observable<BaseModels<Any>>

    /**
     * The token is sent as a query parameter, and lang as a header.
     */
    @GET("oauth/check_token")
    fun checkToken(@Header("lang") lang: String, @Query("token") token: String): Observable<ChackTokenModel>

    /**
     * grant_type defaults to password, so callers pass only the credentials and the login type.
     */
    @FormUrlEncoded
    @POST("oauth/token")
    fun login(@Field("username") username: String, @Field("password") password: String,
              @Field("login_type") loginType: String,
              @Field("grant_type") grantType: String = "password"): Observable<LoginModel>

    /**
     * Uses the same token endpoint as login and differs only in the grant type.
     */
    @FormUrlEncoded
    @POST("oauth/token")
    fun refreshToken(@Field("refresh_token") refreshToken: String,
                     @Field("grant_type") grantType: String = "refresh_token"): Observable<LoginModel>

    @FormUrlEncoded
    @POST("api/qrlogin/confirm")
    fun confirmQrLogin(@Field("code") code: String): Observable<BaseModels<Any>>

    /**
     * All parts go out in one multipart request to the URL the caller supplies.
     */
    @Multipart
    @POST
    fun upload(@Url url: String, @Part parts: List<MultipartBody.Part>): Observable<BaseModels<List<String>>>
}
