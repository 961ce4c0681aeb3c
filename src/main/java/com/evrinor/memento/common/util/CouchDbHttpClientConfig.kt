/*
 * Configures a Ktor HTTP client as a function applied to its HttpClientConfig, so it can be passed
 * wherever a client setup block is expected. It turns on full logging, preemptive basic
 * authentication with fixed credentials, lenient JSON content negotiation, and a JSON content type
 * on every request.
 */
package com.evrinor.memento.common.util

import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.plugins.auth.providers.BasicAuthCredentials
import io.ktor.client.plugins.auth.providers.basic
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logging
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

private object CouchDbHttpClientConfig : (HttpClientConfig<*>) -> Unit {
    override fun invoke(config: HttpClientConfig<*>) {
        config.install(Logging) {
            logger = CouchDbTestHelper.httpClientLogger
            level = LogLevel.ALL
        }
        config.install(Auth) {
            basic {
                credentials {
                    BasicAuthCredentials(
                        "memento",
                        "PASSWORD_PLACEHOLDER",
                    )
                }
                // Credentials are sent with the first request instead of after a 401 challenge.
                sendWithoutRequest { true }
            }
        }
        config.install(ContentNegotiation) {
            json(
                Json {
                    // Response fields that the target class does not declare are skipped instead
                    // of failing decoding.
                    ignoreUnknownKeys = true
                },
            )
        }
        config.defaultRequest {
            contentType(ContentType.Application.Json)
        }
    }
}
