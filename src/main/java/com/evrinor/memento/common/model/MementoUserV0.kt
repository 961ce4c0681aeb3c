/*
 * Holds a Memento user record that ties an identity user id, a device signing public key and a
 * signed creation request to encrypted storage-provider records and optional encrypted sync state,
 * and can be serialized for transmission.
 */
package com.evrinor.memento.common.model

import com.evrinor.common.model.general.Transmittable
import com.evrinor.common.model.user.EvriNorUserId
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.crypto.ppe.signatures.SignedData
import com.evrinor.memento.common.usecase.remote_storage.EncryptedProvidersRecordsCollection
import com.evrinor.memento.common.usecase.user.EncryptedMementoUserSyncState
import com.evrinor.memento.common.usecase.user.MementoUserCreationRequest

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class MementoUserV0(
    val identityUserId: EvriNorUserId,
    val devicePublicKey: SignaturePublicKey,
    val registrationRequest: SignedData<MementoUserCreationRequest>,
    @Transient
    val subscription: MementoSubscription = MementoSubscription(
        SubscriptionType.FREE,
        Clock.System.now(),
        Instant.DISTANT_FUTURE
    ),
    val encryptedRemoteStorageProvidersRecords: EncryptedProvidersRecordsCollection = EncryptedProvidersRecordsCollection(),
    val userSyncState: EncryptedMementoUserSyncState? = null
) : Transmittable, MementoUserDataModelMarker
