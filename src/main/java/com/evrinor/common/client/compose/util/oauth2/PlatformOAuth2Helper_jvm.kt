/*
 * Registers the browser-plus-localhost-server flow handler as the single OAuth2FlowHandler
 * instance in a Kodein DI container.
 */
package com.evrinor.common.client.compose.util.oauth2

import com.evrinor.common.oauth.OAuth2FlowHandler

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.singleton

fun DI.MainBuilder.platformOAuth2ManagerJvm() {
    bind<OAuth2FlowHandler> { singleton { OAuth2ClientPlatformFlowHandler() } }
}
