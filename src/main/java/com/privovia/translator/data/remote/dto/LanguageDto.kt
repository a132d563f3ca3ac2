/*
 * Serializable language entry: code and display name are required, and nativeName falls back to
 * null when absent.
 */
package com.privovia.translator.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class LanguageDto(
    val code: String,
    val displayName: String,
    val nativeName: String? = null,
)
