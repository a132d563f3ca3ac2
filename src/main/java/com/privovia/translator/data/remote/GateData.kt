package com.privovia.translator.data.remote

import kotlinx.serialization.Serializable

/** downloadUrl 可缺失。 */
@Serializable
private data class GateData(val downloadUrl: String? = null)
