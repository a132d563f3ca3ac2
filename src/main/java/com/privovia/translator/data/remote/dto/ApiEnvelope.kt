/*
 * Generic response wrapper decoded by kotlinx.serialization; message and data fall back to their
 * defaults when the body omits them.
 */
package com.privovia.translator.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Every server response: code mirrors the HTTP statuses (200 ok, 401 signed out, 4xx refused),
 * message says why, data is absent when refused.
 */
@Serializable
data class ApiEnvelope<T>(
    val code: Int,
    val message: String = "",
    val data: T? = null,
) {
    val isOk: Boolean get() = code == 200
}
