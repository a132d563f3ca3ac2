package com.privovia.translator.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/** Room entity for a saved phrase. */
@Entity(tableName = "phrase")
data class PhraseEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val clientId: String,
    val category: String,
    val sourceLang: String,
    val targetLang: String,
    val sourceText: String,
    val translatedText: String,
    val audioBase64: String? = null,
    val pinned: Boolean = false,
    val pinnedAt: Long = 0,
    // Whether this row has been synced.
    val synced: Boolean = false,
    // Account this row belongs to ("" = none yet).
    val account: String = "",
)
