/*
 * Serializable mirror of a nullable HashedData that stores its data bytes and expectedSize.
 * fromOriginal turns a HashedData into this clone, and toOriginal rebuilds a HashedData from the
 * two stored fields.
 */
package com.evrinor.generated.serialization.versioned.evrinor_crypto

import com.evrinor.crypto.ppe.hash.HashedData
import com.evrinor.utils.serialization.UByteArraySerializer
import com.evrinor.utils.versioning.DataClassClone
import com.evrinor.utils.versioning.DataClassCloneCreator
import kotlinx.serialization.Serializable

/**
 * The private constructor leaves fromOriginal and deserialization as the ways to get an instance.
 */
@Serializable
data class VersionedSerializationGeneratedHashedDataNullable private constructor(
        @Serializable(UByteArraySerializer::class)
        val `data`: UByteArray,
        val expectedSize: Int
) : DataClassClone<HashedData?> {
    /**
     * Always builds a new HashedData, so it never returns null despite the nullable type.
     */
    @Suppress("DUPLICATE_LABEL_IN_WHEN")
    override fun toOriginal(): HashedData? = HashedData(
            data = data,
            expectedSize = expectedSize,
    )

    companion object : DataClassCloneCreator<HashedData?> {
        // A null original yields a null clone; otherwise data and expectedSize are taken from the
        // original unchanged.
        override fun fromOriginal(original: HashedData?): VersionedSerializationGeneratedHashedDataNullable? = when (original) {
            null -> null
            else -> VersionedSerializationGeneratedHashedDataNullable(
                    data = original.`data`,
                    expectedSize = original.expectedSize
            )
        }
    }
}
