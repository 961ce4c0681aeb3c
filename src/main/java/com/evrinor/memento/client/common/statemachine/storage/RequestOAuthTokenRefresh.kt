package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.serialization.Serializable

/**
 * Both trailing fields accept null: no action to retry after the refresh, or no operation that
 * the retried action replaces.
 */
@Serializable
internal data class RequestOAuthTokenRefresh(val storageId: String, val retryAction: StorageAction?, val operationIdBeingReplaced: UInt?) : ManageStorageAction()
