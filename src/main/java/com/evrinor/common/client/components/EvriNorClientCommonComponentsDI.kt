/*
 * Registers the client key management bindings, then the Ktor client bindings, passing the
 * optional Json instance and the per-client configuration hook through.
 */
package com.evrinor.common.client.components

import io.ktor.client.HttpClientConfig
import kotlinx.serialization.json.Json
import org.kodein.di.DI
import org.kodein.di.DirectDI

fun DI.MainBuilder.evrinorClientCommonComponentsDI(json: Json? = null, clientConfiguration: HttpClientConfig<*>.(DirectDI) -> Unit = {}) {
    clientKeyManagementImplDI()
    ktorClientDI(json, clientConfiguration)
}
