package com.evrinor.memento.client.common.component.memento_user

import com.evrinor.common.architecture.Component
import com.evrinor.memento.common.model.MementoUser

/**
 * This manager is supposed to retrieve and persist the Memento User
 **/
interface MementoUserManager : Component {
    /**
     * Storing replaces any earlier user; there is one user slot.
     */
    fun storeMementoUser(mementoUser: MementoUser)
    fun retrieveMementoUser() : MementoUser?
    fun isMementoUserRegistered() : Boolean
    /**
     * After reset, retrieve returns null and the user counts as unregistered.
     */
    fun reset()
}
