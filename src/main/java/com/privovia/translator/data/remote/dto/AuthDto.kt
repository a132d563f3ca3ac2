/*
 * Serializable pair of access and refresh token strings, both required when decoding.
 */
package com.privovia.translator.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class AuthDto(
    val accessToken: String,
    val refreshToken: String
)
