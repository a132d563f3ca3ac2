/*
 * Room queries for session rows, each limited to one account: live and searchable lists (newest
 * first), lookup by id, insert and delete.
 */
package com.privovia.translator.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface SessionDao {
    @Query("SELECT * FROM session WHERE account = :account ORDER BY createdAt DESC")
    fun observeAll(account: String): Flow<List<SessionEntity>>

    /**
     * Returns null when the id belongs to another account.
     */
    @Query("SELECT * FROM session WHERE account = :account AND id = :id")
    suspend fun byId(account: String, id: String): SessionEntity?

    @Query(
        "SELECT * FROM session WHERE account = :account AND " +
            "(roomNo LIKE '%' || :q || '%' OR IFNULL(guestName,'') LIKE '%' || :q || '%' " +
            "OR date LIKE '%' || :q || '%') ORDER BY createdAt DESC",
    )
    /**
     * Matches q anywhere in roomNo, date or guestName (null read as empty); an empty q matches
     * every row of the account.
     */
    fun search(account: String, q: String): Flow<List<SessionEntity>>

    /**
     * A duplicate id fails instead of replacing the row.
     */
    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insert(session: SessionEntity)

    @Query("DELETE FROM session WHERE account = :account AND id = :id")
    suspend fun delete(account: String, id: String)
}
