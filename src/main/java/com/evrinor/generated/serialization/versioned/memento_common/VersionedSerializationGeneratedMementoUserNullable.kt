/*
 * Mirrors MementoUser as a kotlinx-serializable data class and converts between the two by copying
 * the same six properties in the same order. The companion builds a clone from a model, and
 * toOriginal rebuilds the model from a clone. A null model maps to a null clone rather than to an
 * instance.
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
 * Serializable clone of [MementoUser] whose conversion helpers accept and return null.
 */
@Serializable
data class VersionedSerializationGeneratedMementoUserNullable(
    val identityUserId: EvriNorUserId,
    val devicePublicKey: SignaturePublicKey,
    val registrationRequest: SignedData<MementoUserCreationRequest>,
    val subscription: EvriNorSubscription? = null,
    val encryptedRemoteStorageProvidersRecords: EncryptedProvidersRecordsCollection = EncryptedProvidersRecordsCollection(),
    val userSyncState: EncryptedMementoUserSyncState? = null
): DataClassClone<MementoUser?> {
    /**
     * Always constructs a new MementoUser, so despite the nullable return type this never yields
     * null.
     */
    override fun toOriginal(): MementoUser? {

        // Arguments are positional, so their order must match MementoUser's constructor
        // parameters.
        return MementoUser(
            identityUserId,
            devicePublicKey,
            registrationRequest,
            subscription,
            encryptedRemoteStorageProvidersRecords,
            userSyncState

        )
    }
    /**
     * Lets the class name itself be passed wherever a DataClassCloneCreator for MementoUser? is
     * expected.
     */
    companion object : DataClassCloneCreator<MementoUser?> {
        override fun fromOriginal(original: MementoUser?): VersionedSerializationGeneratedMementoUserNullable? {
            // A null original short-circuits to null before any field is read.
            original ?: return null
            // The original's values replace the constructor defaults, including null subscription
            // or sync state.
            return VersionedSerializationGeneratedMementoUserNullable(
                original.identityUserId,
                original.devicePublicKey,
                original.registrationRequest,
                original.subscription,
                original.encryptedRemoteStorageProvidersRecords,
                original.userSyncState

            )
        }
    }
}
