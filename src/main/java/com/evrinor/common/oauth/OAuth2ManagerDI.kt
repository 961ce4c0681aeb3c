/*
 * Registers the OAuth2 client in a Kodein container.
 */
package com.evrinor.common.oauth

import io.ktor.client.HttpClient

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.singleton

/**
 * Binds the OAuth2 client to the platform flow handler and the shared HttpClient.
 */
fun DI.MainBuilder.oauth2Manager() {
    // OAuth2FlowHandler and HttpClient must both be bound in the same container; the client is
    // built once, on first retrieval.
    bind<OAuth2Client> { singleton { Oauth2ClientImpl(instance<OAuth2FlowHandler>(), instance<HttpClient>()) } }
}
