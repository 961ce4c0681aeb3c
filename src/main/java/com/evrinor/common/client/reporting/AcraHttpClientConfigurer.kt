/*
 * Configures a Ktor client for crash-report uploads: non-success responses throw, bodies use
 * content negotiation, calls are logged and time-limited, basic auth is attached, and JSON is the
 * default content type. As a Function1 it can be passed as a client configuration block.
 */
package com.evrinor.common.client.reporting

import com.evrinor.common.deployment.AcraKeys
import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.auth.Auth
import io.ktor.client.plugins.auth.providers.BasicAuthCredentials
import io.ktor.client.plugins.auth.providers.basic
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.Logging
import io.ktor.http.ContentType
import io.ktor.http.contentType

internal object AcraHttpClientConfigurer: Function1<HttpClientConfig<*>, Unit> {
    override fun invoke(platformDependentHttpClient: HttpClientConfig<*>) {
        with (platformDependentHttpClient) {
            // Non-2xx responses make the request call throw instead of returning normally.
            expectSuccess = true

            install(ContentNegotiation, AcraContentNegotiationConfig)

            install(Logging, AcraLoggingConfig)

            install(HttpTimeout, AcraTimeoutConfig)

            install(Auth) {
                basic {
                    // Credentials are sent up front on requests the filter accepts, without
                    // waiting for a 401 challenge.
                    sendWithoutRequest(AcraLighthouseHostFilter)
                    credentials {
                        BasicAuthCredentials(AcraKeys.login, AcraKeys.password) //Please note, this authentication is in plain text
                    }
                    realm = "/"
                }
            }
            defaultRequest {
                contentType(ContentType.Application.Json)
            }
        }
    }
}
