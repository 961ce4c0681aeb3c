/*
 * Handles a failed token refresh. A network error is reported to the super machine as
 * NetworkFailure, followed by a one-minute wait, while any other error is only logged. If the
 * token is still marked as under refresh, it is unmarked and the original action is resubmitted so
 * the refresh runs again.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.common.model.AuthorizationAndRefreshToken
import com.evrinor.common.model.CommonClientException
import com.evrinor.common.statemachine.NetworkFailure
import kotlinx.coroutines.delay

suspend fun UserFileStorageSubMachine.handleTokenRefreshFailure(
    networkHandledException: Exception,
    exception: Exception,
    tokenToRefresh: AuthorizationAndRefreshToken,
    action: ManageStorageAction,
) {
    when (networkHandledException) {
        is CommonClientException.NetworkException -> {
            // Report the network failure and wait a minute before trying again
            superMachine.process(NetworkFailure(null))
            delay(60000)
        }

        else -> {
            exception.printStackTrace()
            logger.warn("Exception when refreshing token $exception, we don't know if token can be refreshed")
        }
    }
    // Only a token still marked as refreshing is retried; it is removed from the set before the
    // action is resubmitted.
    if (tokensUnderRefresh.contains(tokenToRefresh)) {
        logger.debug("Preparing token refresh for another try")
        tokensUnderRefresh.remove(tokenToRefresh)
        superMachine.process(action)
    } else {
        logger.debug("Token was not refreshing")
    }
}
