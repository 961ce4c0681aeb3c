/*
 * Typed wrapper over raw bytes used as associated data. Serializing returns the stored array
 * itself, with no copy and no header added.
 */
package com.evrinor.crypto.ppe.utils

import com.evrinor.utils.serialization.UByteArraySerializer
import kotlinx.serialization.Serializable

@Serializable
@JvmInline
public value class AssociatedData<AssociatedDataType>(@Serializable(with = UByteArraySerializer::class) override val data: UByteArray): BackedByUByteArray,
    UByteArraySerialization.SerializableToUByteArray<AssociatedDataType> {
    /**
     * Returns the same array instance, so a caller that changes it changes this value.
     */
    override fun serializeToUByteArray(): UByteArray {
        return data
    }
}
