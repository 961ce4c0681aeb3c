/*
 * Describes the remote storage operation shown while a storage's size and usage are read. The same
 * localized text serves as the name given to RemoteStorageOperationType, the type description and
 * the notification content. The hard disk icon fills both icon slots.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.common.ui.EvriNorDrawable
import com.evrinor.memento.client.common.ui.drawables.MementoDrawables
import com.evrinor.memento.common.localization.MementoStrings
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * A new instance records Clock.System.now() as its start unless a time is given.
 */
@Serializable
class GettingStorageInfoOperation(override val timeStarted: Instant = Clock.System.now()) : RemoteStorageOperationType(
    MementoStrings.mementoOperationStrings.gettingStorageInfo
) {
    override fun operationTypeDescription(): String = MementoStrings.mementoOperationStrings.gettingStorageInfo

    override fun descriptionIcon(): EvriNorDrawable = MementoDrawables.hardDiskIcon

    override fun operationTypeIcon(): EvriNorDrawable = MementoDrawables.hardDiskIcon

    override fun notificationContent(): String = MementoStrings.mementoOperationStrings.gettingStorageInfo
}
