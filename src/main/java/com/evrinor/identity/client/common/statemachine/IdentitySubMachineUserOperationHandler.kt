/*
 * Handles the identity sub machine's user-operation actions in two phases. Request actions start a
 * use case in the background and return the substate unchanged. The use case reports its outcome
 * by sending a Success or Failure action back through the super machine. Those result actions then
 * reach this handler, which updates the substate or triggers a device reset.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.localization.EvriNorStrings
import com.evrinor.common.model.UseCaseUnionException
import com.evrinor.common.statemachine.ResetDevice
import com.evrinor.common.statemachine.SuperState
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.datetime.Clock

suspend fun IdentitySubMachine.handleUserOperationAction(
    superstate: SuperState,
    substate: IdentityState,
    identityAction: IdentityUserOperationAction,
): IdentityState {
    // The when is used as an expression, so every IdentityUserOperationAction subtype needs a
    // branch; a new action type will not compile without one.
    return when(identityAction) {
        UserRequestedDeleteUserAccount -> {
            // A failed deletion becomes a DeleteUserAccountFailure action carrying the exception
            // message, rather than changing state here.
            val failureHandlerBlock: suspend (UseCaseUnionException) -> Unit = { unionException ->
                superMachine.process(
                    DeleteUserAccountFailure(
                        unionException.message
                    ),
                )
            }
            // Runs with the sub machine as receiver; reports success once the account is deleted.
            val useCaseExecutionBlock: suspend IdentitySubMachine.() -> Unit = {
                accountDeletionUseCase.deleteAccount()
                superMachine.process(
                    DeleteUserAccountSuccess,
                )
            }


            // The launch does not wait for the use case, so the substate comes back unchanged and
            // the result arrives later as a separate action.
            this@handleUserOperationAction.launchUseCaseAndHandleExceptions(
                failureHandlerBlock = failureHandlerBlock,
                operationId = null,
                useCaseExecutionBlock = useCaseExecutionBlock,
            )
            substate
        }
        is DeleteUserAccountFailure -> {
            // Adds a server-failure notification that expires five seconds after this action is
            // handled; the message carried by the action is not shown.
            substate.copy(
                operations = substate.operations.addAdHocNotification(
                    notificationText = EvriNorStrings.commonExceptionStrings.serverFailure,
                    expiry = Clock.System.now() + 5.toDuration(DurationUnit.SECONDS)
                )
            )
        }
        is DeleteUserAccountSuccess -> {
            logger.debug("Account deleted, resetting device")
            // ResetDevice is sent from a coroutine in the sub machine scope rather than awaited
            // inside this handler.
            launchInSubMachineScope {
                superMachine.process(ResetDevice)
            }
            substate
        }
        UserRequestedGetUserEmailRequest -> {
            val failureHandlerBlock: suspend (UseCaseUnionException) -> Unit = { unionException ->
                superMachine.process(
                    GetUserEmailFailure(
                        unionException.message
                    )
                )
            }
            // Runs with the sub machine as receiver; forwards the fetched email.
            val useCaseExecutionBlock: suspend IdentitySubMachine.() -> Unit = {
                val email = getUserEmailUseCase.getUserEmail()
                superMachine.process(
                    GetUserEmailSuccess(email = email)
                )
            }

            this@handleUserOperationAction.launchUseCaseAndHandleExceptions(
                failureHandlerBlock = failureHandlerBlock,
                operationId = null,
                useCaseExecutionBlock = useCaseExecutionBlock,
            )
            substate

        }
        is GetUserEmailFailure -> {
            // A failed fetch resets userEmail to an empty string, so an email from an earlier
            // success is dropped.
            substate.copy(
                userEmail = ""
            )
        }
        is GetUserEmailSuccess -> {
            // Stores the email that the success action carries.
            substate.copy(
                userEmail = identityAction.email
            )
        }
    }

}
