package com.privovia.translator.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * Top-level delegate, so every caller shares one DataStore for "current_session" within the
 * process.
 */
internal val Context.sessionDataStore: DataStore<Preferences> by preferencesDataStore("current_session")

/**
 * Keeps the current chat session id in a single preferences file — null means "no current session".
 */
class CurrentSessionStore(private val context: Context) {

    private val key = stringPreferencesKey("session_id")

    /** The stored session id, or null. Emits on change. */
    val currentSessionId: Flow<String?> = context.sessionDataStore.data.map { it[key] }

    /**
     * Null removes the key rather than storing a value, so current() and currentSessionId then
     * report null.
     */
    suspend fun set(id: String?) {
        context.sessionDataStore.edit { prefs ->
            if (id == null) prefs.remove(key) else prefs[key] = id
        }
    }

    /**
     * Reads one snapshot and returns. Use currentSessionId to follow changes.
     */
    suspend fun current(): String? = context.sessionDataStore.data.first()[key]
}
