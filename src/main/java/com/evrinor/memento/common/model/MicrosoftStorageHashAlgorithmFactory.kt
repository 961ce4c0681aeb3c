/*
 * Serializable factory that stores only the hash type and builds a new MicrosoftHashAlgorithm on
 * each provideAlgorithm call, so each caller starts with empty hash state.
 */
package com.evrinor.memento.common.model

import kotlinx.serialization.Serializable

@Serializable
class MicrosoftStorageHashAlgorithmFactory(private val hashType: MicrosoftHashType): StorageHashAlgorithmFactory {
    override fun provideAlgorithm(): StorageHashAlgorithm {
        return MicrosoftHashAlgorithm(hashType)
    }
}
