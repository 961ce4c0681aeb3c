/*
 * Asks the user to sign in again for a synced account. It then either adds the account's storage
 * controller with the new token or reports OAuthTokenSyncFailed.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.common.oauth.OAuth2Client

/**
 * Authorizes on this device an account synced from another one: the user signs in to the provider
 * again, and the account's controller is added with the new token.
 */
internal suspend fun UserFileStorageSubMachine.syncTokenRequest(action: RequestOAuthTokenSync) {
    val record = action.remoteStorageCredentials
    // Shared tokens stay off when there is no stored configuration or the flag is absent.
    val isTokenShareable = storedSyncManager.getStoredConfiguration()?.developmentAndExperimentalFeatures?.enableSharedTokens ?: false
    val token = try {
        // A storage type without OAuth configuration or parameters throws here, and the general
        // catch below turns that into a plain failure.
        oAuth2Client.requestToken(
            record.remoteStorageUserId,
            record.storageType.oauth2Configuration!!,
            record.storageType.oauth2Parameters!!(isTokenShareable),
            isTokenShareable
        )
    } catch (scopeException: OAuth2Client.InvalidScopeException) {
        // An invalid scope gets its own failure reason, and the early return keeps the controller
        // from being added.
        superMachine.process(OAuthTokenSyncFailed(action.storageId, OAuthSyncFailureReason.WRONG_SCOPE))
        return
    } catch (exception: Exception) {
        logger.warn("Authorizing synced storage ${action.storageId} failed: $exception")
        superMachine.process(OAuthTokenSyncFailed(action.storageId))
        return
    }
    // The token is stamped with this storage id before it is stored with the record.
    remoteStorageProvider.addStorageController(
        action.storageId,
        record.copy(authorizationAndRefreshToken = token.copy(mementoStorageId = action.storageId))
    )
    superMachine.process(OAuthTokenSynced(action.storageId))
}
