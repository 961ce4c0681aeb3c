/*
 * Describes a serializable storage-adding action that requests an OAuth token for a remote
 * provider type, with an optional username.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.usecase.remote_storage.SupportedStorageProviderType
import kotlinx.serialization.Serializable

/**
 * Omitting the username when constructing or decoding leaves it null.
 */
@Serializable
internal data class RequestOAuthTokenBecauseRemoteAccountIsAdded(
    val supportedRemoteStorageProvider: SupportedStorageProviderType,
    val username: String? = null,
) : AddStorageAction()
