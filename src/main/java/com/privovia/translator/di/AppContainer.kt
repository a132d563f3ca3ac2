/*
 * Builds the app's shared objects once, in property order. Kotlin runs these initializers top to
 * bottom, so each value must be declared after what it uses. The stores and the expiry center come
 * before the HTTP client, the client before api, and api and the database before the repositories.
 * Screens receive the container and reach everything through it.
 */
package com.privovia.translator.di

import android.content.Context
import com.privovia.translator.BuildConfig
import com.privovia.translator.audio.Player
import com.privovia.translator.audio.Recorder
import com.privovia.translator.data.local.AppDatabase
import com.privovia.translator.data.local.CurrentSessionStore
import com.privovia.translator.data.local.TokenStore
import com.privovia.translator.data.remote.ApiService
import com.privovia.translator.data.remote.AuthExpiredInterceptor
import com.privovia.translator.data.remote.AuthInterceptor
import com.privovia.translator.data.repository.AppVersionRepository
import com.privovia.translator.data.repository.AuthRepository
import com.privovia.translator.data.repository.HistoryRepository
import com.privovia.translator.data.repository.LanguageRepository
import com.privovia.translator.data.repository.PhraseRepository
import com.privovia.translator.data.repository.SyncRepository
import com.privovia.translator.data.session.SessionExpiredCenter
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

// ============================================================
// AppContainer.kt - 手写依赖容器
//   - 一个数据库、令牌/当前会话存储、登录失效通知中心
//   - OkHttp（令牌头 + 失效检测）→ Retrofit → ApiService，服务器地址取 BuildConfig.SERVER_URL
//   - 各仓库、录音器、播放器
// ============================================================
class AppContainer(context: Context) {
    val database: AppDatabase = AppDatabase.build(context)
    val tokenStore = TokenStore(context)
    val currentSessionStore = CurrentSessionStore(context)
    val sessionExpiredCenter = SessionExpiredCenter()

    // Nulls are left out of request bodies (TextTranslateRequest's optional fields).
    private val json = Json { ignoreUnknownKeys = true; explicitNulls = false }

    /**
     * OkHttp runs application interceptors in the order they were added, so AuthInterceptor sees
     * each request before AuthExpiredInterceptor. Both hold the same store and center that the UI
     * reads.
     */
    private val client = OkHttpClient.Builder()
        .addInterceptor(AuthInterceptor(tokenStore))
        .addInterceptor(AuthExpiredInterceptor(sessionExpiredCenter))
        .build()

    /**
     * Retrofit requires the base URL to end with a slash; otherwise baseUrl throws.
     */
    val api: ApiService = Retrofit.Builder()
        .baseUrl(BuildConfig.SERVER_URL)
        .client(client)
        .addConverterFactory(json.asConverterFactory("application/json".toMediaType()))
        .build()
        .create(ApiService::class.java)

    /**
     * The repositories share the single tokenStore and api built above, so a sign-in saved through
     * one is seen by all of them.
     */
    val authRepository = AuthRepository(api, tokenStore)
    val historyRepository = HistoryRepository(api, database.historyDao(), tokenStore)
    val phraseRepository = PhraseRepository(database.phraseDao(), tokenStore)
    val languageRepository = LanguageRepository(api)
    val appVersionRepository = AppVersionRepository(api)
    val syncRepository = SyncRepository(api, database.historyDao(), database.phraseDao(), tokenStore)

    /**
     * One recorder and one player serve the whole app; every screen drives these same instances.
     */
    val recorder = Recorder()
    val player = Player(context)
}
