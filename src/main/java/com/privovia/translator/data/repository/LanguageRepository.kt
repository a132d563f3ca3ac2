/*
 * Reads the server's language list.
 */
package com.privovia.translator.data.repository

import com.privovia.translator.data.remote.ApiService
import com.privovia.translator.data.remote.dto.LanguageDto

class LanguageRepository(private val api: ApiService) {
    suspend fun list(): List<LanguageDto> {
        val resp = api.languages()
        // A failed response or missing data yields an empty list rather than an ApiException,
        // unlike the other repositories.
        return if (resp.isOk && resp.data != null) resp.data else emptyList()
    }
}
