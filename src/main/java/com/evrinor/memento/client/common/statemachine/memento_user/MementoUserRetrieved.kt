package com.evrinor.memento.client.common.statemachine.memento_user

import com.evrinor.memento.common.model.MementoUser

/**
 * Carries the memento user fetched from the server after RetrieveMementoUser.
 */
data class MementoUserRetrieved(
    val mementoUser: MementoUser
) : MementoUserAction()
