/*
 * Storage hash that forwards every update chunk to a DropboxSha256Hash, then returns its digest
 * from finalize.
 */
package com.evrinor.memento.common.model

import com.evrinor.crypto.ppe.hash.DropboxSha256Hash
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
class DropboxHashAlgorithm: StorageHashAlgorithm {

    /**
     * Not serialized, so a deserialized instance starts with fresh hash state.
     */
    @Transient
    private val partialStateHash = DropboxSha256Hash()


    override fun update(data: UByteArray) {
        partialStateHash.update(data)
    }

    override fun finalize(): UByteArray {
        return partialStateHash.finalize()
    }
}
