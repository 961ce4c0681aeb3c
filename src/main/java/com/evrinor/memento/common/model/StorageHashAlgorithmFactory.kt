/*
 * Sealed, serializable source that hands out StorageHashAlgorithm instances through
 * provideAlgorithm.
 */
package com.evrinor.memento.common.model

import kotlinx.serialization.Serializable

@Serializable
sealed interface StorageHashAlgorithmFactory {
    fun provideAlgorithm(): StorageHashAlgorithm
}
