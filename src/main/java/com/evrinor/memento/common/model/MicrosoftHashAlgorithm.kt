/*
 * Computes a file hash incrementally as either SHA-256 or QuickXorHash, chosen by hashType.
 * Callers pass chunks in order through update and then call finalize once to get the digest bytes.
 * Only the hasher matching hashType is ever used.
 */
package com.evrinor.memento.common.model

import com.evrinor.crypto.ppe.hash.QuickXorHash
import com.evrinor.crypto.ppe.hash.Sha256FinalizedException
import com.evrinor.crypto.ppe.hash.Sha256Hash
import com.evrinor.crypto.ppe.hash.Sha256PartialStateHash
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
class MicrosoftHashAlgorithm(val hashType: MicrosoftHashType): StorageHashAlgorithm {
    @Transient
    private val partialStateHash = Sha256Hash.initPartial()
    @Transient
    private val quickXorHash = QuickXorHash()

    @Throws(Sha256FinalizedException::class)
    override fun update(data: UByteArray) {
        when(hashType) {
            MicrosoftHashType.SHA256 -> partialStateHash.update(data)
            MicrosoftHashType.QUICK_XOR -> quickXorHash.update(data)
        }
    }

    @OptIn(ExperimentalStdlibApi::class,
        ExperimentalUnsignedTypes::class
    )
    override fun finalize(): UByteArray {
        return when(hashType) {
            MicrosoftHashType.SHA256 -> {
                // final() closes the SHA-256 state, which is why update declares
                // Sha256FinalizedException.
                val newState = partialStateHash.final()
                newState.data
            }
            MicrosoftHashType.QUICK_XOR -> quickXorHash.final()
        }
    }
}
