/*
 * Describes a remote storage account removal in progress for display. The account name goes into a
 * localized title passed to RemoteStorageOperationType, and the overrides return fixed strings and
 * drawables. timeStarted defaults to the time the object is built unless a value is passed, and is
 * serialized as ISO-8601 text.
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
class RemovingRemoteStorageOperation(
    private val accountName: String,
    @Serializable(InstantIso8601Serializer::class)
    override val timeStarted: Instant = Clock.System.now(),
) : RemoteStorageOperationType(MementoStrings.mementoUserStorageSubMachineStrings.removingRemoteStorageAccount(accountName)) {


    override fun operationTypeDescription(): String {
        return MementoStrings.mementoOperationStrings.removeStorageOperationTypeDescription
    }


    /**
     * Generic cloud icon for the description line; the removal-specific icon is returned by
     * operationTypeIcon.
     */
    override fun descriptionIcon(): EvriNorDrawable {
        return MementoDrawables.cloudContour
    }

    override fun operationTypeIcon(): EvriNorDrawable {
        return MementoDrawables.removeStorage
    }

    /**
     * Returns the same string as operationTypeDescription, so both texts always match.
     */
    override fun notificationContent(): String {
        return MementoStrings.mementoOperationStrings.removeStorageOperationTypeDescription
    }


}
