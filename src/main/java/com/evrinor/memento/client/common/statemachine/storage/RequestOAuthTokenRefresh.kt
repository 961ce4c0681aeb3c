package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.serialization.Serializable

/**
 * Private constructor, so outside code cannot construct this directly; both trailing fields accept
 * null.
 */
@Serializable
internal data class RequestOAuthTokenRefresh private constructor(val storageId: String, val retryAction: StorageAction?, val operationIdBeingReplaced: UInt?) : ManageStorageAction()
