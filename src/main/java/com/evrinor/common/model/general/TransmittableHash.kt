/*
 * Wraps a HashedData value as a Transmittable, so a hash can be carried as the data of a Success.
 */
package com.evrinor.common.model.general

import com.evrinor.crypto.ppe.hash.HashedData
import com.evrinor.generated.serialization.versioned.evrinor_crypto.HashedDataDataModelMarkerSerializer
import kotlinx.serialization.Serializable

/**
 * The hash field is encoded through the generated serializer named on it.
 */
@Serializable
data class TransmittableHash(
    @Serializable(with = HashedDataDataModelMarkerSerializer::class)
    val hash: HashedData
) : Transmittable
