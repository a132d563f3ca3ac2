/*
 * A hot event stream: notifyExpired posts Unit, and every current collector of expired receives
 * it.
 */
package com.privovia.translator.data.session

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/** Tells the UI that the server no longer accepts the sign-in; AppNav signs out on each event. */
class SessionExpiredCenter {
    /**
     * One spare slot with DROP_OLDEST means tryEmit never fails or suspends; an event posted while
     * no collector is active is dropped.
     */
    private val _expired = MutableSharedFlow<Unit>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    val expired: SharedFlow<Unit> = _expired

    fun notifyExpired() {
        _expired.tryEmit(Unit)
    }
}
