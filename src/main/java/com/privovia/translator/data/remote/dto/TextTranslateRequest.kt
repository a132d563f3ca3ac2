package com.privovia.translator.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * JSON request body for a text translation.
 *
 * [text], [fromLang] and [toLang] are required; [provider], [refine] and [context]
 * are optional and left out of the JSON when null.
 */
@Serializable
data class TextTranslateRequest(
    val text:     String,
    val fromLang: String,
    val toLang:   String,
    val provider: String? = null,
    val refine: Boolean? = null,
    val context:  String? = null
)
