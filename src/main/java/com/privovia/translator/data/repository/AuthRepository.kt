/*
 * Wraps the register and login calls to ApiService and saves the returned access and refresh
 * tokens, together with the username, in TokenStore; logout only clears that store.
 */
package com.privovia.translator.data.repository

import com.privovia.translator.data.local.TokenStore
import com.privovia.translator.data.remote.ApiService
import com.privovia.translator.data.remote.dto.LoginRequest
import com.privovia.translator.data.remote.dto.RegisterRequest

class AuthRepository(
    private val api: ApiService,
    private val tokenStore: TokenStore,
) {
    suspend fun register(username: String, password: String) {
        val resp = api.register(RegisterRequest(username, password))
        if (!resp.isOk || resp.data == null) throw ApiException(resp.message)
        // Tokens are saved only after the ok-and-data check passes, so a failed registration
        // leaves the store unchanged.
        tokenStore.save(resp.data.accessToken, resp.data.refreshToken, username)
    }

    suspend fun login(username: String, password: String) {
        val resp = api.login(LoginRequest(username, password))
        if (!resp.isOk || resp.data == null) throw ApiException(resp.message)
        tokenStore.save(resp.data.accessToken, resp.data.refreshToken, username)
    }

    /**
     * Makes no API call; only the TokenStore is cleared.
     */
    suspend fun logout() {
        tokenStore.clear()
    }
}
