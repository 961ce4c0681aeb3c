/*
 * Forwards a busy-servers notice to the sub machine's super machine by passing a ShowAdHocMessage
 * to its process call.
 */
package com.evrinor.memento.client.common.statemachine.memento_user

import com.evrinor.common.statemachine.ShowAdHocMessage
import com.evrinor.common.statemachine.SubMachine

class ProcessAdHocBusyMessage(private val subMachine: SubMachine<*>) {
    suspend fun run() {
        subMachine
            .superMachine
            .process(ShowAdHocMessage(
                message = "Servers are busy"
            ))
    }
}
