package com.privovia.translator.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface PhraseDao {
    // Newest-pinned first; tie-break on id for stable ordering.
    @Query("SELECT * FROM saved_phrases WHERE account = :account ORDER BY pinnedAt DESC, id DESC")
    fun observeAll(account: String): Flow<List<PhraseEntity>>

    /**
     * Every saved row of the account counts as pinned; there is no separate pinned flag.
     */
    @Query("SELECT COUNT(*) FROM saved_phrases WHERE account = :account")
    suspend fun pinnedCount(account: String): Int

    /** Id of the oldest pinned row. */
    @Query("SELECT id FROM saved_phrases WHERE account = :account ORDER BY pinnedAt ASC LIMIT 1")
    suspend fun oldestPinnedId(account: String): Long?

    @Query("SELECT * FROM saved_phrases WHERE account = :account AND id = :id")
    suspend fun byId(account: String, id: Long): PhraseEntity?

    /** Number of rows holding the same source/translated text pair. */
    @Query(
        "SELECT COUNT(*) FROM saved_phrases " +
            "WHERE account = :account AND sourceText = :sourceText AND translatedText = :translatedText"
    )
    /**
     * Exact, case-sensitive match under SQLite's default binary collation; a nonzero result means
     * the pair is already saved.
     */
    suspend fun countByText(account: String, sourceText: String, translatedText: String): Int

    /**
     * The default conflict strategy aborts, so a constraint clash throws rather than replacing the
     * row; returns the new rowid.
     */
    @Insert
    suspend fun insert(e: PhraseEntity): Long

    @Query("DELETE FROM saved_phrases WHERE account = :account AND id = :id")
    suspend fun delete(account: String, id: Long)

    @Query("SELECT * FROM saved_phrases WHERE account = :account AND synced = 0")
    suspend fun unsynced(account: String): List<PhraseEntity>

    /** Every pinned clientId of the account. */
    @Query("SELECT clientId FROM saved_phrases WHERE account = :account")
    suspend fun allClientIds(account: String): List<String>

    /**
     * Re-pinning moves the row to the top of observeAll; its sync state stays as it was.
     */
    @Query("UPDATE saved_phrases SET pinnedAt = :at WHERE account = :account AND id = :id")
    suspend fun pin(account: String, id: Long, at: Long)   // sets the row's pin time

    @Query("UPDATE saved_phrases SET synced = 1 WHERE id = :id")
    suspend fun markSynced(id: Long)

    @Query("DELETE FROM saved_phrases WHERE account = :account AND id = :id")
    suspend fun unpin(account: String, id: Long)
}
