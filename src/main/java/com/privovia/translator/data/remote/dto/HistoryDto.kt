/*
 * Serializable record of one translation, holding its language pair, source text and translated
 * text.
 */
package com.privovia.translator.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class HistoryDto(
    val id: Long? = null,
    val clientId: String? = null,
    val sourceLang: String,
    val targetLang: String,
    val sourceText: String,
    val translatedText: String,
    val createdAt: String? = null,
    val updatedAt: String? = null
)
