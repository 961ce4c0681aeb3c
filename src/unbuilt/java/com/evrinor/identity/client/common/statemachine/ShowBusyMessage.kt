/*
 * Has the super machine show a fixed ad hoc message saying servers are busy.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.ShowAdHocMessage
import com.evrinor.common.statemachine.SubMachine

suspend fun SubMachine.showBusyMessage() {
    superMachine.process(ShowAdHocMessage("Servers are busy"))
}
