/*
 * Declares the server's REST endpoints for Retrofit as suspend functions, each returning its
 * payload wrapped in ApiEnvelope. Paths are relative, so they resolve against whatever base URL
 * the Retrofit instance is built with. Most calls send a JSON body or query parameters. Voice
 * translation is different: it uploads audio as one multipart part, with the languages, format,
 * provider, refine flag, context and places sent as separate RequestBody parts. Sync is split into
 * two calls: push returns an envelope with no payload, and pull takes an optional since marker.
 */
package com.privovia.translator.data.remote

import com.privovia.translator.data.remote.dto.ApiEnvelope
import com.privovia.translator.data.remote.dto.AppVersionDto
import com.privovia.translator.data.remote.dto.AuthDto
import com.privovia.translator.data.remote.dto.HistoryDto
import com.privovia.translator.data.remote.dto.LanguageDto
import com.privovia.translator.data.remote.dto.LoginRequest
import com.privovia.translator.data.remote.dto.PhraseDto
import com.privovia.translator.data.remote.dto.PlaceDto
import com.privovia.translator.data.remote.dto.RegisterRequest
import com.privovia.translator.data.remote.dto.SyncPullResponse
import com.privovia.translator.data.remote.dto.SyncPushRequest
import com.privovia.translator.data.remote.dto.SynthesizeRequest
import com.privovia.translator.data.remote.dto.SynthesizeResponse
import com.privovia.translator.data.remote.dto.TextTranslateRequest
import com.privovia.translator.data.remote.dto.TextTranslateResponse
import com.privovia.translator.data.remote.dto.VoiceResultDto
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Retrofit 接口。
 */
interface ApiService {
    // --- auth ---
    @POST("api/v1/auth/register")
    suspend fun register(@Body body: RegisterRequest): ApiEnvelope<AuthDto>

    /**
     * Returns the same AuthDto envelope type as register, so callers handle both responses alike.
     */
    @POST("api/v1/auth/login")
    suspend fun login(@Body body: LoginRequest): ApiEnvelope<AuthDto>

    // --- translate ---
    @POST("api/v1/translate/text")
    suspend fun translateText(@Body body: TextTranslateRequest): ApiEnvelope<TextTranslateResponse>

    // --- translate voice（multipart 上行音频） ---
    @Multipart
    @POST("api/v1/translate/voice")
    suspend fun translateVoice(
        @Part audio: MultipartBody.Part,
        @Part("fromLang") fromLang: RequestBody,
        @Part("toLang") toLang: RequestBody,
        @Part("format") format: RequestBody,
        @Part("provider") provider: RequestBody,
        @Part("refine") refine: RequestBody,
        @Part("context") context: RequestBody,
        @Part("places") places: RequestBody,
    ): ApiEnvelope<VoiceResultDto>

    // --- speech ---
    @POST("api/v1/speech/synthesize")
    suspend fun synthesize(@Body body: SynthesizeRequest): ApiEnvelope<SynthesizeResponse>

    // --- history ---
    @POST("api/v1/history")
    suspend fun saveHistory(@Body body: HistoryDto): ApiEnvelope<HistoryDto>

    /**
     * With the defaults, a bare history() call sends page=0&size=50 as query parameters, and the
     * server answers with a list for that page.
     */
    @GET("api/v1/history")
    suspend fun history(@Query("page") page: Int = 0, @Query("size") size: Int = 50): ApiEnvelope<List<HistoryDto>>

    // --- phrases ---
    @POST("api/v1/phrases")
    suspend fun createPhrase(@Body body: PhraseDto): ApiEnvelope<PhraseDto>

    /**
     * Takes no paging parameters, so the whole phrase list arrives in one envelope.
     */
    @GET("api/v1/phrases")
    suspend fun phrases(): ApiEnvelope<List<PhraseDto>>

    // --- places ---
    @GET("api/v1/places/nearby")
    suspend fun nearbyPlaces(
        @Query("lat") lat: Double,
        @Query("lng") lng: Double,
        @Query("radius") radius: Int = 5000,
    ): ApiEnvelope<List<PlaceDto>>

    // --- languages ---
    @GET("api/v1/languages")
    suspend fun languages(): ApiEnvelope<List<LanguageDto>>

    // --- app ---
    @GET("api/v1/app/version")
    suspend fun appVersion(): ApiEnvelope<AppVersionDto>

    // --- sync ---
    @POST("api/v1/sync/push")
    suspend fun syncPush(@Body body: SyncPushRequest): ApiEnvelope<Unit>

    /**
     * Retrofit leaves out a query parameter whose value is null, so the default call sends no
     * since parameter at all, and a non-null value is sent as since=value.
     */
    @GET("api/v1/sync/pull")
    suspend fun syncPull(@Query("since") since: String? = null): ApiEnvelope<SyncPullResponse>
}
