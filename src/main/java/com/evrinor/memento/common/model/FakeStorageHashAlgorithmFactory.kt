/*
 * Serializable factory whose algorithms ignore all input and return the stored path encoded as
 * bytes.
 */
package com.evrinor.memento.common.model

import kotlinx.serialization.Serializable

@Serializable
class FakeStorageHashAlgorithmFactory(val path: String): StorageHashAlgorithmFactory {
    override fun provideAlgorithm(): StorageHashAlgorithm {
        return FakeHashAlgorithm(path)
    }
}
