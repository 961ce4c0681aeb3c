/*
 * Forwards a ShowAdHocMessage carrying the fixed text "Servers are busy" to superMachine for
 * processing.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.ShowAdHocMessage
import com.evrinor.common.statemachine.SubMachine

public suspend fun SubMachine<*>.processBusyMessage() {
    this.superMachine.process(ShowAdHocMessage("Servers are busy"))
}
