/*
 * Calling LaunchDebugAction starts a coroutine that asks the identity server to prove its identity
 * chain and logs the verified result. Both dependencies are Lazy and are resolved only inside the
 * coroutine, on each call.
 */
package com.evrinor.memento.client.compose.screens

import com.evrinor.common.client.components.KnownServerManagement
import com.evrinor.common.usecase.identity.ServerIdentityUseCase
import com.evrinor.utils.logging.Logger
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Usable as a plain () -> Unit callback. Each call starts a new GlobalScope coroutine, so it
 * returns at once and the work is not cancelled with any screen.
 */
internal class LaunchDebugAction (
    private val logger: Logger,
    private val serverManagementDelegate: Lazy<KnownServerManagement>,
    private val getServerIdentityUseCaseDelegate: Lazy<ServerIdentityUseCase.ClientGetServerIdentityChainUseCase>
) : () -> Unit {
    override fun invoke() {
        GlobalScope.launch {
            debugActionCoroutine(logger, serverManagementDelegate, getServerIdentityUseCaseDelegate)
        }
    }
}

/**
 * The debug action's work: fetches and verifies the identity server's identity chain and logs it.
 */
internal suspend fun debugActionCoroutine(
    logger: Logger,
    serverManagementDelegate: Lazy<KnownServerManagement>,
    getServerIdentityUseCaseDelegate: Lazy<ServerIdentityUseCase.ClientGetServerIdentityChainUseCase>
) {
    // The first element of the returned pair is used as the server URL.
    val identityServer = serverManagementDelegate.value.getIdentityServer()
    val serverUrl = identityServer.first
    // Nothing here catches a failure of the challenge, so a failure ends the coroutine and the
    // debug line is skipped.
    val identityWithVerification = getServerIdentityUseCaseDelegate.value.challengeAndVerify(serverUrl)
    logger.debug(identityWithVerification.toString())
}
