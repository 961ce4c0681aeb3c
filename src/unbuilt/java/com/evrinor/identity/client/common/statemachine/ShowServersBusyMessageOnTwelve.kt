/*
 * Sends the superMachine the same fixed servers-busy ad hoc message as showServersBusyMessage.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.ShowAdHocMessage
import com.evrinor.common.statemachine.SubMachine

private suspend fun SubMachine.showServersBusyMessageOnTwelve() {
    superMachine.process(ShowAdHocMessage("Servers are busy"))
}
