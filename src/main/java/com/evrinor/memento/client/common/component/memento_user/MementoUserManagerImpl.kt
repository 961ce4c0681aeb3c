/*
 * Keeps the Memento user in a property delegated to the EncryptionPersistor, so reads and writes
 * go through the delegate from encryptedWhenPersisted; each method just reads, sets or null-checks
 * it.
 */
package com.evrinor.memento.client.common.component.memento_user

import com.evrinor.common.components.EncryptionPersistor
import com.evrinor.common.components.encryptedWhenPersisted
import com.evrinor.generated.serialization.versioned.memento_common.MementoUserDataModelMarkerNullableSerializer
import com.evrinor.memento.common.model.MementoUser

class MementoUserManagerImpl(
    persistor: EncryptionPersistor
): MementoUserManager {

    /**
     * The nullable serializer lets null be written, which is how reset clears the user;
     * initialValue makes null the starting value.
     */
    private var mementoUser: MementoUser? by persistor.encryptedWhenPersisted(
            specificSerializer = MementoUserDataModelMarkerNullableSerializer,
            initialValue = { null })

    override fun storeMementoUser(mementoUser: MementoUser) {
        this.mementoUser = mementoUser
    }

    override fun retrieveMementoUser(): MementoUser? {
        return mementoUser
    }

    override fun isMementoUserRegistered(): Boolean {
        return mementoUser != null
    }

    override fun reset() {
        mementoUser = null
    }
}
