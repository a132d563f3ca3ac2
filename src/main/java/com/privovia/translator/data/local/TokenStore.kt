/*
 * Stores the sign-in through DataStore: save and clear each commit one edit, username streams
 * every change, and the current readers take a single snapshot.
 */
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
 * The preferencesDataStore delegate keeps one DataStore for this file name, shared by every
 * TokenStore.
 */
private val Context.tokenDataStore: DataStore<Preferences> by preferencesDataStore("auth_tokens")

/**
 * Keeps the signed-in account's tokens and user name in one preferences file; a null username
 * means nobody is signed in.
 */
class TokenStore(private val context: Context) {

    private val accessKey = stringPreferencesKey("access_token")
    private val refreshKey = stringPreferencesKey("refresh_token")
    private val usernameKey = stringPreferencesKey("username")

    /** The signed-in user name, or null. Emits on change. */
    val username: Flow<String?> = context.tokenDataStore.data.map { it[usernameKey] }

    // All three keys are written in one edit, so a reader never sees a new username alongside old
    // tokens.
    suspend fun save(access: String, refresh: String, username: String) {
        context.tokenDataStore.edit { prefs ->
            prefs[accessKey] = access
            prefs[refreshKey] = refresh
            prefs[usernameKey] = username
        }
    }

    // Removes every key, so username then emits null.
    suspend fun clear() {
        context.tokenDataStore.edit { it.clear() }
    }

    // Reads the latest snapshot once instead of subscribing; the result is null when no token is
    // stored.
    suspend fun currentAccess(): String? = context.tokenDataStore.data.first()[accessKey]

    suspend fun currentUsername(): String? = context.tokenDataStore.data.first()[usernameKey]
}
