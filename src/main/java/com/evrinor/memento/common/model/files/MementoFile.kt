/*
 * Describes one stored file as serializable data and forwards downloading, updating, renaming,
 * deleting, moving and copying to the StorageController held on the instance, passing the file
 * itself. The controller is marked @Transient, so a decoded instance carries only
 * storageControllerId and must have storageController assigned before any operation runs.
 */
package com.evrinor.memento.common.model.files

import com.evrinor.memento.common.components.StorageController
import com.evrinor.memento.common.model.FileHashAndAlgorithm
import com.evrinor.memento.common.util.OkioTransferSource
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class MementoFile(
    override val storageControllerId: String,
    @Transient
    override var storageController: StorageController? = null,
    override var name: String,
    val size: ULong,
    val fileHashAndAlgorithm: FileHashAndAlgorithm? = null,
    override val location: MementoFileLocation,
    override val parent: MementoFolder?,
    override val owner: MementoFileOwner? = null,
    override val isShared: Boolean = false,
    override val lastTouched: Instant? = null,
    override val isHidden: Boolean = false

    /**
     * Additional properties should be also added to [MementoFileItem]
     */
) : MementoFileItem() {

    /**
     * Each operation below asserts storageController with !!, so calling one while it is still
     * null throws NullPointerException.
     */
    suspend fun startDownloadAndGetSource(progress: (FileTransferStep, ULong) -> Unit = { _, _ -> }): OkioTransferSource {
        val storageController = storageController!!
        return storageController.getFileData(this, progress)
    }

    /**
     * Passes the file's current fileHashAndAlgorithm, which may be null, along with the new size;
     * this instance's size and hash fields are not changed here.
     */
    suspend fun update(source: OkioTransferSource, newSize: ULong, progress: (ULong) -> Unit) {
        val storageController = storageController!!
        storageController.updateFile(
            this,
            source,
            newSize,
            fileHashAndAlgorithm,
            progress
        )
    }

    /**
     * Returns whatever item the controller produces; the name on this instance is left as it was
     * here.
     */
    override suspend fun rename(newName: String): MementoFileItem {
        val storageController = storageController!!
        return storageController.rename(this, newName)
    }

    override suspend fun delete(permanentDelete: Boolean) {
        val storageController = storageController!!
        storageController.delete(this, permanentDelete)
    }

    /**
     * Forwards the destination, optional new name, overwrite flag and modifications to the
     * controller unchanged and returns the item it gives back.
     */
    override suspend fun move(
        destination: MementoFolder,
        newName: String?,
        overwrite: Boolean,
        modificationsToApply: Set<ModifyDuringTransfer>,
        progress: suspend (ULong) -> Unit
    ): MementoFileItem {
        val storageController = storageController!!
        return storageController.moveFileItem(this, destination, newName, overwrite, modificationsToApply, progress)
    }

    /**
     * Works like move, but calls copyFileItem.
     */
    override suspend fun copy(
        destination: MementoFolder,
        newName: String?,
        overwrite: Boolean,
        modificationsToApply: Set<ModifyDuringTransfer>,
        progress: suspend (ULong) -> Unit
    ): MementoFileItem {
        val storageController = storageController!!
        return storageController.copyFileItem(this, destination, newName, overwrite, modificationsToApply, progress)
    }
}
