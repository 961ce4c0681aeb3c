/*
 * Asks the registration use case for a connector code and reports success to the super machine
 * under the caller's operationId.
 */
package com.evrinor.identity.client.common.statemachine

import com.evrinor.identity.common.usecase.registration.PasswordlessConnectorCodeRequest

internal suspend fun IdentitySubMachine.sendConnectorCodeRequest(
    passwordlessConnectorCodeRequest: PasswordlessConnectorCodeRequest,
    operationId: UInt
) {
    val code = registrationUseCase.requestConnectorCode(passwordlessConnectorCodeRequest)
    // The returned code becomes potentialUserId. If the request throws, no action is sent.
    val action = ConnectorCodeRequestSuccess(
        operationId = operationId,
        potentialUserId = code
    )
    superMachine.process(action)
}
