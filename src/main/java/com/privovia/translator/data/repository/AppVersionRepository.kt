/*
 * Fetches the app version record, throwing ApiException with the server's message when the
 * envelope fails or lacks data.
 */
package com.privovia.translator.data.repository

import com.privovia.translator.data.remote.ApiService
import com.privovia.translator.data.remote.dto.AppVersionDto

class AppVersionRepository(private val api: ApiService) {
    suspend fun current(): AppVersionDto {
        val env = api.appVersion()
        if (!env.isOk || env.data == null) throw ApiException(env.message)
        return env.data
    }
}
