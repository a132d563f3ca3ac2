/*
 * Carries a place name with an optional distance, encoded through kotlinx.serialization.
 */
package com.privovia.translator.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * The null default on distance lets decoding succeed when that key is absent.
 */
@Serializable
data class PlaceDto(
    val name: String,
    val distance: Int? = null
)
