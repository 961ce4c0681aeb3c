package com.evrinor.memento.client.common.statemachine.memento_user

/**
 * Reports the queue as empty on every call; nothing here checks the mutation queue.
 */
internal suspend fun MementoUserSubMachine.completeSync(operationId: Int) {
    superMachine.process(
        SyncComplete(
            operationId = operationId,
            mutationQueueEmpty = true
        )
    )
}
