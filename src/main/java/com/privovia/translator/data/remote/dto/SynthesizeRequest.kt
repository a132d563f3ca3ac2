/*
 * Pairs text with a lang string as one kotlinx-serializable request payload.
 */
package com.privovia.translator.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SynthesizeRequest(
    val text: String,
    val lang: String
)
