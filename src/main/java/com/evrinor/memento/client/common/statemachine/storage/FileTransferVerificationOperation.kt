/*
 * Records a finished copy or move whose result needs checking, as a serializable remote-storage
 * operation titled with the shared warning string. Its description and type icon follow the stored
 * transfer type, while its status icon and notification text are fixed warning values, and it is
 * kept hidden from the user.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.common.localization.EvriNorStrings
import com.evrinor.common.ui.EvriNorDrawable
import com.evrinor.memento.client.common.ui.drawables.MementoDrawables
import com.evrinor.memento.common.localization.MementoStrings
import com.evrinor.memento.common.model.files.MementoFileItem
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable

/**
 * Because timeStarted has a default, decoding input that lacks it stamps the time of decoding
 * rather than the time of the transfer.
 */
@Serializable
data class FileTransferVerificationOperation(
    /**
     * Original operation type, COPY or MOVE
     */
    private val operationType: TransferOperationType,

    /**
     * Original source set of the transfer
     */
    val sourceSet: Set<MementoFileItem>,
    override val timeStarted: Instant = Clock.System.now()
) : RemoteStorageOperationType(EvriNorStrings.commonStrings.warning) {
    override fun operationTypeDescription(): String {
        // This when is an expression and must cover every TransferOperationType value, so a new
        // value has to be handled here and in operationTypeIcon.
        return when(operationType) {
            TransferOperationType.COPY -> MementoStrings.mementoOperationStrings.copyOperationTypeDescription
            TransferOperationType.MOVE -> MementoStrings.mementoOperationStrings.moveOperationTypeDescription
        }
    }

    override fun descriptionIcon(): EvriNorDrawable = MementoDrawables.warningCircle

    override fun operationTypeIcon(): EvriNorDrawable {
        return when(operationType) {
            TransferOperationType.COPY -> MementoDrawables.copyIcon
            TransferOperationType.MOVE -> MementoDrawables.move
        }
    }

    override fun notificationContent(): String = MementoStrings.mementoOperationStrings.transferProblemOperationTypeDescription


    /**
     * Returns false for either transfer type and any source set.
     */
    override fun showToUser(): Boolean {
        return false
    }
}
