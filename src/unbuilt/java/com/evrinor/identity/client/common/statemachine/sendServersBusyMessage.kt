/*
 * Asks the super machine to show a fixed servers-busy text as an ad hoc message.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.ShowAdHocMessage
import com.evrinor.common.statemachine.SubMachine

suspend fun SubMachine.sendServersBusyMessage() {
    superMachine.process(ShowAdHocMessage("Servers are busy"))
}
