/*
 * Keeps saved phrases per account through the DAO, scoping every query and write to the username
 * from the token store. The phrases flow switches to a fresh query each time the username emits,
 * and shows an empty list when nobody is signed in. Writes resolve the current account first and
 * do nothing without one.
 */
package com.privovia.translator.data.repository

import com.privovia.translator.data.local.PhraseDao
import com.privovia.translator.data.local.PhraseEntity
import com.privovia.translator.data.local.TokenStore
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf

class PhraseRepository(
    private val dao: PhraseDao,
    private val tokenStore: TokenStore,
) {
    /** Phrases of whoever is signed in; re-queries when the account changes. */
    val phrases: Flow<List<PhraseEntity>> = tokenStore.username.flatMapLatest { username ->
        if (username.isNullOrBlank()) flowOf(emptyList())
        else dao.observeAll(username)
    }

    private suspend fun account(): String? = tokenStore.currentUsername()

    suspend fun add(
        category: String,
        sourceLang: String,
        targetLang: String,
        sourceText: String,
        translatedText: String,
        audioBase64: String? = null,
    ) {
        val username = account() ?: return
        // Duplicates must match both texts within this account, so the same source with a
        // different translation is still stored.
        if (dao.countByText(username, sourceText, translatedText) > 0) return
        dao.insert(
            PhraseEntity(
                clientId = UUID.randomUUID().toString(),
                category = category,
                sourceLang = sourceLang,
                targetLang = targetLang,
                sourceText = sourceText,
                translatedText = translatedText,
                audioBase64 = audioBase64,
                account = username,
            )
        )
    }

    suspend fun togglePin(id: Long) {
        val username = account() ?: return
        val item = dao.byId(username, id) ?: return
        if (item.pinned) {
            dao.unpin(username, id)
            return
        }
        dao.pin(username, id, System.currentTimeMillis())
        // Pinning an eleventh item unpins whatever oldestPinnedId returns until ten remain, and
        // the break stops the loop if it returns null.
        while (dao.pinnedCount(username) > MAX_PINNED) {
            val oldest = dao.oldestPinnedId(username) ?: break
            dao.unpin(username, oldest)
        }
    }

    suspend fun delete(id: Long) {
        val username = account() ?: return
        dao.delete(username, id)
    }

    companion object {
        const val MAX_PINNED = 10
    }
}
