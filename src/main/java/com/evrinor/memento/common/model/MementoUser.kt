/*
 * Holds a user record: identity id, device signature key, signed creation request, optional
 * subscription, encrypted storage provider records (empty by default) and optional encrypted sync
 * state. MementoUserUpgrader returns it unchanged and converts MementoUserV0 into it.
 */
package com.evrinor.memento.common.model

import com.evrinor.common.model.general.Transmittable
import com.evrinor.common.model.user.EvriNorUserId
import com.evrinor.crypto.ppe.signatures.SignaturePublicKey
import com.evrinor.crypto.ppe.signatures.SignedData
import com.evrinor.generated.serialization.versioned.memento_common.MementoUserDataModelMarkerSerializer
import com.evrinor.memento.common.usecase.remote_storage.EncryptedProvidersRecordsCollection
import com.evrinor.memento.common.usecase.user.EncryptedMementoUserSyncState
import com.evrinor.memento.common.usecase.user.MementoUserCreationRequest
import com.evrinor.payments.model.EvriNorSubscription
import kotlinx.serialization.Serializable

/**
 * Serialization goes through the marker's serializer rather than a plain generated one for this
 * class alone.
 */
@Serializable(with = MementoUserDataModelMarkerSerializer::class)
data class MementoUser(
    val identityUserId: EvriNorUserId,
    val devicePublicKey: SignaturePublicKey,
    val registrationRequest: SignedData<MementoUserCreationRequest>,
    val subscription: EvriNorSubscription? = null,
    val encryptedRemoteStorageProvidersRecords: EncryptedProvidersRecordsCollection = EncryptedProvidersRecordsCollection(),
    val userSyncState: EncryptedMementoUserSyncState? = null,
) : Transmittable, MementoUserDataModelMarker
