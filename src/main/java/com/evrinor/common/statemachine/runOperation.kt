/*
 * Runs a storage block on a sub-machine with a caller-supplied scope, and turns network or server
 * exceptions into super-machine failure events unless handleSilently is true.
 */
package com.evrinor.common.statemachine

import com.evrinor.common.model.CommonClientException
import com.evrinor.common.model.CommonServerException

import kotlin.UInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun CoroutineScope.runOperation(
    storageOperationBlock: suspend SubMachine<*>.(customScope: CoroutineScope) -> Any?,
    machine: SubMachine<*>,
    customScope: CoroutineScope,
    handleSilently: Boolean,
    operationId: UInt,
) {
    try {
        machine.storageOperationBlock(customScope)
    } catch (exception: Exception) {
        if (exception is CommonClientException.NetworkException && handleSilently == false) {
            // The notification runs as a new child of the receiver scope.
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
