package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.serialization.Serializable

/**
 * Signals that the OAuth tokens of a storage have been synced.
 */
@Serializable
data class OAuthTokenSynced(
    val storageId: String
) : ManageStorageAction()
