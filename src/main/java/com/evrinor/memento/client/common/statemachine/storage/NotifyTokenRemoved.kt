/*
 * Turns a removed-account exception into an OAuth token refresh failure sent to the super-machine.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.components.AccountCommunicatorExceptions

internal suspend fun UserFileStorageSubMachine.notifyTokenRemoved(
    exception: AccountCommunicatorExceptions.RemoveAccountException,
) {
    val currentTokenToRemove = remoteStorageProvider.getCurrentRecordForStorageController(exception.storageId)
    logger.warn("Current token to remove for storage ${exception.storageId}")
    // The !! throws a NullPointerException if the stored record has no token.
    superMachine.process(OAuthTokenRefreshFailed(currentTokenToRemove.authorizationAndRefreshToken!!))
}
