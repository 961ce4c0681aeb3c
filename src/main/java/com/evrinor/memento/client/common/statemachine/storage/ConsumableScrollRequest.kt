/*
 * Serializable record tying a scroll request id to a storage id and a nullable target node.
 */
package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.serialization.Serializable

@Serializable
data class ConsumableScrollRequest(
    val requestId: ULong,
    val storageId: String,
    val presentableFileItemNode: PresentableFileItemNode?,
)
