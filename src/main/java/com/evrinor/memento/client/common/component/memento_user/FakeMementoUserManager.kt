/*
 * Holds the Memento user in memory only, with no persistence, so it lasts only as long as this
 * instance.
 */
package com.evrinor.memento.client.common.component.memento_user

import com.evrinor.memento.common.model.MementoUser

class FakeMementoUserManager : MementoUserManager{

    /**
     * Public and writable, so callers can set the user directly without going through
     * storeMementoUser.
     */
    var mementoUser : MementoUser? = null

    override fun storeMementoUser(mementoUser: MementoUser) {
        this.mementoUser = mementoUser
    }

    override fun isMementoUserRegistered(): Boolean = mementoUser != null

    override fun retrieveMementoUser(): MementoUser? = mementoUser

    override fun reset() {
        this.mementoUser = null
    }
}
