/*
 * Holds encrypted remote storage provider records keyed by string and derives a hash of them as it
 * is built, so the collection meets the Transmittable contract.
 */
package com.evrinor.memento.common.usecase.remote_storage

import com.evrinor.common.model.general.Transmittable
import com.evrinor.common.model.general.TransmittableHash
import com.evrinor.crypto.ppe.hash.CryptoHash
import com.evrinor.kotlin.crypto.generichash.crypto_generichash_blake2b_BYTES
import kotlinx.serialization.Serializable

/**
 * Records default to an empty map, so an empty collection can be built and still gets a hash.
 */
@Serializable
data class EncryptedProvidersRecordsCollection(
    val records: Map<String, EncryptedRemoteStorageProviderRecord> = mapOf()
): Transmittable {
    // Unkeyed hash of the serialized records, computed once at construction
    val transmittableHash: TransmittableHash = TransmittableHash(
        CryptoHash.hash(records, crypto_generichash_blake2b_BYTES, null)
    )

}
