/*
 * Runs a storage block on a sub-machine with the receiver scope as the block's scope, and turns
 * network or server exceptions into super-machine failure events unless handleSilently is true.
 */
package com.evrinor.common.statemachine

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.CommonServerException

import kotlin.UInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.runOperationInSubMachineScope(
    storageOperationBlock: suspend SubMachine<*>.(customScope: CoroutineScope) -> Any?,
    machine: SubMachine<*>,
    handleSilently: Boolean,
    operationId: UInt,
) {
    try {
        // The block gets this same scope, so coroutines it starts run alongside the notifications
        // launched below.
        machine.storageOperationBlock(this)
    } catch (exception: Exception) {
        if (exception is CommonClientException.NetworkException && handleSilently == false) {
            launch {
                machine.notifyNetworkFailure(operationId)
            }
        }
        if (exception is CommonServerException.GeneralServerException && handleSilently == false) {
            launch {
                machine.notifyServerFailure(operationId)
            }
        }
    }
}
