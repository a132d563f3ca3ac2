package com.privovia.translator.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * JSON response body of a text translation.
 *
 * Expected response shape:
 * ```json
 * {
 *   "sourceText":     "你好，欢迎入住。",
 *   "detectedLang":   "zh",
 *   "translatedText": "Xin chào, chào mừng bạn đến nhà nghỉ."
 * }
 * ```
 */
@Serializable
data class TextTranslateResponse(
    val sourceText:     String,
    val detectedLang:   String,
    val translatedText: String
)
