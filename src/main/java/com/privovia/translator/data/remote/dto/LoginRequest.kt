/*
 * Serializable username and password pair; both fields are required, non-null strings.
 */
package com.privovia.translator.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class LoginRequest(
    val username: String,
    val password: String,
)
