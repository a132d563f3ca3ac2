package com.privovia.translator.data.remote.dto

import kotlinx.serialization.Serializable

/** The version the server offers; downloadUrl may be missing. */
@Serializable
data class AppVersionDto(
    val versionCode: Int,
    val versionName: String,
    val downloadUrl: String? = null,
)
