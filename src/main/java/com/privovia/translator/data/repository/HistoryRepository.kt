/*
 * Keeps translation history per signed-in account in a local database, exposes it as flows and
 * sends unsent rows to the server. Every read and write first looks up the current username and
 * does nothing, or returns an empty list, when there is none. The flows follow the username flow,
 * so signing out or switching accounts swaps the query. A row is marked synced only after an ok
 * response.
 */
package com.privovia.translator.data.repository

import com.privovia.translator.data.local.HistoryDao
import com.privovia.translator.data.local.HistoryEntity
import com.privovia.translator.data.local.TokenStore
import com.privovia.translator.data.remote.ApiService
import com.privovia.translator.data.remote.dto.HistoryDto
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf

class HistoryRepository(
    private val api: ApiService,
    private val dao: HistoryDao,
    private val tokenStore: TokenStore
) {

    // 로컬 DB에 즉시 저장 (오프라인 안전)
    suspend fun addLocal(
        sourceLang: String,
        targetLang: String,
        sourceText: String,
        translatedText: String,
        sessionId: String? = null
    ) {
        // Without a signed-in user the entry is dropped rather than saved under no account.
        val user = account() ?: return
        dao.insert(
            HistoryEntity(
                clientId = UUID.randomUUID().toString(),
                sourceLang = sourceLang,
                targetLang = targetLang,
                sourceText = sourceText,
                translatedText = translatedText,
                createdAt = System.currentTimeMillis(),
                sessionId = sessionId,
                account = user
            )
        )
    }

    suspend fun bySession(sid: String): List<HistoryEntity> {
        val user = account() ?: return emptyList()
        return dao.bySession(user, sid)
    }

    suspend fun updateLatestBySession(
        sid: String, sourceLang: String, targetLang: String,
        sourceText: String, translatedText: String
    ) {
        val user = account() ?: return
        // Only the newest row of the session is rewritten; if the session has no rows, nothing is
        // inserted.
        val row = dao.latestBySession(user, sid) ?: return
        dao.updateTexts(row.id, sourceText, translatedText, sourceLang, targetLang)
    }

    fun observeBySession(sid: String): Flow<List<HistoryEntity>> {
        // flatMapLatest drops the previous account's query when the username changes; a null or
        // blank name gives one empty list.
        return tokenStore.username.flatMapLatest { u ->
            if (u.isNullOrBlank()) flowOf(emptyList())
            else dao.observeBySession(u, sid)
        }
    }

    // 미동기화 항목을 서버로 전송
    suspend fun syncPending() {
        val user = account() ?: return
        val pending = dao.unsynced(user)
        if (pending.isEmpty()) return
        for (item in pending) {
            val resp = api.saveHistory(
                HistoryDto(
                    clientId = item.clientId,
                    sourceLang = item.sourceLang,
                    targetLang = item.targetLang,
                    sourceText = item.sourceText,
                    translatedText = item.translatedText
                )
            )
            // A non-ok response leaves the row unsynced, so a later call sends it again.
            if (resp.isOk) dao.markSynced(item.id)
        }
    }

    suspend fun delete(id: Long) {
        val user = account() ?: return
        // The delete is keyed by the current account as well as the id.
        dao.delete(user, id)
    }

    suspend fun deleteBySession(sid: String) {
        val user = account() ?: return
        dao.deleteBySession(user, sid)
    }

    /**
     * Same account-following pattern as observeBySession, over all of the user's rows.
     */
    val history: Flow<List<HistoryEntity>> =
        tokenStore.username.flatMapLatest { u ->
            if (u.isNullOrBlank()) flowOf(emptyList())
            else dao.observeAll(u)
        }

    private suspend fun account(): String? = tokenStore.currentUsername()
}
