/*
 * Requests creation of a memento user from a request carrying a public key, then reports the
 * result upstream as MementoUserCreated.
 */
package com.evrinor.memento.client.common.statemachine.memento_user

import com.evrinor.memento.common.usecase.user.MementoUserCreationRequestWithPublicKey

internal suspend fun MementoUserSubMachine.requestMementoUserCreation(
    requestWithPublicKey: MementoUserCreationRequestWithPublicKey,
    operationId: UInt
) {
    val result =
        mementoUserCrudUseCase.requestMementoUserCreation(requestWithPublicKey)
    // Keeps the first pair element as is and only the record from the second.
    val action = MementoUserCreated(
        operationId,
        result.first,
        result.second.record
    )

    superMachine.process(action)
}
