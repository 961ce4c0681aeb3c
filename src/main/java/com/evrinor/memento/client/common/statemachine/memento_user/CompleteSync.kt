package com.evrinor.memento.client.common.statemachine.memento_user

/**
 * Reports the general sync as complete on every call.
 */
internal suspend fun MementoUserSubMachine.completeSync(operationId: UInt) {
    superMachine.process(
        SyncComplete(
            operationId = operationId,
            generalSync = true
        )
    )
}
