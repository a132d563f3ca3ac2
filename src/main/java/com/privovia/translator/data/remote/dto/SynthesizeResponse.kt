/*
 * Holds audio as a Base64 string together with its mime string, via kotlinx serialization.
 */
package com.privovia.translator.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SynthesizeResponse(
    val audioBase64: String,
    val mime: String
)
