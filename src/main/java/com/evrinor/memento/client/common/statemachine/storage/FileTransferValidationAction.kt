/*
 * Declares a serializable sealed subtype of StorageAction for file transfer validation actions.
 */
package com.evrinor.memento.client.common.statemachine.storage

import kotlinx.serialization.Serializable

@Serializable
sealed class FileTransferValidationAction : StorageAction() {
    /**
     * Empty companion object gives a receiver for extension members.
     */
    companion object
}
