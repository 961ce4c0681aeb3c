/*
 * Has the sub-machine's parent show the fixed ad hoc message "Servers are busy", from a suspending
 * CoroutineScope extension taking no operation id.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.ShowAdHocMessage
import com.evrinor.common.statemachine.SubMachine
import kotlinx.coroutines.CoroutineScope

class OnboardingPackageCheckerJobServersBusy(
    private val subMachine: SubMachine,
) {
    suspend fun CoroutineScope.invoke() {
        subMachine.superMachine.process(ShowAdHocMessage("Servers are busy"))
    }
}
