/*
 * Asks the super machine of the given sub-machine to process the ResetDevice event.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.ResetDevice
import com.evrinor.common.statemachine.SubMachine
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.sendResetDevice(subMachine: SubMachine) {
    subMachine.superMachine.process(ResetDevice)
}
