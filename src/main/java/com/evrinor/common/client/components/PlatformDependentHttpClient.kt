package com.evrinor.common.client.components

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.cio.CIO

/**
 * The HTTP client of this platform: on the JVM the CIO engine, configured by the given block.
 */
fun platformDependentHttpClient(block: HttpClientConfig<*>.() -> Unit): HttpClient = HttpClient(CIO, block)
