package com.privovia.translator.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

/**
 * Every query is limited to one account except markSynced and updateTexts, which match on id
 * alone.
 */
@Dao
interface HistoryDao {

    /** Every utterance in one session, oldest first. */
    @Query("SELECT * FROM history WHERE account = :account AND sessionId = :sid ORDER BY createdAt ASC, id ASC")
    suspend fun bySession(account: String, sid: String): List<HistoryEntity>

    /** Reactive history of one session, oldest first. */
    @Query("SELECT * FROM history WHERE account = :account AND sessionId = :sid ORDER BY createdAt ASC, id ASC")
    fun observeBySession(account: String, sid: String): Flow<List<HistoryEntity>>

    /** The most recently created entry in a session. */
    @Query("SELECT * FROM history WHERE account = :account AND sessionId = :sid ORDER BY createdAt DESC, id DESC LIMIT 1")
    suspend fun latestBySession(account: String, sid: String): HistoryEntity?

    /** Delete one session and everything in it. */
    @Query("DELETE FROM history WHERE account = :account AND sessionId = :sid")
    suspend fun deleteBySession(account: String, sid: String)

    /** Reactive history of one account, newest first. */
    @Query("SELECT * FROM history WHERE account = :account ORDER BY createdAt DESC, id DESC")
    fun observeAll(account: String): Flow<List<HistoryEntity>>

    /**
     * Returns the row id. A row with the same primary key is replaced, not rejected.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(e: HistoryEntity): Long

    /**
     * syncedAt = 0 marks a row not yet synced. Rows come in id order, so they upload in insertion
     * order.
     */
    @Query("SELECT * FROM history WHERE account = :account AND syncedAt = 0 ORDER BY id ASC")
    suspend fun unsynced(account: String): List<HistoryEntity>

    /** Stamps the row with the current time in milliseconds. */
    @Query("UPDATE history SET syncedAt = (strftime('%s', 'now') * 1000) WHERE id = :id")
    suspend fun markSynced(id: Long)

    /**
     * Only the four text columns change. syncedAt and sessionId keep their values.
     */
    @Query("UPDATE history SET sourceText = :sourceText, translatedText = :translatedText, sourceLang = :sourceLang, targetLang = :targetLang WHERE id = :id")
    suspend fun updateTexts(id: Long, sourceText: String, translatedText: String, sourceLang: String, targetLang: String)

    /**
     * The account check means an id from another account deletes nothing.
     */
    @Query("DELETE FROM history WHERE id = :id AND account = :account")
    suspend fun delete(account: String, id: Long)

    /**
     * Rows with a null clientId are skipped, so the list can be shorter than the account's row
     * count.
     */
    @Query("SELECT clientId FROM history WHERE account = :account AND clientId IS NOT NULL")
    suspend fun allClientIds(account: String): List<String>
}
