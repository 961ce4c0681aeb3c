/*
 * Serializable file-storage action carrying the unsigned id of one operation, tied to rename
 * problems.
 */
package com.evrinor.memento.client.common.statemachine.storage

import kotlin.UInt
import kotlinx.serialization.Serializable

@Serializable
data class UserSawRenameProblems(val operationId: UInt) : FileStorageAction()
