/*
 * Loads the memento user for a device that is newly ready to sync, stores it, then reports general
 * sync completion from a launched job.
 */
package com.evrinor.memento.client.common.statemachine.memento_user

import com.evrinor.common.statemachine.Action
import com.evrinor.identity.client.common.statemachine.NewDeviceReadyToSync

internal suspend fun MementoUserSubMachine.fetchMementoUser(action: Action, operationId: UInt) {
    // The cast throws ClassCastException unless the action is a NewDeviceReadyToSync.
    val newDeviceReadyToSync = action as NewDeviceReadyToSync
    val mementoUser = mementoUserCrudUseCase.getMementoUser(newDeviceReadyToSync.device.userId)
    logger.debug("Got memento user ${mementoUser.identityUserId}")
    mementoUserManager.storeMementoUser(mementoUser)
    launchInSubMachineScope {
        notifySyncComplete(operationId)
    }
}
