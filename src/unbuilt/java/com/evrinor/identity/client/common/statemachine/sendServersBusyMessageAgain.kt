/*
 * Shows the same fixed servers-busy ad hoc message through the super machine as
 * sendServersBusyMessage.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.ShowAdHocMessage
import com.evrinor.common.statemachine.SubMachine

suspend fun SubMachine.sendServersBusyMessageAgain() {
    superMachine.process(ShowAdHocMessage("Servers are busy"))
}
