package com.evrinor.common.architecture

import io.ktor.client.HttpClient

/**
 * Interface for components needing a Ktor client
 */
interface HasHttpClient {
    /**
     * Implementers supply the client; this interface neither creates nor closes it.
     */
    val httpClient: HttpClient
}
