package com.privovia.translator.data.repository

import com.privovia.translator.data.remote.dto.ApiEnvelope

/**
 * Carries the server's envelope message when a response is not ok or has no data.
 */
class ApiException(message: String) : RuntimeException(message)

/** The envelope's data, or the server's message as ApiException. */
fun <T> ApiEnvelope<T>.orThrow(): T = if (isOk && data != null) data else throw ApiException(message)
