/*
 * Runs on every outgoing request, adding version, version-code and platform headers, and adds a
 * Bearer Authorization header only when a stored token exists.
 */
package com.privovia.translator.data.remote

import com.privovia.translator.BuildConfig
import com.privovia.translator.data.local.TokenStore
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 给出站请求注入：登录后的 Bearer 令牌 + 客户端版本/平台身份头。
 */
class AuthInterceptor(private val tokenStore: TokenStore) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // runBlocking holds the OkHttp thread until the suspend token read finishes, because
        // intercept cannot suspend.
        val token = runBlocking { tokenStore.currentAccess() }
        val b = chain.request().newBuilder()
            .header("X-App-Version", BuildConfig.VERSION_NAME)
            .header("X-App-Version-Code", BuildConfig.VERSION_CODE.toString())
            .header("X-App-Platform", "android")
        // A null, empty or whitespace-only token sends the request without Authorization.
        if (!token.isNullOrBlank()) b.header("Authorization", "Bearer $token")
        return chain.proceed(b.build())
    }
}
