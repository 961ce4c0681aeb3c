/*
 * Sealed, serializable base for remote storage operation kinds; description() returns the string
 * each subclass passes in.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.common.statemachine.OperationDescription
import kotlinx.serialization.Serializable

@Serializable
sealed class RemoteStorageOperationType(val descriptionString: String) :
    OperationDescription {
    override fun description(): String = descriptionString
}
