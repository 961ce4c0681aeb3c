/*
 * Decides how a general sync continues from the stored sync state. If a state exists, it records
 * the state and hash and stores the memento user inside it. If there is no previous state, it
 * fetches the user in a launched job instead. Both paths report the outcome to the super machine.
 */
package com.evrinor.memento.client.common.statemachine.memento_user

import com.evrinor.common.model.UseCaseUnionException
import com.evrinor.common.statemachine.Action
import com.evrinor.memento.common.usecase.user.MementoUserSyncUseCase

internal suspend fun MementoUserSubMachine.handleSyncState(action: Action, operationId: UInt) {
    // Only the no-sync-state failure is recovered here; any other wrapped exception is unwrapped
    // and rethrown to the caller.
    val (syncState, hash) = try {
        mementoUserSyncUseCase.getGeneralSyncState()
    } catch (useCaseUnionException: UseCaseUnionException) {
        when (useCaseUnionException.getException()) {
            is MementoUserSyncUseCase.MementoUserNoSyncState -> {
                logger.debug("No previous sync state")
                logger.debug("Getting memento user")
                val failureHandlerBlock: (suspend (UseCaseUnionException) -> Unit) = {
                    superMachine.process(SyncFailed(operationId, false, true, it.getException()))
                }
                val useCaseExecutionBlock: (suspend MementoUserSubMachine.() -> Unit) = {
                    fetchMementoUser(action, operationId)
                }
                // Use-case failures inside the job go to the failure handler, which reports a
                // failed general sync; other exceptions surface through the completion handler.
                val job = launchInSubMachineScope {
                    try {
                        useCaseExecutionBlock(this@handleSyncState)
                    } catch (e: UseCaseUnionException) {
                        failureHandlerBlock(e)
                    }
                }
                job.invokeOnCompletion(jobCompletionHandler(failureHandlerBlock))
                // Returns early so the stored-state path below does not run; the launched job
                // reports the result.
                return
            }
            else -> throw useCaseUnionException.getException()
        }
    }
    mementoSyncManager.updateStoredSync(syncState, hash.hash)
    // Throws NullPointerException if the sync state carries no memento user.
    mementoUserManager.storeMementoUser(syncState.mementoUser!!)

    launchInSubMachineScope {
        notifySyncComplete(operationId)
    }
}
