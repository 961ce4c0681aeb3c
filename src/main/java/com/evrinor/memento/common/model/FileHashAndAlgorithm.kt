/*
 * Serializable pairing of a file hash with a hash algorithm factory.
 */
package com.evrinor.memento.common.model

import kotlinx.serialization.Serializable

@Serializable
data class FileHashAndAlgorithm(val hash: MementoFileHash, val storageHashAlgorithmFactory: StorageHashAlgorithmFactory)
