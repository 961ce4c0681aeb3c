/*
 * Mirrors MementoUser field for field as a @Serializable data class, so its values can be encoded
 * and decoded through this class. toOriginal builds a MementoUser from the six stored values, and
 * the companion's fromOriginal goes the other way, assigning each value unchanged. Because
 * subscription, encryptedRemoteStorageProvidersRecords and userSyncState have defaults,
 * kotlinx.serialization fills them in when encoded data lacks those keys.
 */
package com.evrinor.generated.serialization.versioned.memento_common

import com.evrinor.common.model.user.EvriNorUserId
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.crypto.ppe.signatures.SignedData
import com.evrinor.memento.common.model.MementoUser
import com.evrinor.memento.common.usecase.remote_storage.EncryptedProvidersRecordsCollection
import com.evrinor.memento.common.usecase.user.EncryptedMementoUserSyncState
import com.evrinor.memento.common.usecase.user.MementoUserCreationRequest
import com.evrinor.payments.model.EvriNorSubscription
import com.evrinor.utils.versioning.DataClassClone
import com.evrinor.utils.versioning.DataClassCloneCreator
import kotlinx.serialization.Serializable

/**
 * Auto-generated wrapper class for com.evrinor.memento.common.model.MementoUser
 */
@Serializable
data class VersionedSerializationGeneratedMementoUser(
    val identityUserId: EvriNorUserId,
    val devicePublicKey: SignaturePublicKey,
    val registrationRequest: SignedData<MementoUserCreationRequest>,
    val subscription: EvriNorSubscription? = null,
    val encryptedRemoteStorageProvidersRecords: EncryptedProvidersRecordsCollection = EncryptedProvidersRecordsCollection(),
    val userSyncState: EncryptedMementoUserSyncState? = null
 
 ) : DataClassClone<MementoUser> {
     /**
      * Passes every property by name into the model constructor without conversion, so a null
      * subscription or userSyncState stays null.
      */
     override fun toOriginal(): MementoUser {
        return MementoUser(
            identityUserId = identityUserId,
            devicePublicKey = devicePublicKey,
            registrationRequest = registrationRequest,
            subscription = subscription,
            encryptedRemoteStorageProvidersRecords = encryptedRemoteStorageProvidersRecords,
            userSyncState = userSyncState
        )
    }

    /**
     * The companion object serves as the DataClassCloneCreator, so callers reach the factory
     * through the class name without an instance.
     */
    companion object: DataClassCloneCreator<MementoUser> {
        /**
         * Reads all six properties from the given MementoUser with no validation, so the result
         * equals the original field by field.
         */
        override fun fromOriginal(original: MementoUser): VersionedSerializationGeneratedMementoUser {
            return VersionedSerializationGeneratedMementoUser(
                identityUserId = original.identityUserId,
                devicePublicKey = original.devicePublicKey,
                registrationRequest = original.registrationRequest,
                subscription = original.subscription,
                encryptedRemoteStorageProvidersRecords = original.encryptedRemoteStorageProvidersRecords,
                userSyncState = original.userSyncState
            )
        }

    }
}
