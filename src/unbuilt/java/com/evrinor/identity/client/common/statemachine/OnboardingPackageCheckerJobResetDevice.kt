/*
 * Sends the ResetDevice event, which carries no operation id, to the sub-machine's parent from a
 * suspending CoroutineScope extension.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.ResetDevice
import com.evrinor.common.statemachine.SubMachine
import kotlinx.coroutines.CoroutineScope

class OnboardingPackageCheckerJobResetDevice(
    private val subMachine: SubMachine
) {
    suspend fun CoroutineScope.invoke() {
        subMachine.superMachine.process(ResetDevice)
    }
}
