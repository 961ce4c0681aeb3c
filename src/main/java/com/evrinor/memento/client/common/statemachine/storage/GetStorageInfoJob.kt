/*
 * Reads a storage's size and usage through its controller and reports them to the super machine as
 * GettingStorageInfoSuccess.
 */
package com.evrinor.memento.client.common.statemachine.storage

import com.evrinor.memento.common.components.StorageController

/**
 * Reads the storage's size and usage; a storage without a controller throws.
 */
internal suspend fun UserFileStorageSubMachine.getStorageInfoJob(
    action: GetStorageInfo,
    operationId: UInt,
    storageController: StorageController?
) {
    val storageInfo = storageController!!.getStorageInfo()
    // The result is tagged with the action's storageId and the operationId of the running
    // operation.
    superMachine.process(GettingStorageInfoSuccess(action.storageId, storageInfo, operationId))
}
