package com.privovia.translator.data.local

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Top-level delegate, so every caller shares one DataStore for "current_session" within the
 * process.
 */
internal val Context.sessionDataStore: DataStore<Preferences> by preferencesDataStore("current_session")
