/*
 * Has superMachine process an ad hoc message with fixed text rather than a failure event.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.ShowAdHocMessage
import com.evrinor.common.statemachine.SubMachine

suspend fun SubMachine.ServersBusyHandler() {
    superMachine.process(ShowAdHocMessage("Servers are busy"))
}
