/*
 * Gives DeviceIdentityChain a @Serializable mirror with the same two fields, userId and chain.
 * Conversion runs both ways, field by field: the companion's fromOriginal turns a model into this
 * clone, and toOriginal builds the model back from it. Neither direction checks or changes either
 * field.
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
data class VersionedSerializationGeneratedDeviceIdentityChain(
    public val userId: EvriNorUserId,
    public val chain: List<SignedData<DeviceIdentityLink>>,
) : DataClassClone<DeviceIdentityChain> {

    /**
     * Copies both fields straight into a new DeviceIdentityChain. The signed links in chain are
     * passed on as they are, with no signature checks at this point.
     */
    override fun toOriginal(): DeviceIdentityChain {
        val original = DeviceIdentityChain(
            userId = this.userId,
            chain = this.chain,
        )
        return original
    }

    companion object : DataClassCloneCreator<DeviceIdentityChain> {
        /**
         * Being the companion, this is reached through the class name itself. It is the inverse of
         * toOriginal, so fromOriginal(x).toOriginal() yields a chain with the same userId and
         * chain as x.
         */
        override fun fromOriginal(original: DeviceIdentityChain): VersionedSerializationGeneratedDeviceIdentityChain {
            val clone = VersionedSerializationGeneratedDeviceIdentityChain(
                userId = original.userId,
                chain = original.chain,
            )
            return clone
        }


    }
}
