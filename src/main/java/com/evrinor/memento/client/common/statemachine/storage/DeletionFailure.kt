/*
 * Serializable storage action reporting that deleting one file failed, with its operation id and
 * reason.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.model.files.MementoFileItem
import kotlinx.serialization.Serializable

@Serializable
data class DeletionFailure(val operationId: UInt, val fileDeletionAttempt: MementoFileItem, val reason: String) : FileStorageAction()
