/*
 * Serializable shape of a voice result: transcript, detected language, translation, and encoded
 * audio with its MIME type.
 */
package com.privovia.translator.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class VoiceResultDto(
    val transcript: String,
    val detectedLang: String,
    val translatedText: String,
    val audioBase64: String,
    val mime: String,
    val rawTranscript: String? = null,
)
