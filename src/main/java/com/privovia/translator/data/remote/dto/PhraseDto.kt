/*
 * Carries one translated phrase through kotlinx serialization, with required language pair,
 * category and texts, and optional identifiers, audio and pin state.
 */
package com.privovia.translator.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Every nullable property has a null default, so input that omits those keys still decodes, while
 * a missing required text or language fails.
 */
@Serializable
data class PhraseDto(
    val id: Long? = null,
    val clientId: String? = null,
    val category: String,
    val sourceLang: String,
    val targetLang: String,
    val sourceText: String,
    val translatedText: String,
    val audioBase64: String? = null,
    val pinned: Boolean? = null,
    val pinnedAt: Long? = null
)
