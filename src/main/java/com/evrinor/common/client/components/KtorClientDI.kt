/*
 * Sets up the networking bindings: one Json, and one HttpClient that uses that Json, logs
 * according to the deployment environment and caps request times. The caller hook runs last. The
 * client is built when its singleton is created, so the environment is read at that moment.
 * Known-server management is bound afterwards, from a binding built on this builder.
 */
package com.evrinor.common.client.components

import com.evrinor.common.deployment.DeploymentEnvironment
import com.evrinor.common.deployment.selectedEnvironment
import com.evrinor.utils.logging.LoggerFactory
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import org.kodein.di.DI
import org.kodein.di.DirectDI
import org.kodein.di.bind
import org.kodein.di.singleton

public const val AVOID_HTTP_CLIENT_DEPENDENCY_LOOP: String = "AvoidDepLoop"

/**
 * Registers one shared Json and one shared HttpClient; the client's body decoding uses that same
 * Json instance.
 */
public fun DI.MainBuilder.ktorClientDI(
    json: Json? = null,
    clientConfiguration: (HttpClientConfig<*>, DirectDI) -> Unit = { _, _ -> },
) {
    // Created once per call of this builder, outside the bindings, so the client's logging plugin
    // receives this bridge.
    val httpClientLogger: HttpClientLoggerBridge = HttpClientLoggerBridge(LoggerFactory.createLogger("HttpClient"))
    // With no Json supplied, unknown keys in responses are ignored rather than failing decoding.
    val finalJson: Json = json ?: Json {
        ignoreUnknownKeys = true
    }

    // finalJson is built before any binding exists, so this binding and the client's
    // ContentNegotiation share one instance.
    bind<Json>() with singleton(null) { finalJson }

    bind<HttpClient>() with singleton(null) {
        // Saved because inside the configuration block below `this` is the HttpClientConfig, and
        // the caller hook at the end needs this binding's directDI.
        val singletonDI = this

        // The plugins below are installed in this order on the one client this singleton holds.
        platformDependentHttpClient {
            // Non-2xx responses throw instead of returning, so callers must catch them.
            expectSuccess = true
            // JSON request and response bodies are encoded and decoded with finalJson, so they
            // follow its ignoreUnknownKeys setting.
            this.install(
                plugin = ContentNegotiation,
            ) { json(json = finalJson) }

            this.install(
                plugin = Logging,
            ) {
                // Log lines go to the bridge over the logger named "HttpClient".
                logger = httpClientLogger
                // Production logs nothing; every other environment logs full requests and bodies.
                level = selectedEnvironment.let {
                    // Read once, when the client is built; the existing client keeps its level if
                    // the environment changes later.
                    when (it) {
                        DeploymentEnvironment.PRODUCTION -> {
                            LogLevel.NONE
                        }

                        else -> {
                            LogLevel.ALL
                        }
                    }
                }
            }
            this.install(
                plugin = HttpTimeout,
            ) {
                // Socket timeout caps the gap between data on an open connection; connect timeout
                // caps setting the connection up.
                socketTimeoutMillis = 30_000L
                connectTimeoutMillis = 30_000L
                // A request may take up to 60 s overall, even though connecting and socket idle
                // are each capped at 30 s.
                requestTimeoutMillis = 60_000L
            }

            this.defaultRequest {
            }

            // Runs last, so caller settings override the defaults above; the DirectDI lets it
            // resolve other bindings.
            clientConfiguration(this, singletonDI.directDI)
        }
    }

    // Built from the server identity chain use case and the identity and memento server addresses
    Bind(null, null, KnownServerManagementBinding(this)())
}
