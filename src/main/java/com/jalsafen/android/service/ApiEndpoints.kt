/*
 * Declares the login call: a form-encoded POST of the email and passwd fields to the relative path
 * login, parsed into LoginStatus.
 */
package com.jalsafen.android.service

import com.jalsafen.android.model.LoginStatus

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Endpoints de la API del portal.
 */
interface ApiEndpoints {
    @FormUrlEncoded
    @POST("login")
    fun getLoginStatus(@Field("email") email: String, @Field("passwd") password: String): Call<LoginStatus>
}
