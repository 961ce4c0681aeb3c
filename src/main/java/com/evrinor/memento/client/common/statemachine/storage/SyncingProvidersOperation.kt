/*
 * Describes the background operation that syncs remote storage credentials, handing its label to
 * the RemoteStorageOperationType base and supplying description text, icons and notification text.
 * The class is serializable and keeps the moment it started.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.common.ui.EvriNorDrawable
import com.evrinor.memento.client.common.ui.drawables.MementoDrawables
import com.evrinor.memento.common.localization.MementoStrings

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.datetime.serializers.InstantIso8601Serializer
import kotlinx.serialization.Serializable

@Serializable
class SyncingProvidersOperation(
    @Serializable(InstantIso8601Serializer::class)
    override val timeStarted: Instant = Clock.System.now()
) : RemoteStorageOperationType(
    MementoStrings.mementoUserStorageSubMachineStrings.syncingRemoteStorageCredentials
) {
    override fun operationTypeDescription(): String {
        return MementoStrings.mementoOperationStrings.syncingOperationTypeDescription
    }

    override fun descriptionIcon(): EvriNorDrawable {
        return MementoDrawables.cloudContour
    }

    override fun operationTypeIcon(): EvriNorDrawable {
        return MementoDrawables.syncDevice
    }

    /**
     * Uses the same string as operationTypeDescription.
     */
    override fun notificationContent(): String {
        return MementoStrings.mementoOperationStrings.syncingOperationTypeDescription
    }

    /**
     * Returns false for every instance, whatever its state.
     */
    override fun showToUser(): Boolean = false
}
