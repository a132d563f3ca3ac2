/*
 * Runs only after the request has completed, so it sees the server's answer and returns the
 * response object unchanged to the caller.
 */
package com.privovia.translator.data.remote

import com.privovia.translator.data.session.SessionExpiredCenter
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 登录态失效拦截器：把服务端"未授权"（HTTP 401，或信封 code=401）转成 [SessionExpiredCenter] 事件。
 *
 * 只做通知、不改请求，不阻断链。
 */
class AuthExpiredInterceptor(
    private val sessionExpiredCenter: SessionExpiredCenter,
) : Interceptor {

    private val json = Json { ignoreUnknownKeys = true }

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        // The status check comes first, so a plain 401 short-circuits and the body is never
        // peeked.
        if (response.code == UNAUTHORIZED_CODE || bodyIsUnauthorized(response)) {
            sessionExpiredCenter.notifyExpired()
        }
        return response
    }

    /**
     * 兜底：成功响应以 `{code}` 信封携带未授权码时同样视为未授权。
     * peekBody 不消费流，下游仍能再读。
     */
    private fun bodyIsUnauthorized(response: Response): Boolean {
        // Any non-2xx status returns false here, because a 401 status was already caught by the
        // caller.
        if (!response.isSuccessful) return false
        // The peek is capped at 4 KB, so JSON cut off by that limit fails to parse and counts as
        // not unauthorized.
        val body = runCatching { response.peekBody(4 * 1024).string() }.getOrNull()
            ?: return false
        // Bad JSON yields null and a missing code defaults to 0, and neither equals 401.
        return runCatching { json.decodeFromString<CodeEnvelope>(body).code }
            .getOrNull() == UNAUTHORIZED_CODE
    }

    companion object {
        private const val UNAUTHORIZED_CODE = 401
    }
}

/** 仅读信封 code 用于判别未授权，其余字段忽略。 */
@Serializable
private data class CodeEnvelope(val code: Int = 0)
