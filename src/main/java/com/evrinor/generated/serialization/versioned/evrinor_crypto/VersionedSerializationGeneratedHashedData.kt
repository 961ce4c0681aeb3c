/*
 * Serializable mirror of HashedData holding its data bytes and expectedSize, so the versioned
 * serializers can encode HashedData through this class. fromOriginal copies the two fields out of
 * a HashedData, and toOriginal rebuilds a HashedData from them.
 */
package com.evrinor.generated.serialization.versioned.evrinor_crypto

import com.evrinor.crypto.ppe.hash.HashedData
import com.evrinor.utils.serialization.UByteArraySerializer
import com.evrinor.utils.versioning.DataClassClone
import com.evrinor.utils.versioning.DataClassCloneCreator
import kotlinx.serialization.Serializable

@Serializable
data class VersionedSerializationGeneratedHashedData private constructor(
    @Serializable(with = UByteArraySerializer::class)
    val data: UByteArray,
    val expectedSize: Int,
) : DataClassClone<HashedData> {
    override fun toOriginal(): HashedData {
        val original = HashedData(data, expectedSize)
        return original
    }

    companion object : DataClassCloneCreator<HashedData> {
        override fun fromOriginal(original: HashedData): VersionedSerializationGeneratedHashedData {
            val clone = VersionedSerializationGeneratedHashedData(original.data, original.expectedSize)
            return clone
        }
    }
}
