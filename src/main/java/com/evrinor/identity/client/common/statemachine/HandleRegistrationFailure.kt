/*
 * Turns a failed connector-code request into a ConnectorCodeRequestFailed action for the super
 * machine. The union is tried in order: use case, then client, then server. A union with none set
 * throws RuntimeException.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.common.model.UseCaseUnionException
import com.evrinor.identity.common.usecase.registration.PasswordlessRegistrationUseCase

internal suspend fun IdentitySubMachine.handleRegistrationFailure(exception: UseCaseUnionException, operationId: UInt) {
    if (exception.useCaseException != null) {
        val useCaseException = exception.useCaseException as PasswordlessRegistrationUseCase.PasswordlessRegistrationUseCaseException

            // Every passwordless registration use case exception maps to EMAIL_PROBLEM, whatever
            // its subtype. The message is passed on even if it is null.
            val action = ConnectorCodeRequestFailed(
                    operationId = operationId,
                    message = useCaseException.message,
                    failure = RegisterOrSyncFailure.EMAIL_PROBLEM)
            superMachine.process(action)
    } else if (exception.commonClientException != null) {
            // Client and server exceptions share the SERVER_PROBLEM cause.
            val action = ConnectorCodeRequestFailed(
                    operationId = operationId,
                    message = exception.commonClientException!!.message,
                    failure = RegisterOrSyncFailure.SERVER_PROBLEM)

            superMachine.process(action)
    } else if (exception.commonServerException != null) {
            val action = ConnectorCodeRequestFailed(
                    operationId = operationId,
                    message = exception.commonServerException!!.message,
                    failure = RegisterOrSyncFailure.SERVER_PROBLEM)
            superMachine.process(action)
    } else {
        throw RuntimeException("Unexpected!")
    }
}
