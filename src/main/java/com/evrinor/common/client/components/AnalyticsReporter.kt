/*
 * Sends screen-view events as JSON POST requests to the Plausible event API, using one Ktor client
 * set up with logging and JSON content negotiation. A random id, sent in the X-Forwarded-For
 * header, tells visitors apart without their address, and idSetAt records when that id was made.
 * reportScreenView never checks the id's age, so callers must call checkRandomIdAge for the id to
 * be replaced.
 */
package com.evrinor.common.client.components

import com.evrinor.utils.logging.LoggerFactory
import io.ktor.client.HttpClient
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.client.statement.HttpStatement
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlin.random.Random
import kotlin.random.nextULong
import kotlin.time.Duration.Companion.hours

class AnalyticsReporter(val appName: String) {
    @Serializable
    data class ScreenViewEvent(
        val name: String = "ScreenView",
        val url: String,
        val domain: String,
    )

    @Serializable
    data class FeatureUseEvent(
        val name: String = "FeatureUse",
        val url: String,
        val domain: String,
    )

    private var randomId: ULong = Random.nextULong()
    private var idSetAt: Instant = Clock.System.now()

    internal val analyticsLogger = HttpClientLoggerBridge(LoggerFactory.createLogger("AnalyticsHttpClient"))
    /**
     * encodeDefaults is needed because the event's name has only a default value; without it,
     * "ScreenView" would be left out of the body.
     */
    internal val analyticsJson = Json {
        encodeDefaults = true
    }
    /**
     * This must stay below analyticsLogger and analyticsJson, because properties are set up in
     * order and the client reads both when it is built.
     */
    private val analyticsClient: HttpClient = HttpClient {
        install(Logging) {
            logger = this@AnalyticsReporter.analyticsLogger
        }
        install(ContentNegotiation) {
            json(this@AnalyticsReporter.analyticsJson)
        }
    }

    fun getAnalyticsClient(): HttpClient {
        return analyticsClient
    }

    /**
     * Replaces the id only once more than 12 hours have passed, so an id made at 00:00 is kept at
     * exactly 12:00 and replaced after that.
     */
    fun checkRandomIdAge() {
        if (Clock.System.now() - idSetAt > 12.hours) {
            randomId = Random.nextULong()
            idSetAt = Clock.System.now()
        }
    }

    suspend fun reportScreenView(screenName: String) {
        HttpStatement(
            HttpRequestBuilder().apply {
                url("https://plausible.io/api/event")
                header("User-Agent", appName)
                // A random id stands in for the client address so visitors can be told apart anonymously
                header("X-Forwarded-For", randomId.toString())
                contentType(ContentType.Application.Json)
                setBody(ScreenViewEvent(url = "http://$appName/$screenName", domain = appName))
                method = HttpMethod.Post
            },
            analyticsClient
        ).execute()
    }
}
