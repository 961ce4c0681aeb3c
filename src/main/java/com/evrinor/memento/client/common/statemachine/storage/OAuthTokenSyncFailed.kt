package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.serialization.Serializable

/**
 * Signals that syncing the OAuth tokens of a storage failed, with the failure reason.
 */
@Serializable
data class OAuthTokenSyncFailed(
    val storageId: String,
    val reason: OAuthSyncFailureReason = OAuthSyncFailureReason.UNKNOWN
) : ManageStorageAction()
