/*
 * Adapts an incremental SHA-256 state to StorageHashAlgorithm: callers pass data chunks to update
 * in order, then call finalize to get the digest.
 */
package com.evrinor.memento.common.model

import com.evrinor.crypto.ppe.hash.Sha256FinalizedException
import com.evrinor.crypto.ppe.hash.Sha256Hash
import com.evrinor.crypto.ppe.hash.Sha256PartialStateHash

import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
class GoogleHashAlgorithm : StorageHashAlgorithm {

    // Running hash state; not serialized, a fresh state is created on deserialization
    @Transient
    private val partialStateHash: Sha256PartialStateHash = Sha256Hash.initPartial()

    @Throws(Sha256FinalizedException::class)
    override fun update(data: UByteArray) {
        partialStateHash.update(data)
    }

    override fun finalize(): UByteArray {
        // Produces the digest from every chunk fed so far and returns its raw bytes.
        return partialStateHash.final().data
    }

}
