/*
 * Adapts installAuth into a plain function of an HttpClientConfig and a DirectDI, so HTTP client
 * setup can receive authentication as a value.
 */
package com.evrinor.memento.client.common.statemachine

import com.evrinor.identity.client.common.component.installAuth

import io.ktor.client.HttpClientConfig

import org.kodein.di.DirectDI

internal object ClientAuthInstaller : (HttpClientConfig<*>, DirectDI) -> Unit {
    override fun invoke(httpClientConfig: HttpClientConfig<*>, directDi: DirectDI) {
        httpClientConfig.installAuth(directDi)
    }
}
