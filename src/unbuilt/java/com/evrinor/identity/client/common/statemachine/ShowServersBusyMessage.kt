/*
 * Has the superMachine show a fixed ad hoc message saying the servers are busy.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.ShowAdHocMessage
import com.evrinor.common.statemachine.SubMachine

private suspend fun SubMachine.showServersBusyMessage() {
    superMachine.process(ShowAdHocMessage("Servers are busy"))
}
