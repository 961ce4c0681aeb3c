/*
 * Contract for an incremental hash: call update for each chunk, then call finalize for the digest.
 * Because it is sealed, all implementations must sit in this module and package.
 */
package com.evrinor.memento.common.model

import com.evrinor.crypto.ppe.hash.Sha256FinalizedException
import kotlinx.serialization.Serializable

@Serializable
sealed interface StorageHashAlgorithm {
    @Throws(Sha256FinalizedException::class)
    fun update(data: UByteArray)
    fun finalize(): UByteArray
}
