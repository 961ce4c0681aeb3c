/*
 * Serializable drive record that ties a name and id to the StorageController serving it.
 */
package com.evrinor.memento.common.model.files

import com.evrinor.memento.common.components.StorageController

import kotlinx.serialization.Serializable

@Serializable
data class MementoDrive(
    val storageController: StorageController,
    val driveName: String,
    val driveId: String
) {
    /**
     * Delegates to the controller with this drive as the argument and passes its result, null
     * included, straight back.
     */
    suspend fun getRootFolder() : MementoFolder? = storageController.getRootFolder(this)
}
