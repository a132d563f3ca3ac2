/*
 * Carries history and phrase lists together as one kotlinx-serializable request payload.
 */
package com.privovia.translator.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class SyncPushRequest(
    val history: List<HistoryDto>,
    val phrases: List<PhraseDto>
)
