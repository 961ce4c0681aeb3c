/*
 * Serializable singleton factory; every provideAlgorithm call builds a separate
 * GoogleHashAlgorithm with its own fresh hash state.
 */
package com.evrinor.memento.common.model

import kotlinx.serialization.Serializable

@Serializable
object GoogleStorageHashAlgorithmFactory : StorageHashAlgorithmFactory {
    override fun provideAlgorithm(): StorageHashAlgorithm {
        return GoogleHashAlgorithm()
    }
}
