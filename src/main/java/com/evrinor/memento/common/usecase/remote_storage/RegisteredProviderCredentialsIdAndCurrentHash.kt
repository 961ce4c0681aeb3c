/*
 * Pairs a registered provider-credentials id with the hash of its current records, as a
 * serializable Transmittable value.
 */
package com.evrinor.memento.common.usecase.remote_storage

import com.evrinor.common.model.general.Transmittable
import com.evrinor.crypto.ppe.hash.HashedData
import com.evrinor.generated.serialization.versioned.evrinor_crypto.HashedDataDataModelMarkerSerializer
import kotlinx.serialization.Serializable

/**
 * currentRecordsHash is written through HashedDataDataModelMarkerSerializer rather than a default
 * serializer.
 */
@Serializable
data class RegisteredProviderCredentialsIdAndCurrentHash(
    val id: String,
    @Serializable(with = HashedDataDataModelMarkerSerializer::class)
    val currentRecordsHash: HashedData
) : Transmittable
