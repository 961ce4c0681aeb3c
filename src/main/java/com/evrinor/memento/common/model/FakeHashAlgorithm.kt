package com.evrinor.memento.common.model

import com.evrinor.utils.conversion.encodeToUByteArray

class FakeHashAlgorithm(path: String): StorageHashAlgorithm {
    /**
     * Encoded once at construction; finalize returns this same array on every call.
     */
    private val finalHash = path.encodeToUByteArray()


    // Input is ignored; the hash is always the encoded path.
    override fun update(data: UByteArray) {
    }

    override fun finalize(): UByteArray {
        return finalHash
    }
}
