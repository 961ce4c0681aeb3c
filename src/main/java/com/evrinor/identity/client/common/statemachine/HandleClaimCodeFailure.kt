/*
 * Turns a failed claim-code request into a ClaimCodeRequestFailed action for the super machine.
 * The union's fields are checked in order: use case, then client, then server, so the first
 * non-null one sets the failure cause. A union with none set throws RuntimeException.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.model.UseCaseUnionException
import com.evrinor.identity.common.usecase.registration.PasswordlessRegistrationUseCase

internal suspend fun IdentitySubMachine.handleClaimCodeFailure(exception: UseCaseUnionException, operationId: UInt) {
    if (exception.useCaseException != null) {
        // The cast expects a passwordless registration use case exception; any other type fails
        // here with ClassCastException.
        val useCaseException = exception.useCaseException as PasswordlessRegistrationUseCase.PasswordlessRegistrationUseCaseException
        // Expired codes map to CODE_EXPIRED and invalid codes to WRONG_SYNC_CODE. Every other use
        // case exception counts as SERVER_PROBLEM.
        if (useCaseException is PasswordlessRegistrationUseCase.ConnectorCodeExpired) {
            val action = ClaimCodeRequestFailed(
                    operationId = operationId,
                    message = useCaseException.message!!,
                    failureCause = RegisterOrSyncFailure.CODE_EXPIRED
            )

            superMachine.process(action)
        } else if (useCaseException is PasswordlessRegistrationUseCase.InvalidConnectorCode) {

            val action = ClaimCodeRequestFailed(
                    operationId = operationId,
                    message = useCaseException.message!!,
                    failureCause = RegisterOrSyncFailure.WRONG_SYNC_CODE
            )
            superMachine.process(action)
        } else {
            val action = ClaimCodeRequestFailed(
                    operationId = operationId,
                    message = useCaseException.message!!,
                    failureCause = RegisterOrSyncFailure.SERVER_PROBLEM
            )
            superMachine.process(action)

        }
    } else if (exception.commonClientException != null) {
            // Client and server exceptions both report SERVER_PROBLEM, and their messages must
            // also be non-null.
            val action = ClaimCodeRequestFailed(
                    operationId = operationId,
                    message = exception.commonClientException!!.message!!,
                    failureCause = RegisterOrSyncFailure.SERVER_PROBLEM
            )
            superMachine.process(action)
    } else if (exception.commonServerException != null) {
            val action = ClaimCodeRequestFailed(
                    operationId = operationId,
                    message = exception.commonServerException!!.message!!,
                    failureCause = RegisterOrSyncFailure.SERVER_PROBLEM
            )
            superMachine.process(action)
    } else {
        throw RuntimeException("Unexpected!")
    }
}
