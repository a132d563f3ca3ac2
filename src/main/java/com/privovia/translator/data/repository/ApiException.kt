package com.privovia.translator.data.repository

/**
 * Carries the server's envelope message when a response is not ok or has no data.
 */
class ApiException(message: String) : RuntimeException(message)
