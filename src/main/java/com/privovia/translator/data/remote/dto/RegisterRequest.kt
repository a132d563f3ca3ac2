/*
 * Bundles a username and password as one serializable registration request.
 */
package com.privovia.translator.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Neither field has a default, so decoding fails if either key is missing.
 */
@Serializable
data class RegisterRequest(
    val username: String,
    val password: String
)
