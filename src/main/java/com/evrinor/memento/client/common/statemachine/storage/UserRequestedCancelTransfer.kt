/*
 * Serializable storage action whose only field is an unsigned integer transfer identifier.
 */
package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.serialization.Serializable

@Serializable
data class UserRequestedCancelTransfer(val transferId: UInt)  : FileStorageAction()
