/*
 * When invoked, asks the parent machine to show a fixed ad hoc message saying the servers are
 * busy.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.ShowAdHocMessage
import com.evrinor.common.statemachine.SubMachine
import kotlinx.coroutines.CoroutineScope

class BusyServersHandler(private val subMachine: SubMachine) {
    suspend operator fun invoke(scope: CoroutineScope) {
        subMachine.superMachine.process(ShowAdHocMessage("Servers are busy"))
    }
}
