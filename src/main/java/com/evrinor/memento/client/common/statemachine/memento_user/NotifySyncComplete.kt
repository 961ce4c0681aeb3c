/*
 * Reports a completed general sync for the operation to the super machine.
 */
package com.evrinor.memento.client.common.statemachine.memento_user

internal suspend fun MementoUserSubMachine.notifySyncComplete(operationId: UInt) {
    val action = SyncComplete(operationId, generalSync = true)
    superMachine.process(action)
}
