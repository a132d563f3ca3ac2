package com.privovia.translator.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Room entity for a session. */
@Entity(tableName = "session")
data class SessionEntity(
    @PrimaryKey val id: String,
    val date: String,
    val roomNo: String,
    val guestName: String?,
    val title: String,
    val createdAt: Long,
    // Account that owns this row.
    val account: String = "",
)
