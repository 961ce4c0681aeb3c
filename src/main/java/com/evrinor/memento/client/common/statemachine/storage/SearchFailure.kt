/*
 * A serializable FileStorageAction recording a search's term, storage id and failure reason.
 */
package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.serialization.Serializable

@Serializable
data class SearchFailure(
    val originalSearchTerm: String,
    val storageId: String,
    val failureReason: String,
) : FileStorageAction()
