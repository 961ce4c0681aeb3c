/*
 * Defines a Boolean request attribute key and installs IdentityAuthenticationClientPlugin on a
 * Ktor client, taking its ClientKeyManagement and Json from the DI container.
 */
package com.evrinor.identity.client.common.component

import com.evrinor.common.components.ClientKeyManagement

import io.ktor.client.HttpClientConfig
import io.ktor.util.AttributeKey

import kotlinx.serialization.json.Json

import org.kodein.di.DirectDIAware
import org.kodein.di.instance

public val DONT_SIGN_ATTRIBUTE_KEY: AttributeKey<Boolean> = AttributeKey<Boolean>("DontSign")

public fun HttpClientConfig<*>.installAuth(di: DirectDIAware) {
    install(IdentityAuthenticationClientPlugin) {
        // Both values are looked up from the container when the plugin's configure block runs, not
        // on each request.
        clientKeyManagement = di.instance<ClientKeyManagement>()
        json = di.instance<Json>()
    }
}
