/*
 * The steps run in a fixed order: read the account, push, mark, pull, insert. Marking comes before
 * the pull, so a failed pull leaves the pushed rows marked and stops before anything is inserted.
 * Pulled rows are stored with synced = true, so no later push sends them back up. Every failure
 * reaches the caller as a thrown exception.
 */
package com.privovia.translator.data.repository

import com.privovia.translator.data.local.HistoryDao
import com.privovia.translator.data.local.HistoryEntity
import com.privovia.translator.data.local.PhraseDao
import com.privovia.translator.data.local.PhraseEntity
import com.privovia.translator.data.local.TokenStore
import com.privovia.translator.data.remote.ApiService
import com.privovia.translator.data.remote.dto.HistoryDto
import com.privovia.translator.data.remote.dto.PhraseDto
import com.privovia.translator.data.remote.dto.SyncPushRequest

/**
 * Two-way sync of the signed-in account: pushes its unsynced history and phrases, then pulls and
 * keeps the rows whose clientId the account does not hold yet.
 */
class SyncRepository(
    private val api: ApiService,
    private val historyDao: HistoryDao,
    private val phraseDao: PhraseDao,
    private val tokenStore: TokenStore,
) {
    /** Counts of what went up and what came down. */
    data class Result(val pushed: Int, val pulled: Int)

    suspend fun sync(): Result {
        /**
         * With nobody signed in, nothing is read or sent.
         */
        val account = tokenStore.currentUsername() ?: throw ApiException("未登录")
        val history = historyDao.unsynced(account)
        val phrases = phraseDao.unsynced(account)
        val push = api.syncPush(SyncPushRequest(
            history = history.map {
                // createdAt travels as the decimal string of the stored Long and is parsed back
                // with toLongOrNull on pull.
                HistoryDto(clientId = it.clientId, sourceLang = it.sourceLang, targetLang = it.targetLang,
                    sourceText = it.sourceText, translatedText = it.translatedText, createdAt = it.createdAt.toString())
            },
            phrases = phrases.map {
                PhraseDto(clientId = it.clientId, category = it.category, sourceLang = it.sourceLang,
                    targetLang = it.targetLang, sourceText = it.sourceText, translatedText = it.translatedText,
                    audioBase64 = it.audioBase64, pinned = it.pinned, pinnedAt = it.pinnedAt)
            },
        ))
        // A refused push leaves every row unsynced, to go again next time.
        if (!push.isOk) throw ApiException(push.message)
        /**
         * Rows are marked by the ids read before the push, so lines added while the push was in
         * flight stay unsynced.
         */
        history.forEach { historyDao.markSynced(it.id) }
        phrases.forEach { phraseDao.markSynced(it.id) }

        val pulled = api.syncPull().orThrow()
        val heldHistory = historyDao.allClientIds(account).toSet()
        /**
         * Example: held {a, b} and pulled {a, b, c, null} inserts only c; a row whose clientId is
         * already held is skipped even if the server returns it.
         */
        val newHistory = pulled.history.filter { it.clientId != null && it.clientId !in heldHistory }
        newHistory.forEach {
            // An unparseable or missing createdAt falls back to the current time.
            historyDao.insert(HistoryEntity(
                clientId = it.clientId!!, sourceLang = it.sourceLang, targetLang = it.targetLang,
                sourceText = it.sourceText, translatedText = it.translatedText,
                createdAt = it.createdAt?.toLongOrNull() ?: System.currentTimeMillis(),
                synced = true, account = account,
            ))
        }
        val heldPhrases = phraseDao.allClientIds(account).toSet()
        val newPhrases = pulled.phrases.filter { it.clientId != null && it.clientId !in heldPhrases }
        newPhrases.forEach {
            // A missing pinned becomes false and a missing pinnedAt becomes 0.
            phraseDao.insert(PhraseEntity(
                clientId = it.clientId!!, category = it.category, sourceLang = it.sourceLang,
                targetLang = it.targetLang, sourceText = it.sourceText, translatedText = it.translatedText,
                audioBase64 = it.audioBase64, pinned = it.pinned ?: false, pinnedAt = it.pinnedAt ?: 0,
                synced = true, account = account,
            ))
        }
        /**
         * pushed counts every row sent, pulled counts only rows inserted: 3 lines and 2 phrases
         * sent up, with 1 new line coming down, gives Result(5, 1).
         */
        return Result(history.size + phrases.size, newHistory.size + newPhrases.size)
    }
}
