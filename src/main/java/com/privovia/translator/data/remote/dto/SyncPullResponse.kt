package com.privovia.translator.data.remote.dto

import kotlinx.serialization.Serializable

// 同步拉取响应
@Serializable
data class SyncPullResponse(
    val history: List<HistoryDto>,
    val phrases: List<PhraseDto>
)
