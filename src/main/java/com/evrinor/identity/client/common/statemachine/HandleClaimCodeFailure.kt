package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.model.UseCaseUnionException
import com.evrinor.identity.common.usecase.registration.PasswordlessRegistrationUseCase

/**
 * Maps a claim code failure to a ClaimCodeRequestFailed action; the first non-null branch of the
 * union wins.
 */
internal suspend fun IdentitySubMachine.handleClaimCodeFailure(exception: UseCaseUnionException, operationId: Int) {
    if (exception.useCaseException != null) {
        val useCaseException = exception.useCaseException as PasswordlessRegistrationUseCase.PasswordlessRegistrationUseCaseException
        if (useCaseException is PasswordlessRegistrationUseCase.ConnectorCodeExpired) {
            val action = ClaimCodeRequestFailed(
                    operationId = operationId,
                    exceptionMessage = useCaseException.message!!,
                    cause = RegisterOrSyncFailure.CODE_EXPIRED
            )

            superMachine.process(action)
        } else if (useCaseException is PasswordlessRegistrationUseCase.InvalidConnectorCode) {

            val action = ClaimCodeRequestFailed(
                    operationId = operationId,
                    exceptionMessage = useCaseException.message!!,
                    cause = RegisterOrSyncFailure.WRONG_SYNC_CODE
            )
            superMachine.process(action)
        } else {
            // Any other use case exception is reported as a server problem.
            val action = ClaimCodeRequestFailed(
                    operationId = operationId,
                    exceptionMessage = useCaseException.message!!,
                    cause = RegisterOrSyncFailure.SERVER_PROBLEM
            )
            superMachine.process(action)

        }
    } else if (exception.commonClientException != null) {
            val action = ClaimCodeRequestFailed(
                    operationId = operationId,
                    exceptionMessage = exception.commonClientException!!.message!!,
                    cause = RegisterOrSyncFailure.SERVER_PROBLEM
            )
            superMachine.process(action)
    } else if (exception.commonServerException != null) {
            val action = ClaimCodeRequestFailed(
                    operationId = operationId,
                    exceptionMessage = exception.commonServerException!!.message!!,
                    cause = RegisterOrSyncFailure.SERVER_PROBLEM
            )
            superMachine.process(action)
    } else {
        // Reached only when all three branches of the union are null.
        throw RuntimeException("Unexpected!")
    }
}
