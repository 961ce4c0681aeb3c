/*
 * Turns a RequestOAuthTokenRefresh into OAuthTokenRefreshFailed, carrying the token currently
 * stored for that storage; any other action type, or a missing token, throws.
 */
package com.evrinor.memento.client.common.statemachine.storage

suspend fun UserFileStorageSubMachine.logRefreshedTokenRemoval(action: ManageStorageAction) {
    val localTokenRecord = remoteStorageProvider.getCurrentRecordForStorageController(
            (action as RequestOAuthTokenRefresh).storageId
    )
    logger.warn("Current token to remove for storage ${action.storageId}")
    superMachine.process(OAuthTokenRefreshFailed(localTokenRecord.authorizationAndRefreshToken!!))
}
