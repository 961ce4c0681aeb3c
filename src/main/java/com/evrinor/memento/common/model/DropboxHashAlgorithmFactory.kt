/*
 * Serializable factory creating a new DropboxHashAlgorithm per call, giving each hash its own
 * state.
 */
package com.evrinor.memento.common.model

import kotlinx.serialization.Serializable

@Serializable
class DropboxHashAlgorithmFactory: StorageHashAlgorithmFactory {
    override fun provideAlgorithm(): StorageHashAlgorithm {
        return DropboxHashAlgorithm()
    }
}
