/*
 * Has the sub-machine's super machine process an ad hoc message event with fixed text about busy
 * servers.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.ShowAdHocMessage
import com.evrinor.common.statemachine.SubMachine
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.showServersBusyMessage(subMachine: SubMachine) {
    subMachine.superMachine.process(ShowAdHocMessage("Servers are busy"))
}
