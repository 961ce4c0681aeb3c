/*
 * Hashes data in steps: update is called any number of times, then final yields the digest and
 * later updates throw.
 */
package com.evrinor.crypto.ppe.hash

import com.evrinor.kotlin.crypto.Hash256State
import com.evrinor.kotlin.crypto.hash.Hash

class Sha256PartialStateHash(private var hashState: Hash256State) {
    private var isFinalized = false;

    @Throws(Sha256FinalizedException::class)
    fun update(data: UByteArray) {
        if (isFinalized) {
            throw Sha256FinalizedException()
        }
        Hash.sha256Update(hashState, data)
    }

    fun final(): Sha256HashedData {
        val data = Hash.sha256Final(hashState)
        // This is set only after sha256Final returns, so if finalizing throws, updates are still
        // allowed.
        isFinalized = true
        return Sha256HashedData(data)
    }
}
