/*
 * Defines the Room table "history", where each row stores a source and translated text pair with
 * their languages, a creation time, an account and a sync flag.
 */
package com.privovia.translator.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Leaving id at its default of 0 lets Room generate the key on insert, and new rows start with
 * synced false.
 */
@Entity(tableName = "history")
data class HistoryEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val clientId: String,
    val sourceLang: String,
    val targetLang: String,
    val sourceText: String,
    val translatedText: String,
    val createdAt: Long,
    val sessionId: String? = null,
    val synced: Boolean = false,
    val account: String = "",
)
