/*
 * Sends the ResetDevice object to superMachine's process call, with no arguments or extra data.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.statemachine.ResetDevice
import com.evrinor.common.statemachine.SubMachine

suspend fun SubMachine<*>.processResetDevice() {
    superMachine.process(
        ResetDevice
    )
}
