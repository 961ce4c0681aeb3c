/*
 * Action reporting a failed memento user creation, with its message.
 */
package com.evrinor.memento.client.common.statemachine.memento_user

data class MementoUserCreationFailed(
    val operationId: UInt,
    val message: String
) : MementoUserAction()
