/*
 * Holds the same two-field mirror of DeviceIdentityChain as the non-nullable clone, but is typed
 * over DeviceIdentityChain? so it can stand where the model is optional. Null is handled only on
 * the way in: fromOriginal maps a null model to a null clone. A clone that exists always converts
 * back to a non-null chain.
 */
package com.evrinor.generated.serialization.versioned.evrinor_common

import com.evrinor.common.model.crypto.DeviceIdentityChain
import com.evrinor.common.model.crypto.DeviceIdentityLink
import com.evrinor.common.model.user.EvriNorUserId
import com.evrinor.crypto.ppe.signatures.SignedData
import com.evrinor.utils.versioning.DataClassClone
import com.evrinor.utils.versioning.DataClassCloneCreator
import kotlinx.serialization.Serializable

/**
 * Generated class clone of com.evrinor.common.model.crypto.DeviceIdentityChain
 */
@Suppress("CanBePrimaryConstructorProperty")
@Serializable
data class VersionedSerializationGeneratedDeviceIdentityChainNullable(
    public val userId: EvriNorUserId,
    public val chain: List<SignedData<DeviceIdentityLink>>,
) : DataClassClone<DeviceIdentityChain?> {

    /**
     * The return type is nullable to match DataClassClone<DeviceIdentityChain?>, yet this always
     * returns a newly built chain. A null model never gets here, because no clone is made for it.
     */
    override fun toOriginal(): DeviceIdentityChain? {
        val original = DeviceIdentityChain(
            userId = this.userId,
            chain = this.chain,
        )
        return original
    }

    companion object : DataClassCloneCreator<DeviceIdentityChain?> {
        override fun fromOriginal(original: DeviceIdentityChain?): VersionedSerializationGeneratedDeviceIdentityChainNullable? {
            // A null model yields no clone at all rather than an empty one: fromOriginal(null)
            // returns null, so callers must handle a null clone.
            if (original == null) return null
            val clone = VersionedSerializationGeneratedDeviceIdentityChainNullable(
                userId = original.userId,
                chain = original.chain,
            )
            return clone
        }


    }
}
